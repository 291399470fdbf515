/*
 * One release entry of a movie: country, release type and date string.
 */
package tv.fan.mobile.models.browsecontent;

public class Releases {

    public String country;
    public String type;
    public String date;
}
