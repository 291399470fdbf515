/*
 * Full episode detail from JSON: number, title, synopsis, air date, runtime, rating, previous and
 * next episodes, images and season.
 */
package tv.fan.mobile.models.episode;

import com.google.gson.annotations.SerializedName;

import tv.fan.mobile.models.browsecontent.Images;

public class SeasonDetailData {

    /**
     * Gson runs the field initializers through the default constructor, so id stays -1 and
     * synopsis stays an empty string when their keys are absent.
     */
    public int id = -1;
    @SerializedName("episode_number")
    public String episodeNumber;
    public String title;
    public String synopsis = "";
    @SerializedName("original_air_date")
    public String originalAirDate;
    public int runtime;
    @SerializedName("user_rating")
    public String userRating;
    public Episode previous;
    public Episode next;
    @SerializedName("images")
    public Images mContentImages;
    public Season season;
}
