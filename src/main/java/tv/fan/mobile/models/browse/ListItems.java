/*
 * Gson model that pairs an items list with an int count.
 */
package tv.fan.mobile.models.browse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListItems {
	@SerializedName("items")
	public ArrayList<Item> itemArrayList;
	public int count;

}
