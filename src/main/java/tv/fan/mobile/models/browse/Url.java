/*
 * Gson model holding a url string and its name.
 */
package tv.fan.mobile.models.browse;

import com.google.gson.annotations.SerializedName;

public class Url {
	
	@SerializedName("url")
	public String url;
	@SerializedName("name")
	public String name;

}
