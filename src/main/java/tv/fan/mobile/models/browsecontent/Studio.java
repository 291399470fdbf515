/*
 * Gson model of a studio: its name plus an id kept as a String.
 */
package tv.fan.mobile.models.browsecontent;

public class Studio {
    public String name;
    public String id;

}
