/*
 * Builds and updates the view models for a series' season and episode screens from server season
 * data. EpisodeListData sorts one season's episodes into aired and unaired lists and marks a
 * single next episode. updateEmptyHeader, updateHeaderData, updateSeasonList, updateSeenCount and
 * updateSeenList fill header fields, season rows, seen counts and seen flags on objects the caller
 * owns. They work by mutating the passed EpisodeListObject or list, and the seen updates touch
 * only entries already built, so the list builders must run first. isValidSeason decides from the
 * first episode's air date whether a season is close enough to count.
 */
package tv.fan.mobile.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.EpisodeListAdapter;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.models.browsecontent.Images;
import tv.fan.mobile.models.browsecontent.TileData;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.episode.EpisodeListObject;
import tv.fan.mobile.models.episode.MoreSeasonData;
import tv.fan.mobile.models.episode.MoreSeasonDetails;
import tv.fan.mobile.models.episode.NewListObject;
import tv.fan.mobile.models.episode.SeasonDetailData;
import tv.fan.mobile.models.episode.SeasonNew;
import tv.fan.mobile.models.episode.SeenStatus;
import tv.fan.mobile.models.season.SeasonData;
import tv.fan.mobile.models.season.SeasonDetails;
import tv.fan.mobile.models.season.SeasonListObject;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.TextUtils;

public class EpisodeListHelper {

