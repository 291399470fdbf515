/*
 * Describes one lineup by lineup_id, name, type, locations and device strings.
 */
package tv.fan.mobile.models.settings;

import com.google.gson.annotations.SerializedName;

public class LineUp {

    @SerializedName("lineup_id")
    public String lineupId;
    public String name;
    public String type;
    public String locations;
    public String device;
}
