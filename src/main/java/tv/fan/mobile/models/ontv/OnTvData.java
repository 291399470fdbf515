package tv.fan.mobile.models.ontv;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This class will provide event's for the onTv data.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class OnTvData {
    @SerializedName("tms_id")
    public String tmsId;
    /**
     * The JSON key events maps to onTvEvents.
     */
    @SerializedName("events")
    public ArrayList<OnTvEvents> onTvEvents;

}
