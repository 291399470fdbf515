/*
 * Gson model of one clip offer from a source, with its clip details, deep-link keys, price and
 * availability text.
 */
package tv.fan.mobile.models.cdp;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Clips {

    @SerializedName("source_type")
    public String sourceType;

    @SerializedName("available_at")
    public String availableAt;

    @SerializedName("clip_info")
    public ClipInformation clipInfo;

    @SerializedName("source_id")
    public String sourceId;

    @SerializedName("deep_link_keys")
    public ArrayList<ClipDeepLink> clipDeepLink;

    @SerializedName("price")
    public ClipPrice clipPrice;

    @SerializedName("source_name")
    public String sourceName;

    /**
     * resolution, format and entitlement carry no SerializedName, so they match JSON keys of the
     * same names.
     */
    public String resolution;

    public String format;

    public String entitlement;


}
