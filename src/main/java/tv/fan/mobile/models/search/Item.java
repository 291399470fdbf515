package tv.fan.mobile.models.search;

import java.util.ArrayList;

/**
 * One search result entry; fields are filled only when the matching data model supplies them.
 */
public class Item {

    // duplicated in Fold
    public String type;
    public String next;

    // only available through original data model
    public ArrayList<IdData> airings;

    // available when details are fetched
    public String details_type;
    public Fold fold;

    // shared
    public IdData id;

    // only available through original data model
    public Game game;

    // Used internally
    public int diplayItemType = 3;

    // only available through original data model
    public String commentary;
}
