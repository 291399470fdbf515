/*
 * Server reply with a status message, a location and a status code that stays 0 when absent.
 */
package tv.fan.mobile.models.response;

import com.google.gson.annotations.SerializedName;

public class SeenResponse
{

  @SerializedName("status_message")
  public String statusMessage;
  public String location;
  @SerializedName("status_code")
  public int statusCode = 0;
}
