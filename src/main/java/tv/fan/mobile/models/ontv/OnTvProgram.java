/*
 * One program's details, parsed by Gson as the program field of an OnTvEvents entry; snake_case
 * keys map through @SerializedName and the remaining fields match keys of the same name.
 */
package tv.fan.mobile.models.ontv;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.browsecontent.ExternalId;
import tv.fan.mobile.models.browsecontent.LiveTvEventImages;
import tv.fan.mobile.models.browsecontent.MovieInfo;

/**
 * This class will provide all the Programs in the metadata list.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class OnTvProgram {
    public String title;
    public String description;
    @SerializedName("series_id")
    public String seriesId;
    public ArrayList<String> categories;
    public ArrayList<String> genres;
    @SerializedName("program_type")
    public String programType;
    @SerializedName("original_air_date")
    public String originalAirDate;
    public ArrayList<String> words;
    public String runtime;
    public String animation;
    /**
     * Boxed Double, so a missing popularity stays null rather than becoming 0.
     */
    public Double popularity;
    @SerializedName("official_url")
    public String officialUrl;
    @SerializedName("external_id")
    public ExternalId externalId;
    @SerializedName("images")
    public LiveTvEventImages liveTvEventImages;
    @SerializedName("movie_info")
    public MovieInfo movieInfo;
    @SerializedName("tms_id")
    public String tmsId;
    @SerializedName("connector_id")
    public String connectorId;
    @SerializedName("episode_info")
    public OnTvEpisodeInfo onEpisodeInfo;
    @SerializedName("original_audio_language")
    public String originalAudioLanguage;
    /**
     * Starts as an empty OnTvFhLink with fhId -1, so the field is not null when the key is absent;
     * an explicit JSON null would still replace it.
     */
    @SerializedName("fh_link")
    public OnTvFhLink fhLink = new OnTvFhLink();
    public String media_bar_image;
    public String mini_cdp_image;
}
