/*
 * Gson model whose Message key holds a nested Recognition object.
 */
package tv.fan.mobile.models.asr;

import com.google.gson.annotations.SerializedName;

public class RAsrResponse {
	
	 @SerializedName("Message")
	  public Recognition message;

}
