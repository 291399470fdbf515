/*
 * Gson model that maps the JSON key Command to one string field.
 */
package tv.fan.mobile.models.asr;

import com.google.gson.annotations.SerializedName;

public class Command {
	 @SerializedName("Command")
	  public String command;
}
