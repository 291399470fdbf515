/*
 * Holds the backdrop entry of the configured image kinds: one ResourceLocator per variant, each
 * filled from the JSON key that matches the field name exactly.
 */
package tv.fan.mobile.models.deviceconfiguration;

public class BackdropImage {
    public ResourceLocator original;
    public ResourceLocator thumb;
    public ResourceLocator mini_cdp;
    public ResourceLocator cdp;
    public ResourceLocator cdp_cropped_l;
    public ResourceLocator cdp_cropped_p;
    public ResourceLocator home_page;
    public ResourceLocator poster;
    public ResourceLocator w1280;
}
