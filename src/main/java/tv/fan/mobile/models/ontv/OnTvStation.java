package tv.fan.mobile.models.ontv;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import tv.fan.mobile.models.metadata.IdObject;

/**
 * This class is under the metadata for station type.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class OnTvStation implements Serializable {
    /**
     * The id is a string, while newId holds the structured IdObject.
     */
    public String id;
    @SerializedName("call_sign")
    public String callSign;
    public String name;
    public String icon;
    @SerializedName("partner_id")
    public String partnerId;
    @SerializedName("new_id")
    public IdObject newId;
    @SerializedName("playback_url")
    public String playBackUrl;
    public boolean drm;
    /**
     * This is a primitive and stays 0 when the key is absent.
     */
    public int sequence;
    public ArrayList<String> broadcast_languages;
}
