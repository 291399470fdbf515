/*
 * Logo variants, each a ResourceLocator. These fields have no annotations, so each field name is
 * also the JSON key, and that includes the double underscores in two of them.
 */
package tv.fan.mobile.models.deviceconfiguration;

public class LogoImage {
    public ResourceLocator large_color;
    public ResourceLocator large_grey;
    public ResourceLocator medium_color_square;
    public ResourceLocator medium_grey__rect;
    public ResourceLocator small_color_rect;
    public ResourceLocator small_color__square;
    public ResourceLocator small_grey_square;
}
