/*
 * Shows a paged TV listing for one category in a RecyclerView, grouping airing events under
 * time-slot header rows. The category arrives as JSON in the launching intent. loadDataFromServer
 * picks a TVListingTask call by the category type, and results come back through onTaskSucceeded,
 * where a first page replaces the list and later pages are appended. A trailing row of type 4
 * marks that more pages exist, and scrolling to the bottom while it is present requests the next
 * page, guarded by the loading flag. Receivers and the my-list callback only set flags, which
 * onResume reads to reload or rebuild the list.
 */
package tv.fan.mobile.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.TVListingCategoryDataAdapter;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.interfaces.MyListContentsUpdateListener;
import tv.fan.mobile.models.browsecontent.TileData;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.discover.ForYouNext;
import tv.fan.mobile.models.episode.MoreSeason;
import tv.fan.mobile.models.ontv.OnTvEvents;
import tv.fan.mobile.models.ontv.TVListing.BrowseTVListingCategoryData;
import tv.fan.mobile.models.ontv.TVListing.TVListingCategoryInfo;
import tv.fan.mobile.models.ontv.TVListing.TVListingData;
import tv.fan.mobile.models.ontv.TVListing.TVListingErrorData;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.MyListPageTask;
import tv.fan.mobile.servercommunication.tasks.TVListingTask;
import tv.fan.mobile.servercommunication.tasks.TileDetailPageTask;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.JsonArrayRequestHelper;
import tv.fan.mobile.utils.LiveTVUtil;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.MyListContentsUpdateReceiver;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.TileDataGsonUtil;
import tv.fan.mobile.views.RecyclerItemClickListener;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * Implements the swipe-to-refresh and my-list-change callbacks, and overrides onTaskSucceeded and
 * onTaskFailed, which receive the results of the task requests started here.
 */
