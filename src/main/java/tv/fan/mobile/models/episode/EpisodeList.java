/*
 * Working state for an episode list: integer-keyed maps of season and episode lists, plus lists of
 * ids, sections, characters and new-season data. Every collection starts empty except userSeenIds,
 * which stays null until it is assigned, so readers must check it before use.
 */
package tv.fan.mobile.models.episode;

import java.util.ArrayList;
import java.util.HashMap;

public class EpisodeList {

    public ArrayList<Integer> mLoadedDataKeys = new ArrayList<>();
    public HashMap<Integer, ArrayList<SeasonEpisodeList>> mMoreSeasonList = new HashMap<>();
    public HashMap<Integer, ArrayList<MoreSeasonDetails>> mCurrentSeasonList = new HashMap<>();
    public ArrayList<Integer> mDataList = new ArrayList<>();
    public ArrayList<Integer> mEpisodeIds = new ArrayList<>();
    public ArrayList<Integer> userSeenIds;
    public ArrayList<Integer> mSectionIds = new ArrayList<>();
    public ArrayList<String> mCharList = new ArrayList<>();
    public ArrayList<SeasonNew> mNewSeasonNumber = new ArrayList<>();
    public ArrayList<NewEpisodeList> newEpisodeList = new ArrayList<>();

}
