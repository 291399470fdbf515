/*
 * Gson model of one genre, pairing a display name with a numeric id.
 */
package tv.fan.mobile.models.browsecontent;

public class Genre {
    public String name;
    public int id;

}
