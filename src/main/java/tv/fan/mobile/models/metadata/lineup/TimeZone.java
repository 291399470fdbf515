/*
 * A named time zone together with its list of windows, each giving an offset for one span of time.
 */
package tv.fan.mobile.models.metadata.lineup;

import java.util.ArrayList;

public class TimeZone {
    public String name;
    public ArrayList<Window> windows;
}
