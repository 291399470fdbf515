/*
 * Groups watch-list entries under one type string.
 */
package tv.fan.mobile.models.ontv.TVListing;

import java.util.ArrayList;

public class TVListingWatchListItems
{
  public String type;
  public ArrayList<TVListingWatchListTypeItems> items;
}
