/*
 * Gson model for a lineup: its name, type, operator and location fields, the channels it carries
 * as FanTVItem references, and the TimeZone that applies to it. ItemMetadata holds the same fields
 * under the same JSON keys.
 */
package tv.fan.mobile.models.metadata.lineup;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.FanTVItem;
import tv.fan.mobile.models.metadata.IdObject;

public class LineupMetadata {

    public IdObject id;
    public String type;
    public String name;
    public String country;
    /**
     * Each channel is only a type-and-id reference, not a full ChannelMetaData.
     */
    public ArrayList<FanTVItem> channels;
    @SerializedName("lineup_type")
    public String lineupType;
    public String city;
    public String mso;
    public String state;
    @SerializedName("time_zone")
    public TimeZone timeZone;
}
