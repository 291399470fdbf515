package tv.fan.mobile.models.metadata.station;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.FanTVItem;

/**
 * This class is used to provide the station and its schedule for the data.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class StationWindow {

        /**
         * The station is a generic FanTVItem and is paired with its schedule entries.
         */
        public FanTVItem station;
        /**
         * The schedule list is null when the key is absent.
         */
        public ArrayList<Schedules> schedules;

}
