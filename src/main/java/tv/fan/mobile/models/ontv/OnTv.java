package tv.fan.mobile.models.ontv;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This class will provide the onTv items for a time window.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class OnTv {
    /**
     * The start time is an int here, unlike the long in OnTvList.
     */
    @SerializedName("start_time")
    public int startTime;
    public int window;
    /**
     * The JSON key items maps to onTvData.
     */
    @SerializedName("items")
    public ArrayList<OnTvData> onTvData;

}
