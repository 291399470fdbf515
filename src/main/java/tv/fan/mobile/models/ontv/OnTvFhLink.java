package tv.fan.mobile.models.ontv;

import com.google.gson.annotations.SerializedName;

/**
 * This class will provide all the OnTvFhLink.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class OnTvFhLink {
    @SerializedName("fh_type")
    public String fhType;
    /**
     * -1 marks a missing fh_id, because the default holds when the key is absent.
     */
    @SerializedName("fh_id")
    public int fhId = -1;
}
