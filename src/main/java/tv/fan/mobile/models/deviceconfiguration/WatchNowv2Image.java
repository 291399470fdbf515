/*
 * Watch-now icons reached through watch_now_v2. Compared with WatchNowImage, this class adds
 * iconCdp and has no quick action icon.
 */
package tv.fan.mobile.models.deviceconfiguration;

import com.google.gson.annotations.SerializedName;

public class WatchNowv2Image {
    public ResourceLocator icon;
    @SerializedName("icon_cdp")
    public ResourceLocator iconCdp;
    @SerializedName("action_icon")
    public ResourceLocator actionIcon;
    @SerializedName("format_icon")
    public ResourceLocator formatIcon;
}
