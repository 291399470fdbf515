/*
 * Episode reference with a title, season and images. episodeNumber is a string read from
 * episode_number, while id is an int that stays 0 when absent.
 */
package tv.fan.mobile.models.episode;

import com.google.gson.annotations.SerializedName;

import tv.fan.mobile.models.cdp.Images;

public class Episode {
    public String field;
    public String title;
    public Season season;
    public Images data;
    @SerializedName("episode_number")
    public String episodeNumber;
    public int id;
}
