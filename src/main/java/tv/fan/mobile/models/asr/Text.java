/*
 * Gson model holding one string read from the JSON key text.
 */
package tv.fan.mobile.models.asr;

import com.google.gson.annotations.SerializedName;

public class Text {
	@SerializedName("text")
	public String text;
}
