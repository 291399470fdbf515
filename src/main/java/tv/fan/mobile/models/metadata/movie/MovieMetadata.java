package tv.fan.mobile.models.metadata.movie;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.IdObject;
import tv.fan.mobile.models.metadata.airing.RatingMetada;
import tv.fan.mobile.models.metadata.extended.image.ImageMetadata;

/**
 *
 * This class will provide the field's to used in movie type.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class MovieMetadata {
    /**
     * Unannotated fields take their JSON key from the field name, so renaming one silently stops
     * it from being filled.
     */
    public IdObject id;
    public String title;
    public String type;
    public String synopsis;
    public String tagline;

    /**
     * SerializedName ties the field to the snake_case key, so the Java name can change freely but
     * the annotation value cannot.
     */
    @SerializedName("release_date")
    public String releaseDate;
    public String status;
    public Money budget;
    public Money revenue;
    /**
     * This is a primitive, so it stays 0 when the key is absent; 0 cannot be told apart from an
     * unknown runtime.
     */
    public int runtime;
    public String homepage;
    /**
     * A list field stays null when the key is absent, so callers must check for null before
     * iterating.
     */
    public ArrayList<CodeName> genres;

    @SerializedName("languages_spoken")
    public ArrayList<CodeName> languagesSpoken;
    public ArrayList<String> tags;
    public ArrayList<String> keywords;
    public ArrayList<String> studios;
    public ImageMetadata images;

    @SerializedName("content_ratings")
    public ArrayList<RatingMetada> contentRatings;
}
