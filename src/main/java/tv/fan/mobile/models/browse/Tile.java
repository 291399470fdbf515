/*
 * Gson model of one browse tile that maps snake_case JSON keys to camelCase fields and nests the
 * Summary, Url, ListItems and Item models.
 */
package tv.fan.mobile.models.browse;

import com.google.gson.annotations.SerializedName;

public class Tile {
	public String id;
	public String type;
	public String title;
	@SerializedName("chaos_rect")
	public String chaosRect;
	@SerializedName("subtitle")
	public String subTitle;
	@SerializedName("deep_link")
	public String deepLink;
	/**
	 * Starts as an empty string, unlike the other string fields here, which start as null.
	 */
	@SerializedName("deep_link_id_only")
	public String deepLinkIdOnly = "";
	@SerializedName("trailer_title")
	public String trailerTitle;
	public String trailer;	
	@SerializedName("control_rect")
	public String controlRect;

	@SerializedName("transition_type")
	public String transtionType;
	public Summary summary;
	public Url background;
	@SerializedName("banner_icon")
	public Url bannerIcon;
	//This is for list_items
	@SerializedName("list_items")
	public ListItems listItems;
	public Item item;

}
