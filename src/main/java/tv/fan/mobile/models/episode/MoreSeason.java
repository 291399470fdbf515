/*
 * A page of other seasons, with id, field, type, total, status and page values and its
 * MoreSeasonData list.
 */
package tv.fan.mobile.models.episode;

import java.util.ArrayList;

public class MoreSeason {

    public String id;
    public String field;
    public String type;
    public int total;
    public int status;
    public int page;
    public ArrayList<MoreSeasonData> data;

}
