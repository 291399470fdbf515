/*
 * Gson model for an episode, linked by FanTVItem references to its series and season and to the
 * episodes before and after it, with its title, synopsis, tags, runtime and images.
 */
package tv.fan.mobile.models.metadata.episode;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.FanTVItem;
import tv.fan.mobile.models.metadata.IdObject;
import tv.fan.mobile.models.metadata.extended.image.ImageMetadata;

public class EpisodeMetaData {

    public String type;
    public IdObject id;
    public FanTVItem series;
    public FanTVItem season;
    public String title;
    /**
     * Primitive, so a payload without episode_number or runtime gives 0 rather than null.
     */
    @SerializedName("episode_number")
    public int episodeNumber;
    @SerializedName("original_air_date")
    public String originalAirDate;
    public String synopsis;
    public ArrayList<String> tags;
    public int runtime;
    /**
     * next and previous stay null when the payload has no neighbouring episode.
     */
    public FanTVItem next;
    public FanTVItem previous;
    public ImageMetadata images;
}
