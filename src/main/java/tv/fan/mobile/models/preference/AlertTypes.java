/*
 * Gson-mapped alert settings with one Alert per kind, each filled from its snake_case JSON key; a
 * missing key leaves that Alert null.
 */
package tv.fan.mobile.models.preference;

import com.google.gson.annotations.SerializedName;

public class AlertTypes
{

  @SerializedName("friends_activity")
  public Alert friendsActivity;
  @SerializedName("watch_list")
  public Alert watchList;
  @SerializedName("breaking_news")
  public Alert breakingNews;
  @SerializedName("product_and_company")
  public Alert productAndCompany;
  @SerializedName("fh_this_week")
  public Alert fhThisWeek;
}
