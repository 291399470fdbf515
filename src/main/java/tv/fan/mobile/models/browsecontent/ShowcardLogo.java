/*
 * Single-field holder for a showcard logo's hash string.
 */
package tv.fan.mobile.models.browsecontent;

public class ShowcardLogo {
    public String hash;
}
