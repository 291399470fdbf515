/*
 * One cast credit: the person referenced, their roles and character names, and an appearance count
 * that reads 0 when absent.
 */
package tv.fan.mobile.models.metadata.extended.cast;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.FanTVItem;

public class CastMetadata {
    public FanTVItem person;
    public ArrayList<String> roles;
    @SerializedName("character_names")
    public ArrayList<String> characterNames;
    public int appearances;
}
