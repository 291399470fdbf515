/*
 * News image variants, with one ResourceLocator per JSON key of the same name.
 */
package tv.fan.mobile.models.deviceconfiguration;

public class NewsImage {
    public ResourceLocator article;
    public ResourceLocator detail;
    public ResourceLocator association;
    public ResourceLocator feed;
    public ResourceLocator cdp;
}
