/*
 * One page of discover items, plus the next string from the same JSON object.
 */
package tv.fan.mobile.models.discover;

import java.util.ArrayList;

public class Results {

    public ArrayList<DiscoverItem> items;
    public String next;

}
