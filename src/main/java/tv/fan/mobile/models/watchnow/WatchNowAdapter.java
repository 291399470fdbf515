/*
 * Marks an entry as ITEM (0) or SECTION (1), alongside a title and WatchNowData.
 */
package tv.fan.mobile.models.watchnow;

public class WatchNowAdapter {
    public static final int ITEM=0, SECTION=1;
    public int type;
    public String mWatchTitle;
    public WatchNowData mWatchNowData;

}
