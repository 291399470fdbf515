/*
 * Gson-mapped station schedule read from "start_time" and "event_count" keys, plus a comparator
 * that orders Stations by the station name on each one's first event.
 */
package tv.fan.mobile.models.ontv.TVListing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;

public class StationSchedule
{
  @SerializedName("start_time")
  public int startTime;
  @SerializedName("event_count")
  public int eventCount;
  public ArrayList<Stations> stations;
  public boolean refreshUI = false;

  /**
   * A raw Comparator, so each argument is cast to Stations, and anything else throws
   * ClassCastException.
   */
  public class StationComparator implements Comparator {
    public int compare(Object object1, Object object2) {
      Stations stationsA = (Stations)object1;
      Stations stationsB = (Stations)object2;

      boolean isStationA = isValidStation(stationsA);
      boolean isStationB = isValidStation(stationsB);

      // Invalid stations sort before valid ones, and two invalid stations compare as equal.
      if (!isStationA && !isStationB) return 0;
      else if(!isStationA) return -1;
      else if(!isStationB) return 1;

      // Case-sensitive String order, so "Zed" sorts before "abc".
      return  stationsA.events.get(0).station.name.compareTo(stationsB.events.get(0).station.name);

    }
   /**
    * Valid only with a non-null, non-empty first-event station name; a null or empty events list
    * or a null link throws, is printed, and counts as invalid.
    */
   private boolean isValidStation(Stations stationsA){
      try{
        if(stationsA.events.get(0).station.name ==null ||
                stationsA.events.get(0).station.name.isEmpty())
          return false;
        else return true;
      }catch(Exception ex){
          ex.printStackTrace();
      }
      return false;
   }

  }
}
