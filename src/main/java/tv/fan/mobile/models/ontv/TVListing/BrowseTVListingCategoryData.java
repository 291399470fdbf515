/*
 * Gson-mapped data for one browse category: the JSON "events" and "start_time" keys fill
 * onTvEvents and startTime, and the other fields use their own names as keys.
 */
package tv.fan.mobile.models.ontv.TVListing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.discover.ForYouNext;
import tv.fan.mobile.models.ontv.OnTvEvents;

public class BrowseTVListingCategoryData
{
  public int total;
  @SerializedName("events")
  public ArrayList<OnTvEvents> onTvEvents;
  @SerializedName("start_time")
  public int startTime;
  public int window;
  public Object extraData;
  public ArrayList<TVListingData> tvListingsData;
  public ForYouNext forYouNext;
}
