/*
 * Holds the object form of a tile's images key, with one list of image path strings per image
 * kind.
 */
package tv.fan.mobile.models.browsecontent;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Images {
    /**
     * Lists start empty, and a key missing from the JSON keeps that empty list; an explicit JSON
     * null still sets the field to null.
     */
    @SerializedName("posters")
    public ArrayList<String> posterImages = new ArrayList<>();

    @SerializedName("backdrops")
    public ArrayList<String> backDropImages = new ArrayList<>();

    @SerializedName("profiles")
    public ArrayList<String> profileImages = new ArrayList<>();

    @SerializedName("tvstills")
    public ArrayList<String> tvStills = new ArrayList<>();

    /**
     * No SerializedName, so this field matches the JSON key banners by its own name.
     */
    public ArrayList<String> banners = new ArrayList<>();

}
