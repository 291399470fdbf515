package tv.fan.mobile.models.mylist;

import java.util.ArrayList;
import java.util.List;

import tv.fan.mobile.models.browsecontent.TileDetails;

/**
 *
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class UserList {
    /**
     * All fields are initialized, so a new UserList has empty strings and lists rather than nulls,
     * except mTileType.
     */
    public int localId;
    public String mTitle = "";
    public String mPath = "";
    public String mType = "";
    public String mParameterName = "";
    public String mCategory = "";
    public int mSlug;
    public ArrayList<TileDetails> mTileData = new ArrayList<>();
    public int mTileId;
    public String mTileType;
    /**
     * The items list starts empty, not null.
     */
    public List<ParameterizedListItem> items = new ArrayList<>();
    public boolean isChecked = false;

}
