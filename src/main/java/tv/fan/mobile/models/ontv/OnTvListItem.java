package tv.fan.mobile.models.ontv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class will provide all the fields to get the information related to single OnTvListItem
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class OnTvListItem implements Serializable{
    public String id;
    public String title;
    public OnTvStation onTvStation;
    public long startTime;
    public long endTime;
    public String displayTime;
    public String seasonNumber;
    public String episodeNumber;
    public String originalAirDate;
    public String airingTime;
    public ArrayList<String> qualifiers;
    public String airingStartTimeOnly;
    /**
     * -1 is the default when no episode id has been set.
     */
    public int episodeId = -1;
    public boolean isSeriesWithNoEpisodes = false;

    /**
     * Uses the same rule as OnTvEvents.isHDQuality: qualifiers come first, then exact tokens in
     * the station name split on single spaces. Any exception returns false.
     */
    public boolean isHDQuality() {
        try {
            return qualifiers.contains("HDTV") || qualifiers.contains("HD") ? true : new ArrayList<String>(Arrays.asList(onTvStation.name.split(" "))).contains("HDTV") || new ArrayList<String>(Arrays.asList(onTvStation.name.split(" "))).contains("HD");
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }
}
