/*
 * Describes one service: whether it is public, its display name, and the availability source ids
 * it lists.
 */
package tv.fan.mobile.models.settings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Service {
    @SerializedName("is_public")
    public boolean isPublic;
    @SerializedName("availability_source")
    public ArrayList<String> availabilitySource;
    @SerializedName("display_name")
    public String displayName;

}
