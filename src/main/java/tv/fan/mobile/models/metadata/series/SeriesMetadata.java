package tv.fan.mobile.models.metadata.series;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.FanTVItem;
import tv.fan.mobile.models.metadata.IdObject;
import tv.fan.mobile.models.metadata.airing.RatingMetada;
import tv.fan.mobile.models.metadata.extended.image.ImageMetadata;
import tv.fan.mobile.models.metadata.movie.CodeName;

/**
 *
 * This class will provide the field's for the Series in the file.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class SeriesMetadata {
    /**
     * Snake_case fields such as network_name carry no annotation, so their Java names are the JSON
     * keys and must not be renamed.
     */
    public IdObject id;
    public String type;
    public String network_name;
    public String title;
    public String synopsis;
    public ArrayList<CodeName> genres;
    public String airing_status;
    @SerializedName("first_air_date")
    public String firstAirDate;

    /**
     * The annotation applies to the field below despite the blank line between them.
     */
    @SerializedName("last_air_date")

    public String lastAirDate;
    /**
     * The next episode is a single FanTVItem and is null when the key is absent.
     */
    @SerializedName("next_air_episode")
    public FanTVItem nextAirEpisode;
    /**
     * Seasons are FanTVItem entries rather than SeasonMetadata.
     */
    public ArrayList<FanTVItem> seasons;
    @SerializedName("images")
    public ImageMetadata images;
    public ArrayList<String> tags;
    @SerializedName("content_ratings")
    public ArrayList<RatingMetada> contentRatings;
}
