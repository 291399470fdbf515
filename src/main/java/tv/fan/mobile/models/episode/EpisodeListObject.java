/*
 * View model for one season's episode screen: header and tile details, seen ids, aired, unaired
 * and combined episode lists, a more-seasons block and a backdrop path.
 */
package tv.fan.mobile.models.episode;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.utils.ResourceUtils;

public class EpisodeListObject {
    /**
     * The title is read from the untitled string resource each time an instance is built, so it
     * starts non-null.
     */
    public String title = ResourceUtils.getString(R.string.untitled);
    public boolean isClickShowMore = true;
    public boolean isShowMoreEnable = false;
    public HeaderDetails headerDetails;
    public TileDetails tileDetails;
    public ArrayList<Integer> seenId = new ArrayList<>();
    public ArrayList<NewListObject> airedList;
    public ArrayList<NewListObject> unAiredList;
    public ArrayList<NewListObject> allListData;
    public MoreSeason moreSeason;
    public String backDropPath;

    /**
     * Creates the header, the tile details and the three lists so callers can add to them right
     * away. moreSeason and backDropPath stay null.
     */
    public EpisodeListObject() {
        this.headerDetails = new HeaderDetails();
        this.tileDetails = new TileDetails();
        this.airedList = new ArrayList<>();
        this.unAiredList = new ArrayList<>();
        this.allListData = new ArrayList<>();
    }
}
