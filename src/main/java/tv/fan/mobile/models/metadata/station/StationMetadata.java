/*
 * Plain holder for one station record that Gson fills from JSON, mapping snake_case keys through
 * @SerializedName and matching the other fields by their own names. Keys absent from the JSON
 * leave the Java defaults in place: false for flags, 0 for numbers and null for objects.
 */
package tv.fan.mobile.models.metadata.station;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.IdObject;
import tv.fan.mobile.models.metadata.extended.image.ImageMetadata;
import tv.fan.mobile.models.metadata.lineup.TimeZone;
import tv.fan.mobile.models.metadata.movie.CodeName;

/**
 * This class will provide the fields of the station metadata.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class StationMetadata {
    public IdObject id;
    public String type;

    /**
     * The boolean flags stay false when their key is absent, so false here cannot tell a station
     * without the feature from one whose record omitted it.
     */
    @SerializedName("is_3d")
    public boolean is3d;

    @SerializedName("is_hd")
    public boolean isHd;

    @SerializedName("is_stet")
    public boolean isStet;

    @SerializedName("is_sap")
    public boolean isSap;

    @SerializedName("is_digital")
    public boolean isDigital;

    @SerializedName("is_virtual")
    public boolean isVirtual;

    @SerializedName("call_letters")
    public String callLetters;

    @SerializedName("display_name")
    public String displayName;

    @SerializedName("long_name")
    public String longName;

    @SerializedName("official_call_sign")
    public String officialCallSign;
    public String country;
    public String city;
    public String state;
    public String location;

    /**
     * Nested object from the lineup package; it stays null when the record has no time_zone key.
     */
    @SerializedName("time_zone")
    public TimeZone timeZone;

    @SerializedName("tv_rating_system")
    public String tvRatingSystem;

    @SerializedName("movie_rating_system")
    public String movieRatingSystem;
    public ImageMetadata images;
    /**
     * Genres reuse the CodeName pair shared with movie and release metadata.
     */
    public ArrayList<CodeName> genres;
    public Dma dma;
}
