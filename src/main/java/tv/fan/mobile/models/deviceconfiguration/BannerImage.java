/*
 * The banner image kind, which has a single original ResourceLocator read from the JSON key
 * original.
 */
package tv.fan.mobile.models.deviceconfiguration;

public class BannerImage {
    public ResourceLocator original;
}
