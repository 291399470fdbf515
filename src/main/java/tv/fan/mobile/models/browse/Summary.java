/*
 * Gson model of two int counts; the second comes from the JSON key tv/series.
 */
package tv.fan.mobile.models.browse;

import com.google.gson.annotations.SerializedName;

public class Summary {
	public int film;
	@SerializedName("tv/series")
	public int tvOrSeries;

}
