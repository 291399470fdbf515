/*
 * Profile image variants, including h632 and the two pdp_cropped forms, each read from the key
 * that matches the field name.
 */
package tv.fan.mobile.models.deviceconfiguration;

public class ProfileImage {
    public ResourceLocator original;
    public ResourceLocator thumb;
    public ResourceLocator profile;
    public ResourceLocator pdp;
    public ResourceLocator pdp_cropped_p;
    public ResourceLocator pdp_cropped_l;
    public ResourceLocator bio;
    public ResourceLocator h632;
}
