/*
 * Tracks a series' last and next episodes with their air dates; the id fields start at 0 and the
 * flag starts false.
 */
package tv.fan.mobile.models.cdp;

import tv.fan.mobile.models.episode.SeasonDetailData;

public class EpisodeGuide {

    public String lastEpisodeAirDate;
    public SeasonDetailData lastEpisode;
    public int lastEpisodeId = 0;
    public String nextEpisodeAirDate;
    public SeasonDetailData nextEpisode;
    public int nextEpisodeId = 0;
    public int contentId = 0;
    public boolean isFutureEpisodeSeenEnable = false;

}
