/*
 * One row of a TV listing, tagged by an int type; the four constructors set type plus any mix of
 * event and slot name, leaving the omitted fields null.
 */
package tv.fan.mobile.models.ontv.TVListing;

import tv.fan.mobile.models.ontv.OnTvEvents;

public class TVListingData
{
  public int type;
  public OnTvEvents onTvEvents;
  public String slotName;
  public TVListingData(int type)
  {
    this.type = type;
  }
  public TVListingData(int type, String slotName)
  {
    this.type = type;
    this.slotName = slotName;
  }
  public TVListingData(int type, OnTvEvents onTvEvents)
  {
    this.type = type;
    this.onTvEvents = onTvEvents;
  }
  public TVListingData(int type, OnTvEvents onTvEvents, String slotName)
  {
    this.type = type;
    this.onTvEvents = onTvEvents;
    this.slotName = slotName;
  }
}
