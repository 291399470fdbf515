package tv.fan.mobile.models.ontv;

import java.util.ArrayList;

/**
 * This class will provide all the stations of the lineup.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class LineUpStations {
    /**
     * The total comes from the response and is not checked against the size of stations.
     */
    public int total;
    public ArrayList<OnTvStation> stations;
}
