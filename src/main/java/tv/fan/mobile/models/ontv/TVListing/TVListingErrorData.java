/*
 * Pairs an untyped error with untyped extra data; both start null.
 */
package tv.fan.mobile.models.ontv.TVListing;

public class TVListingErrorData
{
  public Object extraData;
  public Object error;
}
