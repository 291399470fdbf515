/*
 * Single-field holder for a still image's hash string.
 */
package tv.fan.mobile.models.browsecontent;

public class Still {
    public String hash;
}
