package tv.fan.mobile.models.ontv;

import com.google.gson.annotations.SerializedName;

/**
 * This class will provide all the OnTvEventInfo.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class OnTvEpisodeInfo {
    public String title;
    @SerializedName("season_number")
    public int seasonNumber;
    @SerializedName("episode_number")
    public int episodeNumber;

    /**
     * This starts with an empty link whose fhId is -1, so it is non-null when the key is absent.
     */
    @SerializedName("fh_link")
    public OnTvFhLink fhLink = new OnTvFhLink();
}
