/*
 * Forms a tree: each group has display options, a display type, a Matcher and child groups.
 */
package tv.fan.mobile.models.watchnow;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WatchNowGroup {
    public List<WatchNowGroup> items;
    @SerializedName("display_options")
    public DisplayOptions displayOptions;
    @SerializedName("display_type")
    public String  displayType;
    public Matcher  matcher;

}
