/*
 * Season reference with an int id, a season number string from season_number, and its
 * SeasonSeries.
 */
package tv.fan.mobile.models.episode;

import com.google.gson.annotations.SerializedName;

public class Season {
    public int id;
    @SerializedName("season_number")
    public String seasonNumber;
    public SeasonSeries series;
}
