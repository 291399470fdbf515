/*
 * Short episode entry within a season: id, title and episode number. id stays -1 when the JSON
 * omits it.
 */
package tv.fan.mobile.models.episode;

import com.google.gson.annotations.SerializedName;

public class SeasonEpisodeList {

    public int id = -1;
    public String title;
    @SerializedName("episode_number")
    public String episodeNumber;
}
