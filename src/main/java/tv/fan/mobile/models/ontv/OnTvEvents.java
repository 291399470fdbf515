package tv.fan.mobile.models.ontv;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

import tv.fan.mobile.models.browsecontent.ExternalId;

/**
 * This class will provide all the Events in the metadata list.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class OnTvEvents implements Comparable<OnTvEvents> {
    @SerializedName("event_sha")
    public String eventSha;
    @SerializedName("tms_id")
    public String tmsId;
    public OnTvStation station;
    public OnTvProgram program;
    @SerializedName("external_id")
    public ExternalId externalId;
    /**
     * Start and end times are ints; compareTo orders events by the start time.
     */
    @SerializedName("event_start_time")
    public int eventStartTime;
    @SerializedName("event_end_time")
    public int eventEndTime;
    public String ratings;
    //the position of tile in the Carousel
    public int carouselPagePosition;
    public String tileTitle;
    @SerializedName("station_id")
    public long stationId;
    public ArrayList<String> qualifiers;

    /**
     * Sorts ascending by eventStartTime. It compares instead of subtracting, so there is no int
     * overflow, and events with equal times compare as 0.
     */
    @Override
    public int compareTo(OnTvEvents o) {
        return (eventStartTime > o.eventStartTime) ? 1 : (eventStartTime < o.eventStartTime) ? -1 : 0;
    }

    /**
     * Returns true if qualifiers contain exactly HDTV or HD. Otherwise it splits the station name
     * on single spaces and looks for a whole HDTV or HD token, case-sensitive. For example, "KABC
     * HD" matches but "KABCHD" does not. Any exception, such as a null qualifiers list or station,
     * returns false.
     */
    public boolean isHDQuality() {
        try {
            return qualifiers.contains("HDTV") || qualifiers.contains("HD") ? true : new ArrayList<String>(Arrays.asList(station.name.split(" "))).contains("HDTV") || new ArrayList<String>(Arrays.asList(station.name.split(" "))).contains("HD");
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

}
