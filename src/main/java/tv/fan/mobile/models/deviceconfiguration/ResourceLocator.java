/*
 * Leaf of the image configuration tree: one url string, which is null when the JSON omits it.
 */
package tv.fan.mobile.models.deviceconfiguration;

public class ResourceLocator {

    public String url;
}
