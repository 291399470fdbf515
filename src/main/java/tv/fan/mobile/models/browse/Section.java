/*
 * Gson model for one section of tiles; tiles maps to tileArrayList, and display_banner maps to
 * isDisplayBanner.
 */
package tv.fan.mobile.models.browse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Section {
	public String id;
	public String type;
	public String title;
	@SerializedName("tiles")
	public ArrayList<Tile> tileArrayList;
	@SerializedName("display_banner")
	public boolean isDisplayBanner;

}
