/*
 * One filmography entry: the program referenced, with the roles and character names held in it;
 * unlike CastMetadata it has no appearance count.
 */
package tv.fan.mobile.models.metadata.extended.filmography;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.FanTVItem;

public class FilmographyMetadata {
    public FanTVItem program;
    public ArrayList<String> roles;
    @SerializedName("character_names")
    public ArrayList<String> characterNames;
}
