/*
 * One season as parsed from JSON: its number, first and last air dates, episode count, episodes,
 * images, series and external ratings.
 */
package tv.fan.mobile.models.episode;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.browsecontent.ExternalRatings;
import tv.fan.mobile.models.browsecontent.Images;

public class MoreSeasonData {

    public String id;
    @SerializedName("season_number")
    public String seasonNumber;
    @SerializedName("first_air_date")
    public String firstAirDate;
    @SerializedName("last_air_date")
    public String lastAirDate;
    @SerializedName("number_of_episodes")
    public int numberOfEpisodes;
    public ArrayList<SeasonEpisodeList> episodes;
    public Images images;
    public SeasonSeries series;
    @SerializedName("externalRatings")
    public ArrayList<ExternalRatings> externalRatings;

    /**
     * Gson calls this no-argument constructor, so when the JSON has no episodes key the list is
     * empty rather than null.
     */
    public MoreSeasonData() {
        this.episodes = new ArrayList<>();
    }
}
