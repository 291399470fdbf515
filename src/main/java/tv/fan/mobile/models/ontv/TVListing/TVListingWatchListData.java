/*
 * One page of watch-list results; the "per_page" and "start_time" JSON keys fill perPage and
 * startTime.
 */
package tv.fan.mobile.models.ontv.TVListing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TVListingWatchListData
{
  public int total;
  public int page;
  @SerializedName("per_page")
  public int perPage;
  @SerializedName("start_time")
  public int startTime;
  public int window;
  public ArrayList<TVListingWatchListItems> items;
}
