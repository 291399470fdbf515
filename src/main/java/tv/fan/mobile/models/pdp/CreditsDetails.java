/*
 * Pairs one credit's data with a TileDetails object.
 */
package tv.fan.mobile.models.pdp;

import tv.fan.mobile.models.browsecontent.TileDetails;

public class CreditsDetails
{
  public CreditsData mCreditsData;
  public TileDetails mTileDetails;
}
