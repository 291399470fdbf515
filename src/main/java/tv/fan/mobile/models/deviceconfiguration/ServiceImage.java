/*
 * Service icon variants. iconSelected maps from icon_selected, while icon_medium and icon keep
 * their JSON names.
 */
package tv.fan.mobile.models.deviceconfiguration;

import com.google.gson.annotations.SerializedName;

public class ServiceImage {
    public ResourceLocator icon_medium;
    @SerializedName("icon_selected")
    public ResourceLocator iconSelected;
    public ResourceLocator icon;
}
