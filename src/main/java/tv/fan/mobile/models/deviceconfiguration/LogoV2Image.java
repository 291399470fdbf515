/*
 * A second set of logo variants. watchnowCdp and watchnowMiniCdp map from the keys watchnow_cdp
 * and watchnow_minicdp, and the other fields use their field names as keys.
 */
package tv.fan.mobile.models.deviceconfiguration;

import com.google.gson.annotations.SerializedName;

public class LogoV2Image {
    public ResourceLocator smartbrowse;
    public ResourceLocator settings;
    public ResourceLocator watchnow;
    @SerializedName("watchnow_cdp")
    public ResourceLocator watchnowCdp;
    @SerializedName("watchnow_minicdp")
    public ResourceLocator watchnowMiniCdp;
    public ResourceLocator services;
    public ResourceLocator sources;
    public ResourceLocator ftux;
}
