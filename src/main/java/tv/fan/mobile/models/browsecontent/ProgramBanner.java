/*
 * Single-field holder for a program banner's hash string.
 */
package tv.fan.mobile.models.browsecontent;

public class ProgramBanner {
    public String hash;
}
