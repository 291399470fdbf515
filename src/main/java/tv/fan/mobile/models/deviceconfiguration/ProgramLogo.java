/*
 * The program logo kind, reached through program_logo, with one w300 ResourceLocator.
 */
package tv.fan.mobile.models.deviceconfiguration;

public class ProgramLogo {
    public ResourceLocator w300;
}
