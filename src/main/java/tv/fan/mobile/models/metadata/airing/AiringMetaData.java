/*
 * Gson model for a single airing: a program reference, a station reference and a start and end
 * time, plus flags and levels for audio, picture, captions, blackout and rating. parts gives the
 * airing's position within a multi-part showing. Each field uses the same JSON key as the matching
 * field of ItemMetadata, so one payload can be parsed into either class.
 */
package tv.fan.mobile.models.metadata.airing;

import com.google.gson.annotations.SerializedName;

import tv.fan.mobile.models.metadata.FanTVItem;
import tv.fan.mobile.models.metadata.IdObject;

public class AiringMetaData {

    public String type;
    public IdObject id;
    public FanTVItem program;
    public String language;
    public Parts parts;
    /**
     * Absent start_time or end_time keys leave the value at 0.
     */
    @SerializedName("start_time")
    public long startTime;
    @SerializedName("end_time")
    public long endTime;
    public FanTVItem station;

    @SerializedName("is_sap")
    public boolean isSap;
    @SerializedName("is_dvs")
    public boolean isDvs;
    /**
     * The key 3d_level begins with a digit, so it needs this explicit mapping to a legal Java
     * name.
     */
    @SerializedName("3d_level")
    public String level3d;
    @SerializedName("subtitle_language")
    public String subtitleLanguage;
    @SerializedName("is_blackout")
    public boolean isBlackout;
    @SerializedName("showing_type")
    public String showingType;
    @SerializedName("is_approximate")
    public boolean isApproximate;
    @SerializedName("aspect_ratio")
    public String aspectRatio;
    @SerializedName("tv_rating")
    public RatingMetada tv_rating;
    @SerializedName("is_sport")
    public boolean isSport;
    @SerializedName("airing_type")
    public String airingType;
    @SerializedName("is_syndicated")
    public boolean isSyndicated;
    @SerializedName("color_type")
    public String colorType;
    @SerializedName("audio_level")
    public String audioLevel;
    @SerializedName("hd_level")
    public String hdLevel;
    @SerializedName("ccType")
    public String ccType;
}
