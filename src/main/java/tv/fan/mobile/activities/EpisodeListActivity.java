/*
 * Shows the episodes of one season of a show. It loads them through NewEpisodeListTask and fills
 * one shared EpisodeListObject that the adapter draws. onCreate reads the season list and tile
 * details that were saved in shared preferences under the content id, picks a starting season and
 * calls getServerData. Server replies come into onTaskSucceeded keyed by task id and fill the
 * object: 37 and 78 give episodes, 74 the season header, 76 and 32 the seen status. Until a season
 * with data is accepted, isLoaded stays false and adapter notifications are skipped. Row clicks
 * open the season list, episode detail or sign-in, their results return through onActivityResult,
 * and finish deletes the saved preference entries.
 */
package tv.fan.mobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;
import java.util.Collections;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.EpisodeListAdapter;
import tv.fan.mobile.helper.EpisodeListHelper;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.interfaces.IUPButtonHandler;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.episode.EpisodeListObject;
import tv.fan.mobile.models.episode.HeaderDetails;
import tv.fan.mobile.models.episode.MoreSeason;
import tv.fan.mobile.models.episode.MoreSeasonData;
import tv.fan.mobile.models.episode.MoreSeasonDetails;
import tv.fan.mobile.models.episode.NewListObject;
import tv.fan.mobile.models.episode.SeenStatus;
import tv.fan.mobile.models.season.SeasonDetails;
import tv.fan.mobile.models.up.LogicalParentInfo;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.NewEpisodeListTask;
import tv.fan.mobile.utils.ImageUtils;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.SharedPrefUtils;

/**
 * This class is for Episode listing
 */
public class EpisodeListActivity extends BaseActivity implements EpisodeListAdapter.ItemClickListener, IUPButtonHandler {

    public static final String TAG = EpisodeListActivity.class.getSimpleName();
    /**
     * Event codes the adapter passes to onItemClick as its third argument; OPEN_SEASON_LIST,
     * UPDATE_EPISODE_LIST, SIGN_IN_SEEN and OPEN_EPISODE_DETAIL each have a case there.
     */
    public static final int OPEN_SEASON_LIST = 1;

    public static final int OPEN_EPISODE_DETAIL = 2;

    public static final int START_SEEN = 3;

