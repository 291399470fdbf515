package tv.fan.mobile.models.metadata.station;

import com.google.gson.annotations.SerializedName;

/**
 *
 * This class will provide the field for the schedule of station.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class Schedules {
    /**
     * The start and end times are longs, so large epoch values parse without overflow.
     */
    @SerializedName("start_time")
    public long startTime;
    @SerializedName("end_time")
    public long endTime;
    /**
     * Repeat and duration are primitives, so each defaults to 0 when the key is missing.
     */
    public int repeat;
    public int duration;
}
