/*
 * Describes one watch option: its source, price and displayed price text, resolution, format,
 * entitlement, availability time, deep-link keys, actions and display options. Gson fills the
 * mapped fields, while displayedPrice, hasMultiplePrices and isHdResolution start with defaults.
 * The copy constructor gives its result its own DisplayOptions copy and drops the nested source
 * list.
 */
package tv.fan.mobile.models.watchnow;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import tv.fan.mobile.models.ontv.OnTvListItem;

public class WatchNowData {

    public Price price;
    public String displayedPrice = "";
    public boolean hasMultiplePrices = false;
    public boolean isHdResolution = false;
    @SerializedName("source_id")
    public String sourceId;

    @SerializedName("source_type")
    public String sourceType;
    @SerializedName("source_name")
    public String sourceName;
    public String resolution;
    public int resolutionPixels;
    public String format;
    public String entitlement;
    @SerializedName("source_available_at")
    public long availableAt;
    @SerializedName("deep_link_keys")
    public List<KeyValuePair> deepLinks;
    @SerializedName("media_type")
    public String mediaType;
    public String groupName;
    public List<Action> actions;
    public int id;
    @SerializedName("display_type")
    public String displayType;
    public String iconUrl;
    public String actionIconUrl;
    public String quickActionIcon;
    public DisplayOptions displayOptions;
    public OnTvListItem onTvListItem;
    public ArrayList<WatchNowData> internalWatchNowSourceList ;


    public WatchNowData() {
    }

    /**
     * Copies references, so price, deepLinks, actions and onTvListItem stay shared with the
     * source, and changes to those lists show in both. Only displayOptions is rebuilt, so a null
     * displayOptions in the source throws NullPointerException.
     */
    public WatchNowData(WatchNowData watchNowData) {
        this.price = watchNowData.price;
        this.displayedPrice = watchNowData.displayedPrice;
        this.hasMultiplePrices = watchNowData.hasMultiplePrices;
        this.isHdResolution = watchNowData.isHdResolution;
        this.sourceId = watchNowData.sourceId;
        this.sourceType = watchNowData.sourceType;
        this.sourceName = watchNowData.sourceName;
        this.resolution = watchNowData.resolution;
        this.resolutionPixels = watchNowData.resolutionPixels;
        this.format = watchNowData.format;
        this.entitlement = watchNowData.entitlement;
        this.availableAt = watchNowData.availableAt;
        this.deepLinks = watchNowData.deepLinks;
        this.mediaType = watchNowData.mediaType;
        this.groupName = watchNowData.groupName;
        this.actions = watchNowData.actions;
        this.id = watchNowData.id;
        this.displayType = watchNowData.displayType;
        this.iconUrl = watchNowData.iconUrl;
        this.actionIconUrl = watchNowData.actionIconUrl;
        this.quickActionIcon = watchNowData.quickActionIcon;
        this.displayOptions = new DisplayOptions(watchNowData.displayOptions);
        this.onTvListItem = watchNowData.onTvListItem;
        // Set to null rather than copied, so a copy never carries the original's nested source
        // list.
        this.internalWatchNowSourceList =null;
    }
}