public class TVListingCategoryDataActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MyListContentsUpdateListener {
    private static final String TAG = "TVListingCategoryDataActivity";
    private RecyclerView mListView;
    private LinearLayoutManager mLayoutManager;
    private TVListingTask mTVListingTask;
    private BrowseTVListingCategoryData mCategoryData;
    private TVListingCategoryDataAdapter mAdapter;
    /**
     * Set by onMyListContentsUpdated and consumed and cleared in onResume.
     */
    private boolean refreshWatchListData = false;
    /**
     * Public id captured at creation and again in onPause; onResume finishes the screen when the
     * current id differs from it.
     */
    private String publicId;
    private TileDetailPageTask mTileDetailPageTask;
    private TypefacedTextView mNoDataFound;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by RefreshReceiver when the channel lineup or time zone changes; onResume reloads the
     * first page and clears it.
     */
    private boolean isAutoRefresh = false;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    /**
     * True while a next-page request may be started; see the latch comment in onScrolled.
     */
    private boolean loading = true;
    private MyListContentsUpdateReceiver myReceiver = null;
    private RefreshReceiver refreshReceiver = null;
    private Context context;
    private TypefacedTextView bucketName;
    /**
     * Last first-visible position seen in onScrolled, used to restore the scroll position after
     * the adapter is rebuilt.
     */
    private int firstVisibleItemPosition = 0;
    private TVListingCategoryInfo tvListingCategoryInfo;
    /**
     * Start of the listing window, fixed by fetchFirstPageData and reused for every following page
     * so all pages cover the same window.
     */
    private long startTimeForCurrentWindow;
    /**
     * Page counter within the window: reset to 1 for the first page, incremented before each
     * next-page request and decremented again by onTaskFailed.
     */
    private int pageNumForCurrentWindow;
    private long countForCurrentWindow = 0;
    /**
     * Total reported by the latest response; isLastPage compares it with pageNumForCurrentWindow
     * times the page size of 100.
     */
    private long totalCountForCurrentWindow = 0;
    /**
     * Cursor returned by the recommended feed, passed back on the next request; reset to null for
     * a first page.
     */
    private ForYouNext recommendedNext;
    private RelativeLayout bucketNameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_listing_recycler_view);
        setNavigationIndicator(false);
        context = this;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The category description is read from the "sound_track_data" extra as JSON; the detail
        // screens opened from here receive the same key back. If it parses to null, no views,
        // receivers or requests are set up.
        String bundleTileData = bundle.getString("sound_track_data", "");
        tvListingCategoryInfo = mGson.fromJson(bundleTileData, TVListingCategoryInfo.class);
        if (tvListingCategoryInfo != null) {
            setTitle(ResourceUtils.getStringFromCDN(tvListingCategoryInfo.title, "TVListing"));
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            // The progress bar stays visible until a page result or a failure arrives.
            showProgressbar();
            swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(this);
            mListView = findViewById(R.id.activity_recycler_view);
            bucketName = findViewById(R.id.time_slot);
            bucketNameLayout = findViewById(R.id.time_slot_layout);
            mNoDataFound = findViewById(R.id.no_data_found);
            mTVListingTask = new TVListingTask(this);
            mTileDetailPageTask = new TileDetailPageTask(this);
            publicId = AuthenticationTask.getPublicId();
            mCategoryData = new BrowseTVListingCategoryData();
            // An empty list is set before the first response so the adapter and scroll listener
            // have a non-null list to read.
            mCategoryData.tvListingsData = new ArrayList<>();

            mLayoutManager = new LinearLayoutManager(this);

            mAdapter = new TVListingCategoryDataAdapter(mCategoryData, this);
            mListView.setLayoutManager(mLayoutManager);
            mListView.setAdapter(mAdapter);
            mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Tracked here so onResume and onConfigurationChanged can scroll back to it.
                    firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                    try {
                        // Shows the slot name of the top row in the sticky header; a position of
                        // -1 or beyond the list throws and is swallowed.
                        bucketName.setText(mCategoryData.tvListingsData.get(firstVisibleItemPosition).slotName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Paging only runs while the last row is the type-4 loading row, which is
                    // appended only when more pages exist.
                    if (mCategoryData != null && mCategoryData.tvListingsData != null && mCategoryData.tvListingsData.size() > 0 &&
                            mCategoryData.tvListingsData.get(mCategoryData.tvListingsData.size() - 1).type == 4) {
                        if (dy > 0) //check for scroll down
                        {
                            visibleItemCount = mLayoutManager.getChildCount();
                            totalItemCount = mLayoutManager.getItemCount();
                            pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                            // loading acts as a one-shot latch. It is cleared before the request
                            // so further scroll events don't fire duplicate page fetches, and it
                            // is set again in onNextPageTVListingCategoryDataReceived, or in
                            // onTaskFailed when the next-page request fails.
                            if (loading) {
                                // True once the last row is on screen, e.g. 5 visible rows
                                // starting at position 16 of 21 gives 21 >= 21 and fetches the
                                // next page.
                                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                    loading = false;
                                    fetchNextPageData();
                                }
                            }
                        }
                    }
                }
            });
            mListView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Routes by the program's link type: films with a positive id go through a
                        // details request, series episodes go through startEpisodeCDP, and
                        // everything else opens the generic detail screen built from the event
                        // alone.
                        TVListingData itemData = mAdapter.getItemAtPosition(position);
                        boolean sendMixPanelEvent = true;
                        // Rows without these nested fields throw here and the tap is ignored by
                        // the catch below.
                        if("films".equals(itemData.onTvEvents.program.fhLink.fhType) && itemData.onTvEvents.program.fhLink.fhId > 0) {
                            getCDPDetails(itemData.onTvEvents.program.fhLink.fhType, itemData.onTvEvents.program.fhLink.fhId);
                        } else if("tv/series".equals(itemData.onTvEvents.program.fhLink.fhType) &&
                                itemData.onTvEvents.program.fhLink.fhId > 0) {
                            if (itemData.onTvEvents.program.onEpisodeInfo != null && itemData.onTvEvents.program.onEpisodeInfo.fhLink != null && itemData.onTvEvents.program.onEpisodeInfo.fhLink.fhId > 0) {
                                // startEpisodeCDP sends its own analytics event with the season id
                                // once the series data arrives, so it is not sent again here.
                                sendMixPanelEvent = false;
                                startEpisodeCDP(itemData.onTvEvents.program.fhLink.fhId,
                                        itemData.onTvEvents.program.onEpisodeInfo.fhLink.fhId, itemData);
                            } else {
                                getCDPDetails(itemData.onTvEvents.program.fhLink.fhType, itemData.onTvEvents.program.fhLink.fhId);
                            }
                        } else {
                            startGenericCDP(itemData);
                        }
                        if(sendMixPanelEvent) {
                            MixPanel.getsInstance().trackTVListingTimelineEvent("Item Select", tvListingCategoryInfo.type, ResourceUtils.getStringFromCDN(tvListingCategoryInfo.title, "TVListing"),
                                    itemData, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));
            // Listen for my list changes and for channel lineup / time zone changes
            try {
                // These receivers are unregistered in onDestroy, which checks for null because
                // they are only created when the category info parsed.
                myReceiver = new MyListContentsUpdateReceiver(this);
                registerReceiver(myReceiver,
                        new IntentFilter("tv.fan.mobile.custom.intent.action.MY_LIST_CONTENTS_MODIFIED"));

                IntentFilter intentFilter = new IntentFilter("tv.fan.mobile.custom.intent.action.tv_listing_CHANNEL_LINEUP_CHANGED");
                intentFilter.addAction("tv.fan.mobile.custom.intent.action.tv_listing_TIME_ZONE_CHANGED");
                refreshReceiver = new RefreshReceiver();
                registerReceiver(refreshReceiver, intentFilter);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            // The first request is sent only after the adapter, listeners and receivers are in
            // place.
            fetchFirstPageData();
        }
    }

    @Override
    public void onRefresh() {
        // The layout may already show its spinner when the user pulled; a programmatic call sets
        // it so the spinner shows either way.
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        // Restarts from page 1 of a fresh window; the spinner is stopped in
        // onTVListingCategoryDataReceived or onTaskFailed.
        fetchFirstPageData();
        Intent i = new Intent();
        i.setAction("tv.fan.mobile.custom.intent.action.USER_REFRESH");
        // Lets other screens listening for USER_REFRESH know the user asked for a reload.
        sendBroadcast(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AuthenticationTask.isSignIn(this)) {
            finish();
        }

        try {
            if (!publicId.equals(AuthenticationTask.getPublicId())) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An auto refresh takes precedence over a watch-list refresh, and both flags are cleared
        // at the end regardless of which branch ran.
        if (isAutoRefresh) {
            // channel lineup or time zone changed, reload the list
            showProgressbar();
            fetchFirstPageData();
        } else if (refreshWatchListData) {
            // Only the watch-list screen refetches, since its contents changed; other screens
            // rebuild the adapter over the same data so list-dependent row state is redrawn, then
            // restore the scroll position.
            if ("Watch List".equalsIgnoreCase(tvListingCategoryInfo.title)) {
                showProgressbar();
                fetchFirstPageData();
            } else {
                try {
                    mAdapter = new TVListingCategoryDataAdapter(mCategoryData, this);
                    mListView.setAdapter(mAdapter);
                    mListView.scrollToPosition(firstVisibleItemPosition);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        isAutoRefresh = false;
        refreshWatchListData = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the id at pause time so onResume can detect a different signed-in account when
        // the screen returns.
        publicId = AuthenticationTask.getPublicId();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Checks the orientation of the screen
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                    newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // A new adapter over the same data is attached so rows are laid out again for the
                // new configuration, then the last tracked top position is restored.
                mAdapter = new TVListingCategoryDataAdapter(mCategoryData, this);
                mListView.setAdapter(mAdapter);
                mListView.scrollToPosition(firstVisibleItemPosition);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister receivers
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        super.onTaskSucceeded(taskID, resp);
        switch (taskID) {
            // Task ID 3 is the details request sent by getCDPDetails; IDs 91 through 98 carry
            // listing pages from the TVListingTask calls.
            case 45:
                finish();
                break;
            case 3:
                startCDP((ArrayList<TileDetails>) resp);
                break;
            case 91:
            case 93:
            case 94:
            case 95:
            case 98:
                BrowseTVListingCategoryData browseTVListingCategoryData = (BrowseTVListingCategoryData) resp;
                // extraData is cast to boolean and decides between replacing the list with a first
                // page and appending a next page.
                boolean isFirstPage = (boolean) browseTVListingCategoryData.extraData;
                if (isFirstPage) {
                    onTVListingCategoryDataReceived(browseTVListingCategoryData);
                } else {
                    onNextPageTVListingCategoryDataReceived(browseTVListingCategoryData);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskFailed(int tId, Object resp) {
        hideProgressBar();
        if (resp instanceof TVListingErrorData
                && Boolean.FALSE.equals(((TVListingErrorData) resp).extraData)) {
            // The next-page request did not complete, so the same page can be asked for again.
            pageNumForCurrentWindow--;
            loading = true;
        }
        // Stops a pull-to-refresh spinner whether the failing request was a first or next page.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onMyListContentsUpdated(int pairID) {
        // Only a change to the watch list matters; other list ids are ignored.
        if (MyListPageTask.getWatchListId() == pairID) {
            // Watch list changed, refresh on resume
            refreshWatchListData = true;
        }
    }

    private void fetchFirstPageData() {
        // Each first-page load re-anchors the window at the current slot, so a refresh moves the
        // window forward in time.
        startTimeForCurrentWindow = DateHelper.getTVListingCurrentSlotTime();
        pageNumForCurrentWindow = 1;
        recommendedNext = null;
        loadDataFromServer(startTimeForCurrentWindow, pageNumForCurrentWindow, true);
    }

    private void fetchNextPageData() {
        // Incremented before the request; onTaskFailed undoes it for a failed next-page request so
        // the same page is asked for again.
        pageNumForCurrentWindow++;
        loadDataFromServer(startTimeForCurrentWindow, pageNumForCurrentWindow, false);
    }

    private void loadDataFromServer(long startTime, int pageNum, boolean isFirstPage) {
        // Sends one request chosen by the category type; the last boolean arguments carry the
        // first-page flag that returns in extraData. A type matching no branch, or a recommended
        // category that is not an on-now or for-you tile, sends nothing.
        if ("user_list".equalsIgnoreCase(tvListingCategoryInfo.type)) {
            int userListId;
            if (tvListingCategoryInfo.list_id != null && tvListingCategoryInfo.list_id > 0) {
                userListId = tvListingCategoryInfo.list_id.intValue();
            } else {
                // A missing or non-positive list_id falls back to the watch list.
                userListId = MyListPageTask.getWatchListId();
            }
            mTVListingTask.getUserListContents(tvListingCategoryInfo.content_type, userListId,
                    startTime, 1209600,
                    0, 100, pageNum, isFirstPage, true);
        } else if ("collection".equalsIgnoreCase(tvListingCategoryInfo.type)) {
            mTVListingTask.getCollectionContents(tvListingCategoryInfo.collection_id,
                    startTime, 1209600, 0,
                    100, pageNum, isFirstPage, true);
        } else if ("category".equalsIgnoreCase(tvListingCategoryInfo.type)) {
            if(LiveTVUtil.isItOnNowOrForYouTvListingTile(tvListingCategoryInfo.browseType, tvListingCategoryInfo.classifiers)) {
                // On-now and for-you category tiles request a window of 1800 instead of the
                // 1209600 used elsewhere; both ask for pages of 100.
                mTVListingTask.getBrowseCategoryContents(tvListingCategoryInfo.browseType, startTime,
                        1800, 0, 100, pageNum,
                        tvListingCategoryInfo.classifiers, isFirstPage, true);
            } else {
                mTVListingTask.getBrowseCategoryContents(tvListingCategoryInfo.browseType, startTime,
                        1209600, 0, 100, pageNum,
                        tvListingCategoryInfo.classifiers, isFirstPage, true);
            }
        } else if ("genre".equalsIgnoreCase(tvListingCategoryInfo.type)) {
            mTVListingTask.getTMSGenreContents(startTime, 1209600,
                    0, 100, pageNum, tvListingCategoryInfo.classifiers, isFirstPage, true);
        } else if ("recommended".equalsIgnoreCase(tvListingCategoryInfo.type) &&
                LiveTVUtil.isItOnNowOrForYouTvListingTile(tvListingCategoryInfo.browseType, tvListingCategoryInfo.classifiers)) {
            // The recommended feed pages by the recommendedNext cursor with a size of 50 instead
            // of page numbers.
            mTVListingTask.getForYouData(startTime, 86400, tvListingCategoryInfo.browseType,
                    50, recommendedNext, isFirstPage, true);
        }
    }

    private void onTVListingCategoryDataReceived(BrowseTVListingCategoryData browseTVListingCategoryData) {
        // Starts from an empty list so a null response still shows the no-data state below.
        mCategoryData = new BrowseTVListingCategoryData();
        mCategoryData.tvListingsData = new ArrayList<>();

        if (browseTVListingCategoryData != null) {
            // The response object itself becomes the adapter's data, with its listing list
            // replaced by the grouped rows.
            mCategoryData = browseTVListingCategoryData;
            ArrayList<TVListingData> tvListingsData = getSortedAndFilteredTVListingData(browseTVListingCategoryData);
            mCategoryData.tvListingsData = tvListingsData;
        }

        if (mCategoryData.tvListingsData.size() > 0) {
            // Counts raw events in the response, before finished events are dropped and duplicates
            // merged.
            countForCurrentWindow = browseTVListingCategoryData.onTvEvents.size();
            totalCountForCurrentWindow = browseTVListingCategoryData.total;

            // The watch list is recognised by its title and pages by response size instead of by
            // the reported total.
            if ("Watch List".equalsIgnoreCase(tvListingCategoryInfo.title)) {
                if (!isWatchListLastPage(browseTVListingCategoryData.onTvEvents.size())) {
                    // Appending the type-4 row is what enables paging in onScrolled; without it no
                    // next page is requested.
                    mCategoryData.tvListingsData.add(new TVListingData(4));
                }
            } else if ("recommended".equalsIgnoreCase(tvListingCategoryInfo.type) &&
                    LiveTVUtil.isItOnNowOrForYouTvListingTile(tvListingCategoryInfo.browseType, tvListingCategoryInfo.classifiers)) {
                recommendedNext = browseTVListingCategoryData.forYouNext;
                if (!isForYouLastPage(browseTVListingCategoryData.forYouNext)) {
                    mCategoryData.tvListingsData.add(new TVListingData(4));
                }
            } else if (!isLastPage()) {
                mCategoryData.tvListingsData.add(new TVListingData(4));
            }
            mNoDataFound.setVisibility(View.GONE);
            bucketNameLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            bucketNameLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mNoDataFound.setVisibility(View.VISIBLE);
        }
        // The adapter must be handed the new object because mCategoryData was replaced rather than
        // changed in place.
        mAdapter.refreshData(mCategoryData);
        mProgressBar.setVisibility(View.GONE);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void onNextPageTVListingCategoryDataReceived(BrowseTVListingCategoryData browseTVListingCategoryData) {
        try {
            // A page arriving when the list no longer ends with the loading row, e.g. after a
            // first-page reload, is dropped.
            if (mCategoryData != null && mCategoryData.tvListingsData != null && mCategoryData.tvListingsData.size() > 0 &&
                    mCategoryData.tvListingsData.get(mCategoryData.tvListingsData.size() - 1).type == 4) {
                ArrayList<TVListingData> tvListingsData = new ArrayList<>();
                if (browseTVListingCategoryData != null) {
                    tvListingsData = getSortedAndFilteredTVListingData(browseTVListingCategoryData);
                }
                // The loading row is removed before the new rows are appended so it does not end
                // up in the middle; it is added again below only if more pages exist.
                mCategoryData.tvListingsData.remove(mCategoryData.tvListingsData.size() - 1);
                // notify removed loading item
                mAdapter.notifyItemRemoved(mCategoryData.tvListingsData.size());
                if (tvListingsData.size() > 0) {
                    countForCurrentWindow = countForCurrentWindow + browseTVListingCategoryData.onTvEvents.size();
                    totalCountForCurrentWindow = browseTVListingCategoryData.total;

                    // A page that continues the slot showing last would start with a second header
                    // for that slot, so its leading header is dropped.
                    if (doesCurrentAndPreviousPageDataHasSameTimeSlot(tvListingsData)) {
                        tvListingsData.remove(0);
                    }
                    mCategoryData.tvListingsData.addAll(tvListingsData);
                    if ("Watch List".equalsIgnoreCase(tvListingCategoryInfo.title)) {
                        if (!isWatchListLastPage(browseTVListingCategoryData.onTvEvents.size())) {
                            mCategoryData.tvListingsData.add(new TVListingData(4));
                        }
                    } else if ("recommended".equalsIgnoreCase(tvListingCategoryInfo.type) &&
                            LiveTVUtil.isItOnNowOrForYouTvListingTile(tvListingCategoryInfo.browseType, tvListingCategoryInfo.classifiers)) {
                        recommendedNext = browseTVListingCategoryData.forYouNext;
                        if (!isForYouLastPage(browseTVListingCategoryData.forYouNext)) {
                            mCategoryData.tvListingsData.add(new TVListingData(4));
                        }
                    } else if (!isLastPage()) {
                        mCategoryData.tvListingsData.add(new TVListingData(4));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs even when the page was dropped or threw, and loading is reopened so scrolling can
        // request again.
        mAdapter.notifyDataSetChanged();
        loading = true;
    }

    private boolean doesCurrentAndPreviousPageDataHasSameTimeSlot(ArrayList<TVListingData> tvListingsData) {
        boolean same = false;
        try {
            String previousPageTimeSlot = null;
            String currentPageTimeSlot = null;
            // Searches backwards for the last type-1 row, the header that carries only a slot
            // name; with none found the comparison is against null and yields false.
            for(int i=mCategoryData.tvListingsData.size()-1; i >= 0; i--) {
                if(mCategoryData.tvListingsData.get(i).type == 1) {
                    previousPageTimeSlot = mCategoryData.tvListingsData.get(i).slotName;
                    break;
                }
            }

            // The first row of a non-empty grouped page is always a header, since a header is
            // added before the first event of each group.
            currentPageTimeSlot = tvListingsData.get(0).slotName;
            same = currentPageTimeSlot.equals(previousPageTimeSlot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return same;
    }

    /**
     * Builds the display rows: events are sorted, merged by getConsolidatedResult and stripped of
     * finished airings. Each is placed under one shared on-now header when live or in the window's
     * start slot, otherwise under a header for its slot. Sorting changes the response's own event
     * list. For example, with the window at 10:00, events in slots 10:00, 10:30, 10:30 and 11:00
     * give on-now header, event, 10:30 header, two events, 11:00 header, event.
     */
    private ArrayList<TVListingData> getSortedAndFilteredTVListingData(BrowseTVListingCategoryData browseTVListingCategoryData) {
        ArrayList<TVListingData> tvListingsData = new ArrayList<>();
        if (browseTVListingCategoryData.onTvEvents != null
                && browseTVListingCategoryData.onTvEvents.size() > 0) {
            ArrayList<OnTvEvents> onTvEvents = browseTVListingCategoryData.onTvEvents;
            Collections.sort(onTvEvents);//sort on the basis of event start time so Now is 1st and future is next
            onTvEvents = getConsolidatedResult(onTvEvents);//merge events with the same start time and TMS id, preferring the HD one

            // Starts at -1 so the first event outside the on-now group always gets a header; later
            // headers appear only when the slot time increases, which relies on the sort.
            long currentSlotTime = -1;
            boolean headerCreated = false;
            String timeSlotAsString = "";
            for (int i = 0; i < onTvEvents.size(); i++) {
                OnTvEvents onTvEvent = onTvEvents.get(i);
                // if event finished airing then remove from listing and continue
                if(DateHelper.isTVListingEventFinishedAiring(onTvEvent.eventEndTime)){
                    LogUtils.d(TAG, " onTvEvent " + onTvEvent.program.title + " finished airing... ignore and continue");
                    continue;
                }
                boolean isLive = DateHelper.isLive(onTvEvent.eventStartTime, onTvEvent.eventEndTime);

                long slotTime = DateHelper.getTVListingSlotTime(onTvEvent.eventStartTime);
                if (isLive || startTimeForCurrentWindow == slotTime) {
                    if(!headerCreated) {
                        headerCreated = true;
                        // The on-now header is added at most once per page, before the first live
                        // or current-slot event.
                        tvListingsData.add(new TVListingData(1, ResourceUtils.getString(R.string.on_now_text)));
                    }
                    tvListingsData.add(new TVListingData(2, onTvEvent, ResourceUtils.getString(R.string.on_now_text)));
                } else {
                    if (slotTime > currentSlotTime) {
                        currentSlotTime = slotTime;
                        timeSlotAsString = DateHelper.getTimeSlotString(currentSlotTime);
                        tvListingsData.add(new TVListingData(1, timeSlotAsString));
                    }
                    tvListingsData.add(new TVListingData(2, onTvEvent, timeSlotAsString));
                }
            }
        }
        return tvListingsData;
    }

    private ArrayList<OnTvEvents> getConsolidatedResult(ArrayList<OnTvEvents> onTvEvents) {
        // A null or empty list is returned unchanged.
        ArrayList<OnTvEvents> result = onTvEvents;
        if(onTvEvents != null && !onTvEvents.isEmpty()) {
            result = new ArrayList<>();
            HashMap<String, Integer> uniqueEventMap = new HashMap<>();
            String key;
            for(int i=0;i<onTvEvents.size();i++) {
                OnTvEvents onTvEvent = onTvEvents.get(i);
                // Events with the same start time and tmsId are treated as one airing.
                key = onTvEvent.eventStartTime + "##" + onTvEvent.tmsId;
                if(uniqueEventMap.containsKey(key)) {
                    // The first occurrence keeps its position, so the sort order is preserved; a
                    // later duplicate replaces it only when the later one is HD and the kept one
                    // is not, e.g. SD then HD keeps the HD event in the SD event's place.
                    int index = uniqueEventMap.get(key);
                    if(onTvEvent.isHDQuality() && !(result.get(index).isHDQuality())) {
                        result.set(index, onTvEvent);
                    }
                } else {
                    uniqueEventMap.put(key, result.size());
                    result.add(onTvEvent);
                }
            }
        }
        return result;
    }

    private boolean isForYouLastPage(ForYouNext forYouNext) {
        return true;
    }

    private boolean isLastPage() {
        // Pages are 100 events, e.g. with a total of 230, page 2 gives 200 < 230 so a loading row
        // is added, and page 3 gives 300 >= 230 so none is added.
        return (pageNumForCurrentWindow * 100) >=
                totalCountForCurrentWindow;
    }

    private boolean isWatchListLastPage(int responseReceivedCount) {
        // A full page of 100 is taken to mean more may follow, e.g. 100 received adds a loading
        // row, while 40 ends paging.
        return responseReceivedCount < 100;
    }

    /**
     * Sends {"items":[{"type":type,"id":fhId}]} under task ID 3; the result returns through
     * onTaskSucceeded to startCDP, or the progress bar is hidden by onTaskFailed.
     */
    private void getCDPDetails(String type, int fhId) {
        showProgressbar();
        JSONObject requestJsonObject = new JSONObject();
        JSONObject clickedObject = new JSONObject();
        JSONArray requestItems = new JSONArray();
        try {
            clickedObject.put("type", type);
            clickedObject.put("id", fhId);
            requestItems.put(clickedObject);
            requestJsonObject.put("items", requestItems);
            mTileDetailPageTask.getTileDetails(requestJsonObject, 3, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCDP(ArrayList<TileDetails> cdpTileDetails) {
        try {
            // A result that arrives after the screen was hidden or is closing only hides the
            // progress bar instead of opening a screen.
            if (this == null || isDestroyed() || isFinishing() || !mIsActivityVisible) {
                LogUtils.d(TAG, " onTaskSucceeded CONTENT_DETAILS ignore opening CDP " + this);
                mProgressBar.setVisibility(View.GONE);
                return;
            }

            // Only the first returned tile is used.
            if (cdpTileDetails.size() > 0 && cdpTileDetails.get(0) != null && cdpTileDetails.get(0).tileData != null) {
                Intent intent = new Intent(this, CDPActivity.class);
                String tileDetailsStr = new Gson().toJson(cdpTileDetails.get(0), TileDetails.class);
                intent.putExtra("bundleTileData", tileDetailsStr);
                intent.putExtra("activity_to_start", "TVListingCategoryDataActivity");
                // The category info is passed along under "sound_track_data", the same key this
                // screen reads in onCreate.
                String scrollToSoundtrack = new Gson().toJson(tvListingCategoryInfo, TVListingCategoryInfo.class);
                intent.putExtra("sound_track_data", scrollToSoundtrack);
                startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        hideProgressBar();
    }

    /**
     * Requests the series and its seasons in one POST, then opens the episode screen for
     * episodeId. Analytics are sent from the response so the season id can be included.
     */
    private void startEpisodeCDP(int seriesId, final int episodeId, final TVListingData tvListingData) {
        showProgressbar();
        JSONObject requestJsonObject = new JSONObject();
        JSONArray requestItems = new JSONArray();
        try {
            JSONObject requestObjectForMainAsset = new JSONObject();//key for main asset
            requestObjectForMainAsset.put("id", seriesId);
            requestObjectForMainAsset.put("type", "tv/series");
            requestItems.put(requestObjectForMainAsset);

            JSONObject requestObjectForSecondarySeasonAsset = new JSONObject();//key for getSeason info
            requestObjectForSecondarySeasonAsset.put("type", "tv/series");
            // The second item asks for the series' "seasons" field, up to 100 per page; its
            // response entry is recognised by carrying a "field" key.
            requestObjectForSecondarySeasonAsset.put("field", "seasons");
            requestObjectForSecondarySeasonAsset.put("per_page", 100);
            requestObjectForSecondarySeasonAsset.put("id", seriesId);
            requestItems.put(requestObjectForSecondarySeasonAsset);
            requestJsonObject.put("items", requestItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String url = ResourceUtils.getBaseUrl() + "/content/multi/get";

        JsonArrayRequestHelper getEpisodeContentDetails = new JsonArrayRequestHelper(Request.Method.POST, url, requestJsonObject, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                TileDetails tileDetails = null;
                MoreSeason moreSeason = null;
                try {
                    JSONArray mainArray = new JSONArray(response.toString());
                    for (int i = 0; i < mainArray.length(); i++) {
                        JSONObject jsonObject = mainArray.getJSONObject(i);
                        // Entries carrying "field" are the season data; any other entry is parsed
                        // as the series details with the tile-data Gson.
                        if (jsonObject.has("field")) {
                            Type listType = new TypeToken<MoreSeason>() {
                            }.getType();
                            moreSeason = new Gson().fromJson(jsonObject.toString(), listType);
                        } else {
                            Type listType = new TypeToken<TileDetails>() {
                            }.getType();
                            tileDetails = TileDataGsonUtil.getInstance().getTileDataGson().fromJson(jsonObject.toString(), listType);
                        }
                    }

                    MixPanel.getsInstance().trackTVListingTimelineEvent("Item Select", tvListingCategoryInfo.type, ResourceUtils.getStringFromCDN(tvListingCategoryInfo.title, "TVListing"),
                            tvListingData, moreSeason != null ? moreSeason.id : null);

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isfromSearchActivity", true);
                    bundle.putInt("episodeTitle details", episodeId);
                    bundle.putString("tile_details", new Gson().toJson(tileDetails, TileDetails.class));
                    bundle.putInt("content_position", seriesId);
                    String jsonMoreSeason = new Gson().toJson(moreSeason, MoreSeason.class);
                    if (jsonMoreSeason != null) {
                        // The season JSON is stored under the series id followed by "more_season",
                        // keyed per series.
                        SharedPrefUtils.updateString(seriesId + "more_season", jsonMoreSeason);
                    }
                    final Activity activity = ((Activity) context);
                    // This check runs after analytics and caching, so those happen even when the
                    // screen is no longer shown and nothing is opened.
                    if (activity == null || activity.isDestroyed() || activity.isFinishing() || !mIsActivityVisible) {
                        LogUtils.d(TAG, " onTaskSucceeded Epsiode detail- ignore opening episode CDP " + activity);
                        mProgressBar.setVisibility(View.GONE);
                        return;
                    }

                    Intent episodeDetailActivity = new Intent(activity, EpisodeDetailActivity.class);
                    episodeDetailActivity.putExtras(bundle);
                    episodeDetailActivity.putExtra("set_background_bitmap", true);
                    episodeDetailActivity.putExtra("activity_to_start", "TVListingCategoryDataActivity");
                    String scrollToSoundtrack = new Gson().toJson(tvListingCategoryInfo, TVListingCategoryInfo.class);
                    episodeDetailActivity.putExtra("sound_track_data", scrollToSoundtrack);
                    startActivity(episodeDetailActivity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressBar();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only hides the progress bar; nothing is opened.
                hideProgressBar();
            }
        });
        // HIGH priority lets this tap-driven request go ahead of queued normal requests in the
        // Volley queue.
        getEpisodeContentDetails.setPriority(Request.Priority.HIGH);
        VolleyHelper.getInstance().getRequestQueue().add(getEpisodeContentDetails);
    }

    private void startGenericCDP(TVListingData tvListingData) {
        showProgressbar();
        // Converts the event to TileData by a JSON round trip, so only fields whose JSON names
        // match between the two models carry over.
        String newJson = new Gson().toJson(tvListingData.onTvEvents, OnTvEvents.class);
        TileDetails tileDetails = new TileDetails();
        // The detail screen's content type comes from the program's link type.
        tileDetails.type = tvListingData.onTvEvents.program.fhLink.fhType;
        tileDetails.tileData = new Gson().fromJson(newJson, TileData.class);
        String tileDetailsStr = new Gson().toJson(tileDetails, TileDetails.class);
        Intent intent = new Intent(context, GenericCDPActivity.class);
        intent.putExtra("tile_details", tileDetailsStr);
        intent.putExtra("set_background_bitmap", true);
        startActivity(intent);
        hideProgressBar();
    }

    private void showProgressbar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records the change; the reload happens in onResume, so it runs when the screen
            // is next shown rather than in the background.
            if("tv.fan.mobile.custom.intent.action.tv_listing_CHANNEL_LINEUP_CHANGED".equals(intent.getAction()) ||
                    "tv.fan.mobile.custom.intent.action.tv_listing_TIME_ZONE_CHANGED".equals(intent.getAction())) {
                isAutoRefresh = true;
                LogUtils.d(TAG, "isAutoRefresh true");
            }
        }
    }
}
