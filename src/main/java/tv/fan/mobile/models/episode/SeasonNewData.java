/*
 * Aired, new, seen and total counts for a season.
 */
package tv.fan.mobile.models.episode;

import com.google.gson.annotations.SerializedName;

public class SeasonNewData {

    public int aired;

    /**
     * new is a Java keyword, so the JSON key new maps to newItem.
     */
    @SerializedName("new")
    public int newItem;
    public int seen;
    public int total;

}