    /**
     * Builds the episode rows for the season at index position of moreSeason.data and stores them
     * on episodeListObject. Rows are split into airedList and unAiredList, and at most one row is
     * flagged as the next episode.
     */
    public static void EpisodeListData(ArrayList<MoreSeasonDetails> details, EpisodeListObject episodeListObject, int position) {
        String nextEpisodeDate = "";
        if (episodeListObject.tileDetails != null) {
            TileData tileData = episodeListObject.tileDetails.tileData;
            if (tileData.nextAirDate != null)
                nextEpisodeDate = tileData.nextAirDate;
        }

        // A position past the season list leaves moreSeason null, so season id, season number,
        // episode number and runtime stay unset on every row.
        MoreSeasonData moreSeason = null;
        if (episodeListObject.moreSeason.data.size() > position)
            moreSeason = episodeListObject.moreSeason.data.get(position);

        boolean isUpcomingEpisodeAvailable = false;
        // The season counts as still airing when it is unknown, has no last air date, or its last
        // air date is in the future; only then are episodes without a date put in the unaired
        // list.
        if (moreSeason == null || moreSeason.lastAirDate == null || moreSeason.lastAirDate.isEmpty() || DateHelper.isFuture("yyyy-MM-dd", moreSeason.lastAirDate)) {
            isUpcomingEpisodeAvailable = true;
        }

        // Stays true until a row is flagged as next episode, so only one row can get the flag.
        boolean isNextEpisodeAdded = true;
        ArrayList<NewListObject> airedList = new ArrayList<>();
        ArrayList<NewListObject> unAiredList = new ArrayList<>();

        int i;
        for (i = 0; i < details.size(); i++) {
            MoreSeasonDetails moreSeasonDetails = details.get(i);
            NewListObject newListObject = new NewListObject();
            SeasonDetailData detailData = moreSeasonDetails.data;
            newListObject.id = detailData.id;

            if (moreSeason != null) {
                newListObject.seasonId = moreSeason.id;
                newListObject.seasonNumber = moreSeason.seasonNumber;
                newListObject.episodeNumber = detailData.episodeNumber;
                newListObject.episodeDuration = detailData.runtime;
            }

            // The server can send the literal text "null" as a title, so it is treated like a
            // missing title.
            if (detailData.title != null && !detailData.title.equalsIgnoreCase("null")) {
                newListObject.title = ResourceUtils.getString(R.string.episode_title, detailData.episodeNumber, detailData.title);
                newListObject.episodeName = detailData.title;
            } else {
                // moreSeason is null only for a position past the season list; the season number is then unset.
                newListObject.title = ResourceUtils.getString(R.string.episode_title, detailData.episodeNumber,
                        ResourceUtils.getString(R.string.season_episode_short_without_colon, newListObject.seasonNumber, detailData.episodeNumber));
            }

            if (detailData.synopsis != null && !detailData.synopsis.equalsIgnoreCase("null")) {
                newListObject.overView = detailData.synopsis;
            } else {
                newListObject.overView = ResourceUtils.getString(R.string.no_overview);
            }

            // Undated episodes of a still-airing season get a "not available" date and cannot be
            // marked seen.
            if (isUpcomingEpisodeAvailable && (detailData.originalAirDate == null || detailData.originalAirDate.isEmpty() || detailData.originalAirDate.equalsIgnoreCase("null"))) {
                newListObject.displayAirDate = ResourceUtils.getString(R.string.not_available);
                newListObject.isSeenEnable = false;
                newListObject.originalAirDate = null;
                newListObject.itemType = EpisodeListAdapter.ITEM;
                unAiredList.add(newListObject);
            } else {
                newListObject.displayAirDate = DateHelper.getdisplayAirDate(detailData.originalAirDate);
                newListObject.originalAirDate = detailData.originalAirDate;
                newListObject.itemType = EpisodeListAdapter.ITEM;
                // The series' next air date is matched by substring, not equality. The flag is
                // only given once an unaired row already exists, and the flagged row goes to the
                // aired list.
                if (detailData.originalAirDate != null && nextEpisodeDate.contains(detailData.originalAirDate) && unAiredList.size() > 0 && isNextEpisodeAdded) {
                    newListObject.isNextEpisode = true;
                    isNextEpisodeAdded = false;
                    airedList.add(newListObject);
                } else if (detailData.originalAirDate != null && DateHelper.isFuture("yyyy-MM-dd", detailData.originalAirDate)) {
                    unAiredList.add(newListObject);
                } else {
                    airedList.add(newListObject);
                }
            }
        }

        // When no row matched the series' next air date, one unaired row is promoted instead.
        if (isNextEpisodeAdded && unAiredList.size() > 0) {
            String firstDate = null;
            boolean isFirst = true;
            ArrayList<NewListObject> nextEpisodeList = new ArrayList<>();
            // Walks the unaired rows from the end. The first dated row sets firstDate to its own
            // date, so the contains check passes for that same row. It is moved, and the break
            // keeps at most one row in nextEpisodeList.
            for (i = unAiredList.size(); i > 0; i--) {
                NewListObject nextEpisode = unAiredList.get(i - 1);
                if (nextEpisode.originalAirDate != null) {
                    if (isFirst) {
                        firstDate = nextEpisode.originalAirDate;
                        isFirst = false;
                    }

                    if (firstDate.contains(nextEpisode.originalAirDate)) {
                        nextEpisode.displayAirDate = DateHelper.getdisplayAirDate(nextEpisode.originalAirDate);
                        nextEpisode.isNextEpisode = true;
                        nextEpisodeList.add(nextEpisode);
                        unAiredList.remove(i - 1);
                        break;
                    }
                }
            }

            if (nextEpisodeList.size() > 0) {
                Collections.reverse(nextEpisodeList);
                // The promoted row goes to the head of the aired list, so it is shown before the
                // aired episodes.
                airedList.addAll(0, nextEpisodeList);
                nextEpisodeList.clear();
            }
        }

        // "Show more" is enabled whenever unaired rows remain after promotion.
        episodeListObject.isShowMoreEnable = unAiredList.size() > 0;
        episodeListObject.unAiredList = unAiredList;
        episodeListObject.airedList = airedList;
    }

    /**
     * Fills the header images from the series tile's first backdrop and first poster and inserts a
     * HEADER row at index 0 of allListData. Nothing is inserted when tileDetails is null, and any
     * exception is swallowed, leaving whatever was set before it.
     */
    public static void updateEmptyHeader(EpisodeListObject episodeListObject) {
        try {
            if (episodeListObject.tileDetails != null) {
                TileData tileData = episodeListObject.tileDetails.tileData;
                if (tileData != null && tileData.contentImages != null) {
                    Images contentImages = tileData.contentImages;
                    if (contentImages.backDropImages != null && contentImages.backDropImages.size() > 0) {
                        episodeListObject.backDropPath = Urls.BACKDROP_HOME_PAGE_IMAGE_SIZE + contentImages.backDropImages.get(0);
                        episodeListObject.headerDetails.backdropImage = episodeListObject.backDropPath;
                    }

                    if (contentImages.posterImages != null && contentImages.posterImages.size() > 0) {
                        episodeListObject.headerDetails.posterImage = Urls.POSTER_THUMB_IMAGE_SIZE + contentImages.posterImages.get(0);
                    }
                }

                // The header row is inserted even when the tile has no data or images.
                NewListObject headerListObject = new NewListObject();
                headerListObject.itemType = EpisodeListAdapter.HEADER;
                episodeListObject.allListData.add(0, headerListObject);
            }
        } catch (Exception e) {
            // Do Nothing
        }
    }

