/*
 * A row for a sectioned episode list: its text fields start as empty strings and its id is -1
 * until assigned.
 */
package tv.fan.mobile.models.episode;

public class NewEpisodeList {

    /**
     * The type field defaults to 0, which equals ITEM, so a row counts as an item until it is set
     * to SECTION.
     */
    public static final int ITEM = 0;
    public static final int SECTION = 1;
    public int id = -1;
    public String mHeaderTitle = "";
    public String mHeaderTitleCount = "";
    public String mChildTitle = "";
    public String mChildOverView = "";
    public String mChildAirDate = "";
    public int type;
    public int section;
}
