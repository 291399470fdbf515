/*
 * Watch-now icons reached through watch_now. The three annotated fields map snake_case keys to
 * camelCase names, and icon keeps its own name.
 */
package tv.fan.mobile.models.deviceconfiguration;

import com.google.gson.annotations.SerializedName;

public class WatchNowImage {
    public ResourceLocator icon;
    @SerializedName("action_icon")
    public ResourceLocator actionIcon;
    @SerializedName("quick_action_icon")
    public ResourceLocator quickActionIcon;
    @SerializedName("format_icon")
    public ResourceLocator formatIcon;
}
