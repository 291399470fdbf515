/*
 * Describes how one source or group is shown: icons and their urls, labels in several forms, group
 * names, flags for ad support, default selection and constant visibility, and a list priority. The
 * no-argument constructor builds an empty instance, and the copy constructor duplicates every one
 * of the seventeen fields.
 */
package tv.fan.mobile.models.watchnow;

import com.google.gson.annotations.SerializedName;

public class DisplayOptions {
    public String icon;
    /**
     * iconUrl and actionIconUrl carry no SerializedName, so Gson reads them only from keys spelled
     * exactly like the field.
     */
    public String iconUrl;
    @SerializedName("ad_supported")
    public boolean isAdsupported;
    public String name;
    public String label;
    @SerializedName ("selected_by_default")
    public boolean isSelectedByDefault;
    @SerializedName ("always_visible")
    public boolean isAlwaysVisible;
    @SerializedName("format_icon")
    public String formatIcon;
    @SerializedName("action_icon")
    public String  actionIcon;
    public String actionIconUrl;
    @SerializedName("action_label")
    public String actionLabel;
    @SerializedName("group_name")
    public String groupName;
    @SerializedName("parent_group_name")
    public String parentGroupName;
    @SerializedName("quick_action_icon")
    public String quickActionIon;
    @SerializedName("label_prefix")
    public String labelPrefix;
    @SerializedName("label_short")
    public String labelShort;
    public int listPriority;

    public DisplayOptions( ) {

    }

    /**
     * All fields are strings, booleans or an int, so the copy shares no mutable state with its
     * source. A null argument throws NullPointerException.
     */
    public DisplayOptions(DisplayOptions displayOptions) {
        this.icon = displayOptions.icon;
        this.iconUrl = displayOptions.iconUrl;
        this.isAdsupported = displayOptions.isAdsupported;
        this.name = displayOptions.name;
        this.label = displayOptions.label;
        this.isSelectedByDefault = displayOptions.isSelectedByDefault;
        this.isAlwaysVisible = displayOptions.isAlwaysVisible;
        this.formatIcon = displayOptions.formatIcon;
        this.actionIcon = displayOptions.actionIcon;
        this.actionIconUrl = displayOptions.actionIconUrl;
        this.actionLabel = displayOptions.actionLabel;
        this.groupName = displayOptions.groupName;
        this.parentGroupName = displayOptions.parentGroupName;
        this.quickActionIon = displayOptions.quickActionIon;
        this.labelPrefix = displayOptions.labelPrefix;
        this.labelShort = displayOptions.labelShort;
        this.listPriority = displayOptions.listPriority;
    }
}
