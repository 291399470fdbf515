/*
 * Poster variants, including w154 and w342, each read from the JSON key of the same name.
 */
package tv.fan.mobile.models.deviceconfiguration;

public class PosterImage {
    public ResourceLocator original;
    public ResourceLocator thumb;
    public ResourceLocator cover;
    public ResourceLocator mid;
    public ResourceLocator cdp;
    public ResourceLocator w154;
    public ResourceLocator w342;
}
