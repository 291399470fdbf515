/*
 * Single-field holder for a program logo's hash string.
 */
package tv.fan.mobile.models.browsecontent;

public class ProgramLogo {
    public String hash;
}
