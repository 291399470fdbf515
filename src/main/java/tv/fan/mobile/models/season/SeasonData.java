/*
 * Describes one season: its id, parent series, season number, episode count, first and last air
 * dates, images, external ratings and episode list. Gson maps the snake_case JSON keys onto the
 * camelCase fields.
 */
package tv.fan.mobile.models.season;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.browsecontent.ExternalRatings;
import tv.fan.mobile.models.browsecontent.Images;
import tv.fan.mobile.models.episode.SeasonEpisodeList;
import tv.fan.mobile.models.episode.SeasonSeries;

public class SeasonData {

    public String id;
    public SeasonSeries series;
    @SerializedName("season_number")
    public String seasonNumber;
    @SerializedName("number_of_episodes")
    public int numberOfEpisodes;
    @SerializedName("first_air_date")
    public String firstAirDate;
    @SerializedName("last_air_date")
    public String lastAirDate;
    public Images images;
    @SerializedName(value = "externalRatings")
    public ArrayList<ExternalRatings> externalRatings;
    /**
     * Starts as an empty list, so the field stays non-null when the JSON has no episodes key.
     */
    public ArrayList<SeasonEpisodeList> episodes = new ArrayList<>();
}