    public static final int SIGN_IN_SEEN = 4;
    public static final int UPDATE_EPISODE_LIST = 5;
    private RecyclerView mEpisodeList;
    private EpisodeListAdapter mEpisodeListAdapter;
    private LinearLayoutManager mEpisodeLayoutManager;
    /**
     * Set true when a valid season is accepted, when the chosen season has no episodes, or when
     * the search for a valid season runs out; while false, notify calls on the adapter are
     * skipped.
     */
    private boolean isLoaded = false;
    /**
     * Index into mMoreSeason.data after onCreate reverses that list; it is sent to
     * SeasonListActivity and replaced by the index it returns.
     */
    private int mPosition = 0;
    private NewEpisodeListTask mNewEpisodeListTask;
    /**
     * Episode id to mark as seen once sign-in (request 16) succeeds; 0 means nothing is pending.
     */
    private int mSignInId = 0;
    private MoreSeason mMoreSeason;
    private TileDetails mTileDetails;
    /**
     * Shared model that the adapter is built on: airedList, unAiredList, allListData (the rows
     * shown), seenId and headerDetails are all filled in place.
     */
    private EpisodeListObject mEpisodeListObject = new EpisodeListObject();
    /**
     * Prefix of the preference keys, for example id 12 gives "12more_season" and "12tile_details".
     */
    private int mContentId;
    private LogicalParentInfo mParentInfo = null;
    private boolean isFromDeepLinkEpisodeDetail = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_episode_list);

        setNavigationIndicator(false);
        setUPButtonHandlerListener(this);

        mEpisodeListObject = new EpisodeListObject();
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        mEpisodeList = (RecyclerView)findViewById(R.id.episode_list_activity);
        mEpisodeLayoutManager = new LinearLayoutManager(this);
        mEpisodeList.setLayoutManager(mEpisodeLayoutManager);
        mNewEpisodeListTask = new NewEpisodeListTask(this);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // The parent screen names from the extras are kept so they can be passed on to episode
            // detail and to up navigation.
            mParentInfo = new LogicalParentInfo(bundle.getString("activity_to_start", null),bundle.getString("fragment_to_start", null),bundle.getString("sound_track_data", null));
            LogUtils.d(TAG, " UP EpisodeListActivity = " + mParentInfo.getString());

            if (bundle.getBoolean("isfromdeeplink", false)) {
                isFromDeepLinkEpisodeDetail = true;
            }
            else{
                isFromDeepLinkEpisodeDetail = false;
            }
            // The "content_position" extra holds the content id used to build the preference keys,
            // not a list index.
            mContentId = bundle.getInt("content_position", 0);

            String moreSeason = SharedPrefUtils.getString(mContentId + "more_season", "");
            // A missing key yields "", which Gson turns into null, so the check below stops setup
            // and leaves an empty screen.
            mMoreSeason = mGson.fromJson(moreSeason, MoreSeason.class);
            String titleDetails = SharedPrefUtils.getString(mContentId + "tile_details", "");
            mTileDetails = mGson.fromJson(titleDetails, TileDetails.class);
            //Don't let activity further in any of these details null
            if (mMoreSeason != null && mTileDetails !=null) {

                if (mMoreSeason.data != null) {
                    // Reversed in place; every later season index, including mPosition, refers to
                    // this reversed order.
                    Collections.reverse(mMoreSeason.data);
                }
                if (mTileDetails.tileData.title != null) {
                    mEpisodeListObject.title = mTileDetails.tileData.title;
                }
                mEpisodeListObject.moreSeason = mMoreSeason;
                mEpisodeListObject.tileDetails = mTileDetails;

                // With at least one season, a season is chosen and loaded; with none, an empty
                // header is shown and nothing is requested.
                if (mMoreSeason.data != null && mMoreSeason.data.size() > 0) {
                    if(isFromDeepLinkEpisodeDetail){
                        // getSeasonPosition returns -1 for a missing, zero or unknown id, so
                        // mPosition then stays 0, the first season after the reverse.
                        int seasonId = bundle.getInt("season_id", -1);
                        int seasonPos = getSeasonPosition(seasonId);
                        if (seasonPos >= 0) {
                            mPosition = seasonPos;
                        }
                    } else {
                        //select the landing episode's season for CDP to EpisodeList flow
                        if(mTileDetails.tileData != null && mTileDetails.tileData.tvLandingEpisode != null && mTileDetails.tileData.tvLandingEpisode.season != null) {
                            int seasonPos = getSeasonPosition(mTileDetails.tileData.tvLandingEpisode.season.id);
                            if (seasonPos >= 0) {
                                mPosition = seasonPos;
                            }
                        }
                    }

                    //Get selected season data from server
                    getServerData(mPosition, 37);
                } else {
                    // Without seasons the title comes from the tile, and the adapter is attached
                    // here because getServerData never runs.
                    setTitle(mEpisodeListObject.title);
                    EpisodeListHelper.updateEmptyHeader(mEpisodeListObject);
                    setBackgroundImage(mEpisodeListObject.backDropPath);
                    mEpisodeListAdapter = new EpisodeListAdapter(mEpisodeListObject, this, this);
                    mEpisodeList.setAdapter(mEpisodeListAdapter);
                }
            }
        }
    }

    /**
     * Resets the list and requests the data of the season at the given position.
     *
     * @param position season position
     * @param taskId   task id for the episode request
     */
    private void getServerData(int position, int taskId) {
        // The lists and header are reset and a new adapter is attached, so rows from a previous
        // season are gone before new replies arrive.
        mEpisodeListObject.airedList.clear();
        mEpisodeListObject.unAiredList.clear();
        mEpisodeListObject.allListData.clear();
        mEpisodeListObject.headerDetails = new HeaderDetails();
        mEpisodeListAdapter = new EpisodeListAdapter(mEpisodeListObject, this, this);
        mEpisodeList.setAdapter(mEpisodeListAdapter);
        // An index beyond the list leaves only the reset above and sends no requests.
        if (mMoreSeason.data != null && mMoreSeason.data.size() > position) {
            MoreSeasonData moreSeasonData = mMoreSeason.data.get(position);
            mProgressBar.setVisibility(View.VISIBLE);
            // The season header is requested on its own and returns as task 74; the id string must
            // parse as an int.
            mNewEpisodeListTask.getSingleSeasonDetails(Integer.parseInt(moreSeasonData.id));
            if (moreSeasonData != null && moreSeasonData.episodes != null && !moreSeasonData.episodes.isEmpty()) {
                mNewEpisodeListTask.getEpisodeData(moreSeasonData.episodes, taskId);
            } else {
                // A season without episodes is taken as loaded right away, so no episode request
                // is made.
                isLoaded = true;
            }
            // Requests seen status for mPosition, which must already point at this season.
            refreshPage();
        }
    }

    /**
     * Returns the list position of the season with the given id, or -1 if not found.
     *
     * @param seasonId season id
     */
    private int getSeasonPosition(int seasonId) {
        // Linear search comparing each parsed id; for ids "5", "7", "9" and seasonId 7 it returns
        // 1, the first match.
        if (seasonId > 0 && mMoreSeason.data != null && mMoreSeason.data.size() > 0) {

            for (int i = 0; i < mMoreSeason.data.size(); i++) {
                if (Integer.parseInt(mMoreSeason.data.get(i).id) == seasonId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * This method will call after getting the response from server
     *
     * @param taskID taskId value
     * @param resp   server response object
     */
    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        super.onTaskSucceeded(taskID, resp);

        switch (taskID) {
            // A season that fails isValidSeason is skipped by moving to the next index and
            // requesting again. When none is left, mPosition steps back to the last index and that
            // reply is shown anyway. With 3 seasons starting at 1, an invalid 1 moves to 2; an
            // invalid 2 makes mPosition 3, which is not below 3, so it returns to 2 and season 2
            // is shown.
            case 37:
                ArrayList<MoreSeasonDetails> seasonDetailses = (ArrayList<MoreSeasonDetails>) resp;
                // check for season has data
                if (EpisodeListHelper.isValidSeason(seasonDetailses)) {
                    isLoaded = true;
                    // Update list data
                    updateListData(seasonDetailses);
                } else {
                    ++mPosition;
                    if (mEpisodeListObject.moreSeason.data.size() > mPosition) {
                        // Get next season data
                        getServerData(mPosition, 37);
                    } else {
                        isLoaded = true;
                        mPosition--;
                        // Update last season data
                        updateListData(seasonDetailses);
                    }
                }
                break;

            // Get single season details
            case 74:
                ArrayList<SeasonDetails> seasonDetail = (ArrayList<SeasonDetails>) resp;
                if (seasonDetail.size() > 0) {
                    // The header row must sit at index 0 before notifyItemChanged(0);
                    // updateListData makes the same check, so whichever reply comes first inserts
                    // it.
                    if (mEpisodeListObject.allListData.size() == 0) {
                        NewListObject headerListObject = new NewListObject();
                        headerListObject.itemType = EpisodeListAdapter.HEADER;
                        mEpisodeListObject.allListData.add(0, headerListObject);
                    }
                    EpisodeListHelper.updateHeaderData(seasonDetail, mEpisodeListObject);
                    setBackgroundImage(mEpisodeListObject.backDropPath);
                    // The title prefers the season name and falls back to the show title from the
                    // tile.
                    if (isLoaded) {
                        //do changes only if season is valid
                        mEpisodeListAdapter.notifyItemChanged(0);
                        String title = mEpisodeListObject.headerDetails.seasonName;
                        if (title != null) {
                            setTitle(title);
                        } else {
                            setTitle(mEpisodeListObject.title);
                        }
                    }
                }
                // The spinner is hidden on this reply even when it carries no season details.
                mProgressBar.setVisibility(View.GONE);
                break;
            case 76:
                // Update seen status
                ArrayList<SeenStatus> seenStatus = (ArrayList<SeenStatus>) resp;
                EpisodeListHelper.updateSeenList(seenStatus, mEpisodeListObject);
                if (isLoaded) {
                    //do changes only if season is valid
                    mEpisodeListAdapter.notifyDataSetChanged();
                }
                break;
            case 34:
                // Tasks 34 and 45 reload seen status and mark the result OK so the calling screen
                // knows to refresh.
                refreshPage();
                setResult(Activity.RESULT_OK);
                mProgressBar.setVisibility(View.GONE);
                break;
            case 78:
                // Task 78 comes from a season picked in the season list; its reply is shown
                // without the validity check and skipping of task 37.
                ArrayList<MoreSeasonDetails> fullSeasons = (ArrayList<MoreSeasonDetails>) resp;
                updateListData(fullSeasons);
                break;

            case 32:
                // The returned ids replace seenId completely, then the header counts are
                // recomputed from them.
                ArrayList<Integer> data = (ArrayList<Integer>) resp;
                mEpisodeListObject.seenId.clear();
                mEpisodeListObject.seenId.addAll(data);
                updateSeenTitle();
                if (isLoaded) {
                    //do changes only if season is valid
                    mEpisodeListAdapter.notifyDataSetChanged();
                }
                break;
            case 45:
                refreshPage();
                setResult(Activity.RESULT_OK);
                mProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * @param seasonDetailses server response.
     */
    private void updateListData(ArrayList<MoreSeasonDetails> seasonDetailses) {
        // The reply is reversed in place before EpisodeListHelper splits it into aired and unaired
        // lists for mPosition.
        Collections.reverse(seasonDetailses);
        EpisodeListHelper.EpisodeListData(seasonDetailses, mEpisodeListObject, mPosition);
        //Updating header details in list array
        if (mEpisodeListObject.allListData.size() == 0) {
            NewListObject headerListObject = new NewListObject();
            headerListObject.itemType = EpisodeListAdapter.HEADER;
            mEpisodeListObject.allListData.add(0, headerListObject);
        }
        //Adding Show more header in list
        if (mEpisodeListObject.isShowMoreEnable) {
            NewListObject moreListObject = new NewListObject();
            moreListObject.itemType = EpisodeListAdapter.SHOW_MORE;
            mEpisodeListObject.allListData.add(1, moreListObject);
        }
        mEpisodeListObject.allListData.addAll(mEpisodeListObject.airedList);
        if (isLoaded) {
            mEpisodeListAdapter.notifyDataSetChanged();
        }
        mProgressBar.setVisibility(View.GONE);
        String title = mEpisodeListObject.headerDetails.seasonName;
        if (title != null) {
            setTitle(title);
        } else {
            setTitle(mEpisodeListObject.title);
        }
    }

    /**
     * Refresh the episode list page
     */
    private void refreshPage() {

        // When signed in, seen status is fetched for the current season; otherwise seenId is
        // cleared so the header shows zero seen.
        if (AuthenticationTask.isSignIn(this)) {
            if (mMoreSeason.data.size() > mPosition) {
                //Get seen status
                mNewEpisodeListTask.getSeenStatusOld(mMoreSeason.data.get(mPosition));
            }
        } else {
            mEpisodeListObject.seenId.clear();
            updateSeenTitle();
        }
        if (isLoaded) {
            //do changes only if season is valid
            mEpisodeListAdapter.notifyDataSetChanged();
        }
    }

    private void updateSeenTitle() {

        // Both branches set episodeCount from the season's numberOfEpisodes, and seenCount is the
        // size of seenId, for example 4 of 10. Only the header row, index 0, is redrawn.
        if (mEpisodeListObject.moreSeason != null && mEpisodeListObject.moreSeason.data.size() > mPosition) {
            // Update seen count
            int totalEpisode = mEpisodeListObject.moreSeason.data.get(mPosition).numberOfEpisodes;
            if (mEpisodeListObject.seenId.size() > 0) {
                mEpisodeListObject.headerDetails.episodeCount = totalEpisode;
                mEpisodeListObject.headerDetails.seenCount = mEpisodeListObject.seenId.size();
                if (isLoaded) {
                    //do changes only if season is valid
                    mEpisodeListAdapter.notifyItemChanged(0);
                }
            } else {
                mEpisodeListObject.headerDetails.episodeCount = totalEpisode;
                mEpisodeListObject.headerDetails.seenCount = 0;
                //do changes only if season is valid
                if (isLoaded) {
                    mEpisodeListAdapter.notifyItemChanged(0);
                }
            }
        }
    }

    @Override
    public void onTaskFailed(int taskID, Object error) {
        // A failure only hides the spinner; isLoaded and the lists are left as they were and
        // nothing is retried.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Click handler for list item events
     *
     * @param value    boolean Value
     * @param position position
     */
    @Override
    public void onItemClick(boolean value, int position, int event) {
        switch (event) {
            case OPEN_SEASON_LIST:
                startSeasonListActivity();
                MixPanel.getsInstance().trackEpisodeGuideEvents("Season Select", mEpisodeListObject,
                        null);
                break;
            case UPDATE_EPISODE_LIST:
                // With value false the rows become header, unaired, show-more, aired, and the
                // unaired range from 1 is reported as inserted. With true they become header,
                // show-more, aired, and that range is reported as removed.
                mEpisodeListObject.isClickShowMore = value;
                mEpisodeListObject.allListData.clear();
                NewListObject headerListObject = new NewListObject();
                headerListObject.itemType = EpisodeListAdapter.HEADER;
                mEpisodeListObject.allListData.add(0, headerListObject);
                if (!value) {
                    mEpisodeListObject.allListData.addAll(mEpisodeListObject.unAiredList);
                    if (mEpisodeListObject.isShowMoreEnable) {
                        NewListObject moreListObject = new NewListObject();
                        moreListObject.itemType = EpisodeListAdapter.SHOW_MORE;
                        mEpisodeListObject.allListData.add(moreListObject);
                    }
                    mEpisodeListObject.allListData.addAll(mEpisodeListObject.airedList);
                    if (isLoaded) {
                        // update list
                        mEpisodeListAdapter.notifyItemRangeInserted(1, mEpisodeListObject.unAiredList.size());
                    }
                    //Track mix panel events for show unaired list
                    MixPanel.getsInstance().trackEpisodeGuideEvents("Future Episodes Details",
                            mEpisodeListObject, "Show");
                } else {
                    if (mEpisodeListObject.isShowMoreEnable) {
                        NewListObject moreListObject = new NewListObject();
                        moreListObject.itemType = EpisodeListAdapter.SHOW_MORE;
                        mEpisodeListObject.allListData.add(1, moreListObject);
                    }
                    mEpisodeListObject.allListData.addAll(mEpisodeListObject.airedList);
                    if (isLoaded) {
                        // update list
                        mEpisodeListAdapter.notifyItemRangeRemoved(1, mEpisodeListObject.unAiredList.size());
                    }
                    //Track mix panel events for hide unaired list
                    MixPanel.getsInstance().trackEpisodeGuideEvents("Future Episodes Details",
                            mEpisodeListObject, "Hide");
                }
                break;
            case SIGN_IN_SEEN:
                // For this event, position carries an episode id rather than a row, which is why
                // onActivityResult looks up its run time by id.
                mSignInId = position;
                mStartActivity = new Intent(this, SignInActivity.class);
                mStartActivity.putExtra("set_background_bitmap", true);
                mStartActivity.putExtra("Trigger", "Mark Seen");
                startActivityForResult(mStartActivity, 16);
                break;
            case OPEN_EPISODE_DETAIL:
                // Here position is a row index into allListData; the episode id goes into the
                // extra "episodeTitle details", and its result returns as request 12.
                NewListObject newListObject = mEpisodeListObject.allListData.get(position);
                Bundle season = new Bundle();
                season.putInt("episodeTitle details", newListObject.id);
                season.putString("date", newListObject.originalAirDate);
                season.putString("tile_details", mGson.toJson(mTileDetails, TileDetails.class));
                mStartActivity = new Intent(this, EpisodeDetailActivity.class);
                mStartActivity.putExtras(season);
                mStartActivity.putExtra("set_background_bitmap", true);
                if(mParentInfo != null){
                    mStartActivity.putExtra("activity_to_start", mParentInfo.getActivityName());
                    mStartActivity.putExtra("fragment_to_start", mParentInfo.getFragment());
                    mStartActivity.putExtra("sound_track_data", mParentInfo.getExtraData());
                }
                startActivityForResult(mStartActivity, 12);
                MixPanel.getsInstance().trackEpisodeList(newListObject, getEpisodePositionInList(position));
                break;
        }
    }

    /**
     * Click handler for seen button click
     *
     * @param value    boolean Value
     * @param position position
     */
    @Override
    public void onSeenClick(boolean value, int position) {
        // The request is sent and the header recounted from seenId as it stands now; the result is
        // set OK at once so the caller refreshes.
        NewListObject seen = mEpisodeListObject.allListData.get(position);
        mProgressBar.setVisibility(View.VISIBLE);
        mNewEpisodeListTask.addSeenStatus(seen.id, value, seen.episodeDuration);
        //Update season title
        updateSeenTitle();
        int episodePositionInList = getEpisodePositionInList(position);
        //Track mix panel events for mark episode as seen/unseen
        MixPanel.getsInstance().trackEpisodeListSeenEvents(seen, value, episodePositionInList);
        //Inform caller to refresh
        setResult(Activity.RESULT_OK);
    }

    /**
     * Converts an adapter position into the episode's position, skipping header and show-more rows.
     *
     * @param position adapter position
     * @return episode position in the list
     */
    private int getEpisodePositionInList(int position) {

        // Turns a row index into a zero-based episode index by skipping the header and show-more
        // rows. With show-more enabled and 3 unaired rows shown, rows are header 0, unaired 1 to
        // 3, show-more 4, then aired. Row 2 gives 1 and row 5 gives 3.
        int episodePositionInList = 0;
        //Show more item enable
        if (mEpisodeListObject.isShowMoreEnable) {
            //Show unAired list on screen
            if (mEpisodeListObject.isClickShowMore) {
                // When isClickShowMore is true the unaired rows are absent, so the header and the
                // show-more row at 1 come before every episode.
                episodePositionInList = position - 2;
            }
            // UnAired list not display
            else {
                if (position > mEpisodeListObject.unAiredList.size()) {
                    episodePositionInList = position - 2;
                } else {
                    episodePositionInList = position - 1;
                }
            }

        } else {
            episodePositionInList = position - 1;
        }
        return episodePositionInList;
    }

    /**
     * Start new season list activity
     */
    public void startSeasonListActivity() {
        Bundle bundle = new Bundle();
        // The content id and current season index go to SeasonListActivity; its result, request
        // 24, returns the chosen index under "content_position".
        bundle.putInt("content_position", mContentId);
        bundle.putInt("item_position", mPosition);
        Intent mStartActivity = new Intent(this, SeasonListActivity.class);
        mStartActivity.putExtra("set_background_bitmap", true);
        mStartActivity.putExtras(bundle);
        startActivityForResult(mStartActivity, 24);

    }

    private void setBackgroundImage(String backDropPath) {
        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {

            @Override
            public void onResponse(Bitmap bitmap) {

                // Blurring is skipped once the activity is no longer visible, so no hidden screen
                // gets its background set.
                if (bitmap != null && mIsActivityVisible) {
                    ImageUtils.getInstance().blurBitmap(bitmap, 25f, new ImageUtils.BlurListener() {
                        @Override
                        public void onComplete(Bitmap blurredImage) {
                            Drawable drawable = new BitmapDrawable(getResources(), blurredImage);
                            findViewById(android.R.id.content)
                                    .getRootView()
                                    .setBackground(drawable);
                        }
                    });
                }
            }
        };
        // Image errors are ignored, so the background stays unchanged.
        Response.ErrorListener listener1 = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        // The request sizes the image to the content view; before layout that size can be 0, which
        // Volley treats as no limit.
        ImageRequest imageRequest = new ImageRequest(backDropPath, listener,
                findViewById(android.R.id.content).getWidth(), findViewById(android.R.id.content).getHeight(),
                Bitmap.Config.ARGB_8888, listener1);

        VolleyHelper.getInstance().getRequestQueue().add(imageRequest);

    }

    /**
     * Handles results from the season list, sign in and episode detail screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A different season index reloads with task 78. "setting_change" defaults to true, so the
        // caller is told to refresh unless the extra says false.
        if (requestCode == 24 && resultCode == RESULT_OK) {
            if (mPosition != data.getIntExtra("content_position", 0)) {
                mPosition = data.getIntExtra("content_position", 0);
                getServerData(mPosition, 78);
            }
            if (data.getBooleanExtra("setting_change", true)) {
                setResult(Activity.RESULT_OK);
            }
            refreshPage();
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            refreshPage();
            setResult(Activity.RESULT_OK);
        } else if (requestCode == 16 && resultCode == RESULT_OK) {
            // The pending episode is marked seen with its run time from allListData, or -1 when
            // that id is not listed.
            if (mSignInId != 0) {
                mProgressBar.setVisibility(View.VISIBLE);
                mNewEpisodeListTask.addSeenStatus(mSignInId, true, getEpisodeRunTime(mSignInId));
            }
            setResult(Activity.RESULT_OK);
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            refreshPage();
            setResult(Activity.RESULT_OK);
        } else if (requestCode == 19 && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void finish() {
        // Removing the saved entries means they last only while this screen is open; they must be
        // saved again before it is started again.
        super.finish();
        //remove saved data from shared preference
        SharedPrefUtils.remove(mContentId + "more_season");
        SharedPrefUtils.remove(mContentId + "tile_details");
    }

    @Override
    public void onUpClicked() {
        //If called by deeplink then UpNavigation will act like native support
        if (isFromDeepLinkEpisodeDetail) {

            // A deep-link launch has no content page beneath it, so one is started with the tile
            // JSON and the parent info before this screen closes.
            Intent upIntent = new Intent(this, CDPActivity.class);

            String tileDataString = mGson.toJson(mTileDetails, TileDetails.class);
            upIntent.putExtra("bundleTileData", tileDataString);
            if(mParentInfo != null){
                upIntent.putExtra("activity_to_start", mParentInfo.getActivityName());
                upIntent.putExtra("fragment_to_start", mParentInfo.getFragment());
                upIntent.putExtra("sound_track_data", mParentInfo.getExtraData());
            }
            startActivity(upIntent);
            finish();
        } else {
            //close the activity
            finish();
        }
    }

    /**
     * Exposes isLoaded so other code can tell whether a season's episode data has been accepted.
     */
    public boolean isValidSeasonLoaded() {
        return isLoaded;
    }

    /**
     * This method returns episode run time based on episode id
     *
     * @param episodeId
     * @return returns episode run time
     */
    private int getEpisodeRunTime(int episodeId) {
        // Linear search by id over every row in allListData; returns the first match's duration,
        // or -1 when no row has that id.
        for (int i = 0; i < mEpisodeListObject.allListData.size(); i++) {
            if (mEpisodeListObject.allListData.get(i).id == episodeId) {
                return mEpisodeListObject.allListData.get(i).episodeDuration;
            }
        }
        return -1;
    }
}
