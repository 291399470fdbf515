/*
 * One watch-list entry with its events; tmsId, fhId and sourceKey are package-private, so code
 * outside this package can't read them directly.
 */
package tv.fan.mobile.models.ontv.TVListing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.ontv.OnTvEvents;

public class TVListingWatchListTypeItems
{
  @SerializedName("events")
  public ArrayList<OnTvEvents> onTvEvents;
  @SerializedName("tms_id")
  String tmsId;
  @SerializedName("fh_id")
  int fhId;
  @SerializedName("source_key")
  String sourceKey;
}
