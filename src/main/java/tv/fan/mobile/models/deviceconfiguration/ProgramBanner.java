/*
 * The program banner kind, reached through program_banner, holding only the original
 * ResourceLocator.
 */
package tv.fan.mobile.models.deviceconfiguration;

public class ProgramBanner {
    public ResourceLocator original;
}
