/*
 * A page of similar FanTVItem results together with a next string.
 */
package tv.fan.mobile.models.cdp;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.FanTVItem;

public class SimilarMovies {

    public String next;
    public ArrayList<FanTVItem> items;
}
