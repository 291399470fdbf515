/*
 * One tile in a listing section: public fields describe the list it draws from, and private state,
 * reached only through getters and setters, holds its events, section name, position, a single
 * event, and flags for more elements and no upcoming programs.
 */
package tv.fan.mobile.models.ontv.TVListing;

import java.util.ArrayList;

import tv.fan.mobile.models.ontv.OnTvEvents;

public class TVListingTile
{
  public int index;
  public String type;
  /**
   * list_id is a boxed Integer and may be null; collection_id is a primitive that defaults to 0.
   */
  public Integer list_id;
  public int collection_id;
  public String list_name;
  public String title;
  public ArrayList<String> classifiers;
  public String content_type;
  /**
   * Both flags start false and change only through their setters.
   */
  private boolean hasMoreElements = false;
  private boolean noUpcomingPrograms = false;

  private ArrayList<OnTvEvents> onTvEventsList;
  private String sectionName;
  private int position;
  private OnTvEvents uniqueOnTvEvent;

  /**
   * Both font sizes default to 20 and are public, so callers can change them directly.
   */
  public int fontSizeForLandscape = 20;
  public int fontSizeForPortrait = 20;


  public ArrayList<OnTvEvents> getOnTvEventsList()
  {
    return onTvEventsList;
  }

  public void setOnTvEventsList(ArrayList<OnTvEvents> onTvEventsList)
  {
    this.onTvEventsList = onTvEventsList;
  }

  public String getSectionName()
  {
    return sectionName;
  }

  public void setSectionName(String sectionName)
  {
    this.sectionName = sectionName;
  }

  public int getPosition()
  {
    return position;
  }

  public void setPosition(int position)
  {
    this.position = position;
  }

  public OnTvEvents getUniqueOnTvEvent()
  {
    return uniqueOnTvEvent;
  }

  public void setUniqueOnTvEvent(OnTvEvents uniqueOnTvEvent)
  {
    this.uniqueOnTvEvent = uniqueOnTvEvent;
  }

  public boolean isHasMoreElements()
  {
    return hasMoreElements;
  }

  public void setHasMoreElements(boolean hasMoreElements)
  {
    this.hasMoreElements = hasMoreElements;
  }

  public boolean isNoUpcomingPrograms()
  {
    return noUpcomingPrograms;
  }

  public void setNoUpcomingPrograms(boolean noUpcomingPrograms)
  {
    this.noUpcomingPrograms = noUpcomingPrograms;
  }
}
