/*
 * Gson model for a channel entry: its number and type as strings, the station windows that apply
 * to it, and a reference to the lineup it belongs to.
 */
package tv.fan.mobile.models.metadata.channel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.FanTVItem;
import tv.fan.mobile.models.metadata.IdObject;
import tv.fan.mobile.models.metadata.station.StationWindow;

public class ChannelMetaData {

    public String type;
    public IdObject id;
    /**
     * Kept as a String, so the channel number is stored exactly as sent, with no numeric parsing.
     */
    @SerializedName("channel_number")
    public String channelNumber;
    @SerializedName("channel_type")
    public String channelType;
    @SerializedName("station_windows")
    public ArrayList<StationWindow> stationWindows;
    public FanTVItem lineup;
}
