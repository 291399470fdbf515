/*
 * Gson-mapped station whose JSON "items" array fills events; StationSchedule's comparator reads
 * the first of them.
 */
package tv.fan.mobile.models.ontv.TVListing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.ontv.OnTvEvents;

public class Stations
{
  public String id;
  @SerializedName("items")
  public ArrayList<OnTvEvents> events;
}
