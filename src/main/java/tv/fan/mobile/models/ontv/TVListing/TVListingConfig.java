/*
 * Top-level listing configuration holding an ordered list of TVListingSection entries.
 */
package tv.fan.mobile.models.ontv.TVListing;

import java.util.ArrayList;

public class TVListingConfig
{
  public ArrayList<TVListingSection> sections;
}
