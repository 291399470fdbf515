/*
 * One time zone window: an offset that applies from startTime to endTime, all three stored as
 * longs that read as 0 when absent.
 */
package tv.fan.mobile.models.metadata.lineup;

import com.google.gson.annotations.SerializedName;

public class Window {
    public long offset;
    @SerializedName("start_time")
    public long startTime;
    @SerializedName("end_time")
    public long endTime;
}
