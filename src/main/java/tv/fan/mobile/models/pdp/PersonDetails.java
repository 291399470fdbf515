/*
 * Gson-mapped person profile where "biography" fills bioGrabby; deathDay and placeOfBirth default
 * to empty strings, but a JSON null for those keys overwrites them with null.
 */
package tv.fan.mobile.models.pdp;

import com.google.gson.annotations.SerializedName;

import tv.fan.mobile.models.cdp.Images;

public class PersonDetails
{

  public int id;
  public Images images;
  @SerializedName("gender")
  public String gender;
  public String name;
  @SerializedName("biography")
  public String bioGrabby;
  @SerializedName("birthday")
  public String birthDay;
  @SerializedName("deathday")
  public String deathDay = "";
  @SerializedName("homepage")
  public String homePage;
  @SerializedName("place_of_birth")
  public String placeOfBirth = "";
}
