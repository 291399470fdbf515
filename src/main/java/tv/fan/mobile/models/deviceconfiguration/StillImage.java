/*
 * The still image kind, read from the still key, with one w300 ResourceLocator.
 */
package tv.fan.mobile.models.deviceconfiguration;

public class StillImage {
    public ResourceLocator w300;
}
