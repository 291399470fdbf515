/*
 * Describes a listing category; list_id is an Integer that can be null, while collection_id
 * defaults to 0.
 */
package tv.fan.mobile.models.ontv.TVListing;

import java.util.ArrayList;

public class TVListingCategoryInfo
{
  public String type;
  public Integer list_id;
  public int collection_id;
  public String title;
  public String browseType;
  public String content_type;
  public ArrayList<String> classifiers;
}
