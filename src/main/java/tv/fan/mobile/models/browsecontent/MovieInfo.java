/*
 * Holds a movie's release entries and its official URL string.
 */
package tv.fan.mobile.models.browsecontent;

import java.util.ArrayList;

public class MovieInfo {

    public ArrayList<Releases> releases;
    public String officialURL;
}
