/*
 * Holds backdrop and poster path lists, both null until assigned.
 */
package tv.fan.mobile.models.cdp;

import java.util.ArrayList;

public class BackDropImages {

    public ArrayList<String> backdrops;
    public ArrayList<String> posters;

}
