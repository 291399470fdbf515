/*
 * Gson model for one item; backdrop maps to a Url, and deep_link maps to a string.
 */
package tv.fan.mobile.models.browse;

import com.google.gson.annotations.SerializedName;

public class Item {
	public int id;
	public String type;
	public String title;
	@SerializedName("backdrop")
	public Url backDrop;
	 @SerializedName("deep_link")
	 public String deepLink;
	
}