    /**
     * Only the first SeasonDetails is read, so a non-null list must not be empty, or get(0)
     * throws.
     */
    public static void updateHeaderData(ArrayList<SeasonDetails> seasonDetails, EpisodeListObject episodeListObject) {
        if (seasonDetails != null) {
            SeasonData seasonData = seasonDetails.get(0).data;

            if (seasonData != null) {
                episodeListObject.headerDetails.seasonYear = TextUtils.getSeasonYear(seasonData.firstAirDate, seasonData.lastAirDate);
                episodeListObject.headerDetails.seasonName = ResourceUtils.getString(R.string.season_only, String.valueOf(seasonData.seasonNumber));
                episodeListObject.headerDetails.seasonNumber = seasonData.seasonNumber;
                episodeListObject.headerDetails.seasonId = seasonData.id;

                // A count of 0 or less falls back to the size of the episodes list, e.g.
                // numberOfEpisodes 0 with 10 episodes gives 10.
                if (seasonData.numberOfEpisodes > 0) {
                    episodeListObject.headerDetails.episodeCount = seasonData.numberOfEpisodes;
                } else {
                    episodeListObject.headerDetails.episodeCount = seasonData.episodes.size();
                }

                // seenId must already be filled, since the seen count is just its size.
                episodeListObject.headerDetails.seenCount = episodeListObject.seenId.size();
                String poster = null;
                String backDrop = null;

                Images images = seasonData.images;
                if (images != null) {
                    if (images.posterImages != null && images.posterImages.size() > 0) {
                        poster = images.posterImages.get(0);
                    }

                    if (images.backDropImages != null && images.backDropImages.size() > 0) {
                        backDrop = images.backDropImages.get(0);
                    }
                }

                // Season images take priority; the series tile's first backdrop and poster fill
                // only the ones still missing.
                if (episodeListObject.tileDetails != null && episodeListObject.tileDetails.tileData != null) {
                    TileData tileData = episodeListObject.tileDetails.tileData;
                    Images tileDataImage = tileData.contentImages;
                    if (tileDataImage != null) {
                        if (backDrop == null && tileDataImage.backDropImages != null && tileDataImage.backDropImages.size() > 0) {
                            backDrop = tileDataImage.backDropImages.get(0);
                        }

                        if (poster == null && tileDataImage.posterImages != null && tileDataImage.posterImages.size() > 0) {
                            poster = tileDataImage.posterImages.get(0);
                        }
                    }
                }

                episodeListObject.headerDetails.posterImage = Urls.POSTER_THUMB_IMAGE_SIZE + poster;
                episodeListObject.headerDetails.backdropImage = Urls.BACKDROP_HOME_PAGE_IMAGE_SIZE + backDrop;
                episodeListObject.backDropPath = Urls.BACKDROP_HOME_PAGE_IMAGE_SIZE + backDrop;
            }
        }
    }

    /**
     * Copies seen and total counts from each SeasonNew to every SeasonListObject with the same id.
     * Entries with a seen count of 0 are skipped, so those rows keep their previous counts.
     */
    public static void updateSeenCount(ArrayList<SeasonNew> seasonNew, ArrayList<SeasonListObject> mEpisodeListObject) {
        if (seasonNew != null && mEpisodeListObject != null) {
            for (int j = 0; j < seasonNew.size(); j++) {
                SeasonNew seasonNewObject = seasonNew.get(j);
                if (seasonNewObject != null) {
                    for (int i = 0; i < mEpisodeListObject.size(); i++) {
                        SeasonListObject seasonListObject = mEpisodeListObject.get(i);
                        if (seasonListObject != null && seasonListObject.id == seasonNewObject.id && seasonNewObject.data != null && seasonNewObject.data.seen > 0) {
                            seasonListObject.seenCount = seasonNewObject.data.seen;
                            seasonListObject.totalCount = seasonNewObject.data.total;
                        }
                    }
                }
            }
        }

    }

