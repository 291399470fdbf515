/*
 * Display row for one episode. Text fields start empty, originalAirDate starts null and id is -1
 * until set. By default a row is seen-enabled and is not marked as the next episode.
 */
package tv.fan.mobile.models.episode;

public class NewListObject {
    public String title = "";
    public String overView = "";
    public String originalAirDate = null;
    public String displayAirDate = "";
    public String episodeNumber;
    public String seasonNumber;
    public String seasonId;
    public String episodeName;

    public int id = -1;
    public int type;
    public int episodeDuration;
    public int itemType;

    public boolean isSeenEnable = true;
    public boolean isNextEpisode = false;
}
