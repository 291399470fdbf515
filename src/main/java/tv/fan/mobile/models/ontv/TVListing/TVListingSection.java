/*
 * Named section of listing tiles; tiles starts as an empty list, while programOrderList and the
 * watch-list, for-you and feature tiles start null.
 */
package tv.fan.mobile.models.ontv.TVListing;

import java.util.ArrayList;

public class TVListingSection
{
  public String name;
  public ArrayList<String> programOrderList;
  public ArrayList<TVListingTile> tiles = new ArrayList<TVListingTile>();
  public TVListingTile watchListTile;
  public TVListingTile forYouTile;
  public TVListingTile feature_tile;
}
