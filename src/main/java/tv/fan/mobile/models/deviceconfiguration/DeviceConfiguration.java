/*
 * Gson model of the device configuration: top-level settings, service page paths and the nested
 * image_kinds tree of ImageKinds and ResourceLocator objects. A field without @SerializedName
 * takes its JSON key from its own name, so renaming such a field stops it from being filled.
 */
package tv.fan.mobile.models.deviceconfiguration;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceConfiguration {
    public String hard_refresh_at;
    public int configuration_update_interval;
    public boolean fh_logger_enabled;
    public int facebook_friends_update_interval;
    public String image_service_hostname;
    public String landing_page;
    @SerializedName("fh_services")
    public FanhattanServices services;
    public List facebook_permissions;
    public FacebookRoadblock facebook_roadblock;
    public boolean facebook_verbs_relogin;
    public int slider_max_items_per_page;

    /**
     * The three force-update fields come from all-lowercase JSON keys that differ from the Java
     * names, so keep the annotations if you rename these fields.
     */
    @SerializedName("lastvalidappversion")
    public String lastValidAppVersion;
    @SerializedName("linktoappinappstore")
    public String linkToPlayStore;
    @SerializedName("forceupdatetext")
    public String forceUpdateText;

    public int appstore_rating_delay;

    @SerializedName("program_groups_path")
    public String programGroupsPath;

    @SerializedName("resources_hostname")
    public String resourceHostName;

    /**
     * Starts null and changes only if code sets it or the JSON has a key named
     * deviceCurrentLocale.
     */
    public String deviceCurrentLocale = null;

    @SerializedName("image_kinds")
    public ImageKinds imageKinds;

    public int max_length_alert_title;
    public int max_length_alert_body;

    public String pusher_app_key;
}
