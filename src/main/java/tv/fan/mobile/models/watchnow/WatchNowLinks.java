/*
 * Wraps a list of WatchNowData with a response id, type and status.
 */
package tv.fan.mobile.models.watchnow;

import java.util.List;

public class WatchNowLinks {
    public String id;
    public String type;
    public int status;
    public List<WatchNowData> data;

}
