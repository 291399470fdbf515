/*
 * Facebook roadblock settings, filled from the JSON keys display_every_launches and data_path.
 */
package tv.fan.mobile.models.deviceconfiguration;

public class FacebookRoadblock {
    public int display_every_launches;
    public String data_path;
}
