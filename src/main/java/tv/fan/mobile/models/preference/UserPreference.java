/*
 * Gson-mapped user preferences, each field read from its snake_case key; Gson fills each Set with
 * a LinkedHashSet, so duplicate JSON entries collapse.
 */
package tv.fan.mobile.models.preference;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class UserPreference
{

  public AlertTypes alerts;
  @SerializedName("share_activity_with_facebook")
  public boolean shareActivityWithFacebook;
  @SerializedName("excluded_services")
  public Set<String> excludedServices;
  @SerializedName("excluded_sources")
  public Set<String> excludedSources;
  @SerializedName("users_excluded_services")
  public Set<String> usersExcludedServices;
  @SerializedName("excluded_sources_ids")
  public Set<String> excludedSourcesIds;
}
