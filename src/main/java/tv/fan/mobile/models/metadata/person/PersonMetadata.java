package tv.fan.mobile.models.metadata.person;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.IdObject;
import tv.fan.mobile.models.metadata.extended.image.ImageMetadata;

/**
 * This class will provide all the field's to used in the person type file.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class PersonMetadata {
    /**
     * Field names are the JSON keys unless annotated, so keep them in step with the response.
     */
    public IdObject id;
    public String type;
    public String name;
    public String gender;
    public String biography;
    public String homepage;

    /**
     * This maps the snake_case key place_of_birth.
     */
    @SerializedName("place_of_birth")
    public String placeOfBirth;

    /**
     * Birthday and deathday stay raw strings, and each is null when absent.
     */
    public String birthday;
    public String deathday;
    public ArrayList<String> tags;
    public ImageMetadata images;
}
