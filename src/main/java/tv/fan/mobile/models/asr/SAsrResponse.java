/*
 * Gson model whose Message key holds a nested Command object.
 */
package tv.fan.mobile.models.asr;

import com.google.gson.annotations.SerializedName;

public class SAsrResponse {
	
	 @SerializedName("Message")
	  public Command message;

}
