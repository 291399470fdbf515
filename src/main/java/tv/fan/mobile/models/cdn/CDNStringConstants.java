package tv.fan.mobile.models.cdn;

import java.util.HashMap;

/**
 * String lookup tables for TV listing and watch-now text; both start empty.
 */
public class CDNStringConstants {

    //TV Listing Maps
    public HashMap<String, String> tvListingMap = new HashMap<>();

    //Watch Now Maps
    public HashMap<String, String> watchNowMap = new HashMap<>();

}