    /**
     * Appends one row per season with data to mSeasonListObjects without clearing it, so repeated
     * calls add duplicates. Seasons with null details or data are skipped.
     */
    public static void updateSeasonList(ArrayList<SeasonDetails> seasonDetailses, ArrayList<SeasonListObject> mSeasonListObjects, TileDetails titleDetails) {
        if (seasonDetailses != null) {
            for (SeasonDetails seasonDetails : seasonDetailses) {
                SeasonListObject seasonListObject = new SeasonListObject();
                if (seasonDetails != null && seasonDetails.data != null) {
                    SeasonData data = seasonDetails.data;
                    seasonListObject.id = seasonDetails.id;
                    seasonListObject.seasonYear = TextUtils.getSeasonYear(data.firstAirDate, data.lastAirDate);
                    seasonListObject.seasonNumber = data.seasonNumber;

                    if (data.episodes != null && data.episodes.size() > 0) {
                        // totalCount is the number of episodes listed for the season, 0 when the
                        // list is null or empty.
                        seasonListObject.totalCount = data.episodes.size();
                    } else {
                        seasonListObject.totalCount = 0;
                    }

                    String poster = null;
                    Images images = data.images;
                    if (images != null) {
                        if (images.posterImages != null && images.posterImages.size() > 0) {
                            poster = images.posterImages.get(0);
                        }
                    }

                    // Falls back to the series poster; titleDetails and its tileData must be
                    // non-null whenever a season has no poster of its own.
                    if (poster == null) {
                        TileData tileData = titleDetails.tileData;
                        Images posterImage = tileData.contentImages;
                        if (posterImage != null) {
                            if (posterImage.posterImages != null && posterImage.posterImages.size() > 0) {
                                poster = posterImage.posterImages.get(0);
                            }
                        }
                    }

                    seasonListObject.posterPath = Urls.POSTER_THUMB_IMAGE_SIZE + poster;
                    mSeasonListObjects.add(seasonListObject);
                }
            }
        }
    }

    /**
     * Copies each status's seen flag onto the first aired row with the same episode id; unaired
     * rows are not changed.
     */
    public static void updateSeenList(ArrayList<SeenStatus> seenStatus, EpisodeListObject mEpisodeListObject) {
        ArrayList<Integer> seenId = new ArrayList<>();

        for (SeenStatus seenStatusObject : seenStatus) {
            if (seenStatusObject.seen) {
                seenId.add(seenStatusObject.id);
            }

            for (int i = 0; i < mEpisodeListObject.airedList.size(); i++) {
                NewListObject newListObject = mEpisodeListObject.airedList.get(i);
                if (seenStatusObject.id == newListObject.id) {
                    newListObject.isSeenEnable = seenStatusObject.seen;
                    break;
                }
            }
        }
    }

    /**
     * Checks only the first episode of the list, since the if does not loop. Returns true for an
     * empty list, for a first air date no more than 28 days ahead, and for a date that fails to
     * parse. Returns false when that date is missing, has four or fewer characters, or is further
     * out.
     */
    public static boolean isValidSeason(ArrayList<MoreSeasonDetails> listData) {
        boolean z = false;
        int i = 0;
        if (i < listData.size()) {
            MoreSeasonDetails moreSeasonDetails = listData.get(i);
            SeasonDetailData detailData = moreSeasonDetails.data;
            if (detailData.originalAirDate != null && detailData.originalAirDate.length() > 4) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", DeviceUtils.getCurrentLocale());
                Calendar eventTime = Calendar.getInstance();
                Calendar now = Calendar.getInstance();
                // Example: with the cutoff at today plus 28 days, a first episode airing in 10
                // days is valid and one airing in 30 days is not. The parsed date is at midnight,
                // while the cutoff keeps the current time of day.
                now.add(Calendar.DATE, 28);
                try {
                    eventTime.setTime(dateFormat.parse(detailData.originalAirDate));
                    if (eventTime.getTimeInMillis() <= now.getTimeInMillis()) {
                        z = true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    z = true;
                }
            }
        } else {
            z = true;
        }
        return z;
    }
}
