/*
 * Paths of service pages read from the fh_services object. communication_preferences comes from
 * the key comm_preferences, and the other fields use their own names as keys.
 */
package tv.fan.mobile.models.deviceconfiguration;

import com.google.gson.annotations.SerializedName;

public class FanhattanServices {
    public String privacy_policy;
    public String terms_of_use;
    public String help_and_support;
    @SerializedName("comm_preferences")
    public String communication_preferences;
    public String alerts_preferences;
    public String services_preferences;
}
