package tv.fan.mobile.models.metadata.other;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.IdObject;
import tv.fan.mobile.models.metadata.airing.RatingMetada;
import tv.fan.mobile.models.metadata.extended.image.ImageMetadata;
import tv.fan.mobile.models.metadata.movie.CodeName;
import tv.fan.mobile.models.metadata.movie.Money;

/**
 * This class gives the field's to used in other types of dataType
 * apart from the movie data.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class OtherMetadata {
    /**
     * This mirrors MovieMetadata except for studios, so a key added to one class is not picked up
     * by the other.
     */
    public IdObject id;
    public String title;
    public String type;
    public String synopsis;
    public String tagline;

    /**
     * The date is kept as the raw string from the response; no format is parsed or checked here.
     */
    @SerializedName("release_date")
    public String releaseDate;
    public String status;

    public Money budget;
    public Money revenue;

    /**
     * This stays 0 when the key is missing.
     */
    public int runtime;
    public String homepage;
    /**
     * Genre codes and names are reused from the movie package's CodeName.
     */
    public ArrayList<CodeName> genres;
    @SerializedName("languages_spoken")
    public ArrayList<CodeName> languagesSpoken;
    public ArrayList<String> tags;
    public ArrayList<String> keywords;
    public ImageMetadata images;
    @SerializedName("content_ratings")
    public ArrayList<RatingMetada> contentRatings;

}
