package tv.fan.mobile.models.metadata.season;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.FanTVItem;
import tv.fan.mobile.models.metadata.IdObject;
import tv.fan.mobile.models.metadata.extended.image.ImageMetadata;

/**
 *
 * This class will provide the field's for the season related data type.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class SeasonMetadata {
    /**
     * Keys without an annotation match the field names exactly.
     */
    public IdObject id;
    public String type;
    public FanTVItem series;

    /**
     * This is a primitive, so it defaults to 0 when the key is absent.
     */
    @SerializedName("season_number")
    public int seasonNumber;

    @SerializedName("first_air_date")
    public String firstAirDate;

    @SerializedName("last_air_date")
    public String lastAirDate;
    /**
     * The annotation repeats the field name, so renaming the field here would not change the key.
     */
    @SerializedName("images")
    public ImageMetadata images;
    /**
     * Episodes are parsed as FanTVItem entries, and the list is null when the key is missing.
     */
    public ArrayList<FanTVItem> episodes;
    public ArrayList<String> tags;
}
