package tv.fan.mobile.models.metadata.release;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.FanTVItem;
import tv.fan.mobile.models.metadata.IdObject;
import tv.fan.mobile.models.metadata.airing.RatingMetada;
import tv.fan.mobile.models.metadata.extended.image.ImageMetadata;
import tv.fan.mobile.models.metadata.movie.CodeName;

/**
 * This class will provide all the field's to used in the metadata file for the media/release type.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class ReleaseMetadata {
    /**
     * Only annotated fields use a JSON key that differs from the field name.
     */
    public IdObject id;
    public String title;
    public String synopsis;

    /**
     * This maps the snake_case key default_locale.
     */
    @SerializedName("default_locale")
    public String defaultLocale;

    @SerializedName("release_date")
    public String releaseDate;

    public ImageMetadata images;
    public ArrayList<CodeName> genres;

    @SerializedName("content_ratings")
    public ArrayList<RatingMetada> contentRatings;

    /**
     * The nested item is parsed as a FanTVItem, so its shape follows that class.
     */
    public FanTVItem content;
    /**
     * This stays 0 when the key is absent.
     */
    public int runtime;
    public ArrayList<String> tags;
    /**
     * Variations are kept as plain strings, and the list is null when the key is missing.
     */
    public ArrayList<String> variations;
}
