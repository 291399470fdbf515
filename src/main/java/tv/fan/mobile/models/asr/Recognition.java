/*
 * Gson model whose Recognition key holds a nested Text object.
 */
package tv.fan.mobile.models.asr;

import com.google.gson.annotations.SerializedName;

public class Recognition {
	
	  @SerializedName("Recognition")
	  public Text recognition;

}
