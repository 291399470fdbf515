/*
 * TV still variants under the tvstills key: the original, thumb, details and w184 locators.
 */
package tv.fan.mobile.models.deviceconfiguration;

public class TvStillImage {
    public ResourceLocator original;
    public ResourceLocator thumb;
    public ResourceLocator details;
    public ResourceLocator w184;
}
