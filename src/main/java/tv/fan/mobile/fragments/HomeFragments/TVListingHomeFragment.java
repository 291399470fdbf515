/*
 * Shows TV listings as three pages (Shows, Movies, Sports) on a tabbed ViewPager. Building the
 * view starts two TVListingTask requests with this fragment as listener. A task 92 response
 * replaces the three section models, moves each watch list tile aside, computes genre order and
 * font sizes, serialises every section into its page bundle, and then builds or rebuilds the
 * pager. Per-tile responses (ids 91, 93, 94, 95, 98) drop finished events, pick a representative
 * event, copy the result into the matching tile of the section model and ask that grid page to
 * redraw. Swipe-to-refresh, and a broadcast followed by the next onResume, both rerun the same two
 * requests.
 */
package tv.fan.mobile.fragments.HomeFragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.HomeActivity;
import tv.fan.mobile.fragments.TVListingGridFragment;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.ontv.OnTvEvents;
import tv.fan.mobile.models.ontv.TVListing.BrowseTVListingCategoryData;
import tv.fan.mobile.models.ontv.TVListing.TVListingConfig;
import tv.fan.mobile.models.ontv.TVListing.TVListingErrorData;
import tv.fan.mobile.models.ontv.TVListing.TVListingSection;
import tv.fan.mobile.models.ontv.TVListing.TVListingTile;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.TVListingTask;
import tv.fan.mobile.servercommunication.tasks.TileDetailPageTask;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.views.TabLayout;

/**
 * Acts as ServerTaskListener for its own TVListingTask and TileDetailPageTask, and hands both
 * tasks to each grid page. That is why results carrying a TVListingTile in extraData arrive back
 * in this fragment's callbacks.
 */
public class TVListingHomeFragment extends Fragment implements ServerTaskListener, SwipeRefreshLayout.OnRefreshListener
{
    public static final String TAG = "TVListingHomeFragment";
    private HomeActivity parentActivity;
    private TVListingsPagerAdapter mTVlistingsPagerAdapter;
    private ViewPager mTVListingsViewPager;
    private TabLayout mTVListingsTabLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One bundle per page. Each holds its section as JSON under "bundleTiles", is rewritten after
     * every task 92 success and is passed to its grid page as arguments.
     */
    private Bundle mMoviesBundle = new Bundle();
    private Bundle mShowsBundle = new Bundle();
    private Bundle mSportsBundle = new Bundle();

    /**
     * Start empty, so clearing tiles and serialising work before any response. A task 92 success
     * replaces them with the response's section objects.
     */
    private TVListingSection mMovieTVSection = new TVListingSection();
    private TVListingSection mShowTVSection = new TVListingSection();
    private TVListingSection mSportsTVSection = new TVListingSection();

    /**
     * Record programs already claimed as a tile's unique event, so tiles in one section can show
     * different programs. Movies and Shows are keyed by fhLink.fhId and Sports by tmsId. All three
     * are cleared on view creation and on each task 92 success.
     */
    private ConcurrentHashMap<Integer, Boolean> movieUniqueOnTvEventMap = new ConcurrentHashMap();
    private ConcurrentHashMap<Integer, Boolean> showUniqueOnTvEventMap = new ConcurrentHashMap();
    private ConcurrentHashMap<String, Boolean> sportsUniqueOnTvEventMap = new ConcurrentHashMap();

    /**
     * Both tasks are created in onCreateView and shared with the grid pages.
     */
    private TVListingTask tvListingTask;
    private TileDetailPageTask mTileDetailPageTask;

    /**
     * Created lazily by the adapter's getItem and set to null in onDestroyView. Callers must allow
     * for null before the pager has built a page.
     */
    private TVListingGridFragment mMovieFragment;
    private TVListingGridFragment mShowsFragment;
    private TVListingGridFragment mSportsFragment;
    private Gson mFragGson;
    private ProgressBar mFragProgressBar;
    /**
     * Account id taken at view creation and on every pause. onResume compares it with the current
     * id to detect a change of account.
     */
    private String publicId;
    /**
     * Set by RefreshReceiver and cleared by onResume, which performs the reload.
     */
    private boolean isAutoRefresh = false;
    private RefreshReceiver refreshReceiver = null;

    /**
     * The arguments bundle is empty, so the fragment needs no setup values.
     */
    public static TVListingHomeFragment newInstance()
    {
        TVListingHomeFragment fragment = new TVListingHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Requires a HomeActivity host; the cast fails with any other activity. Its Gson and
        // progress-bar fields are used below.
        parentActivity = (HomeActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_tv_listing, container, false);
        super.getActivity().setTitle(getString(R.string.tv_listings));
        mTVListingsViewPager = (ViewPager) view.findViewById(R.id.pager);
        mTVListingsTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // A pull gesture calls onRefresh, which reruns the two requests.
        swipeRefreshLayout.setOnRefreshListener(this);

        publicId = AuthenticationTask.getPublicId();
        // The layout's progress bar is stored on the activity and also kept below as
        // mFragProgressBar, so both toggle the same view.
        parentActivity.mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        mTVListingsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                String tvListingsFilterLabel = null;
                // This position mapping must match the adapter's getItem and getPageTitle: 0 is
                // Shows, 1 is Movies, 2 is Sports.
                switch (position)
                {
                    case 0:
                        tvListingsFilterLabel = "Shows";
                        // The page may not exist yet. setFlagForVisibleFragment skips null pages
                        // and clears the flag on the others.
                        setFlagForVisibleFragment(mShowsFragment);
                        break;
                    case 1:
                        tvListingsFilterLabel = "Movies";
                        setFlagForVisibleFragment(mMovieFragment);
                        break;
                    case 2:
                        tvListingsFilterLabel = "Sports";
                        setFlagForVisibleFragment(mSportsFragment);
                        break;
                }
                // For a position outside 0 to 2 the label stays null and is tracked as null.
                MixPanel.getsInstance().trackTVListingEvent("TV Listings Filter", tvListingsFilterLabel);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        // Both must be set before any task callback, because the callbacks serialise with
        // mFragGson and hide mFragProgressBar.
        mFragGson = parentActivity.mGson;
        mFragProgressBar = parentActivity.mProgressBar;
        mFragProgressBar.setVisibility(View.VISIBLE);
        // A new view starts with no programs claimed, so the unique-event selection begins fresh.
        movieUniqueOnTvEventMap.clear();
        showUniqueOnTvEventMap.clear();
        sportsUniqueOnTvEventMap.clear();
        tvListingTask = new TVListingTask(this);
        mTileDetailPageTask = new TileDetailPageTask(this);
        // Both requests are in flight at once. Only the task 92 result builds the pager, through
        // updateFragments.
        tvListingTask.getWatchListData();
        tvListingTask.getTVListingConfigData();

        try
        {
            // Registered on the activity and unregistered in onDestroyView. Any of these three
            // actions only sets isAutoRefresh. Registration errors are logged and the view is
            // still returned.
            IntentFilter intentFilter = new IntentFilter("tv.fan.mobile.custom.intent.action.USER_REFRESH");
            intentFilter.addAction("tv.fan.mobile.custom.intent.action.tv_listing_CHANNEL_LINEUP_CHANGED");
            intentFilter.addAction("tv.fan.mobile.custom.intent.action.tv_listing_TIME_ZONE_CHANGED");
            refreshReceiver = new RefreshReceiver();
            parentActivity.registerReceiver(refreshReceiver, intentFilter);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        // Restores the tab that onDestroy saved, defaulting to 0 (Shows). Only the default Shows
        // tab is tracked here directly.
        int selectedTab = SharedPrefUtils.getInt("last_selected_tab", 0);
        mTVListingsTabLayout.setTab(selectedTab);
        if (selectedTab == 0)
        {
            MixPanel.getsInstance().trackTVListingEvent("TV Listings Filter", "Shows");
        }
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // When signed out, control goes to BrowseHomeFragment and no reload happens.
        if (!AuthenticationTask.isSignIn(parentActivity))
        {
            parentActivity.startFragmentOrHomeActivity("BrowseHomeFragment", null);
        }
        else
        {
            try
            {
                // An id that differs from the one saved at pause means another account signed in,
                // so the fragment leaves. Any exception, such as a null snapshot, is logged and
                // the fragment carries on as if the ids matched.
                if (!publicId.equals(AuthenticationTask.getPublicId()))
                {
                    parentActivity.startFragmentOrHomeActivity("BrowseHomeFragment", null);
                    return;
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }

            parentActivity.setNavigationItemAsSelected();

            // The flag is cleared before the requests are sent, so a later resume without a new
            // broadcast does not reload again.
            if (isAutoRefresh)
            {
                isAutoRefresh = false;
                mFragProgressBar.setVisibility(View.VISIBLE);
                tvListingTask.getWatchListData();
                tvListingTask.getTVListingConfigData();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Updates the snapshot, so a sign-in change that happens while paused is caught by the
        // comparison in onResume.
        publicId = AuthenticationTask.getPublicId();
    }

    @Override
    public void onRefresh()
    {
        // The spinner is turned off only in the task 92 branch of onTaskSucceeded or onTaskFailed.
        if (!swipeRefreshLayout.isRefreshing())
        {
            swipeRefreshLayout.setRefreshing(true);
        }
        tvListingTask.getWatchListData();
        tvListingTask.getTVListingConfigData();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Matches the registration in onCreateView, so the activity holds no receiver for a
        // destroyed view.
        parentActivity.unregisterReceiver(refreshReceiver);

        if (tvListingTask != null)
        {
            // Pending requests are cancelled before the adapter and the pages are released.
            tvListingTask.cancelAllRequests();
        }

        // The adapter and pages belong to this view, so the next view builds its own.
        mTVlistingsPagerAdapter = null;
        mShowsFragment = null;
        mMovieFragment = null;
        mSportsFragment = null;
    }

    @Override
    public void onTaskSucceeded(int taskId, Object response)
    {
        // The activity sees every result first, whatever the id. The progress bar is hidden after
        // the switch for all ids.
        parentActivity.onTaskSucceeded(taskId, response);

        switch (taskId)
        {
            case 92:
            {
                TVListingConfig response_tvListingConfig = (TVListingConfig) response;

                //clear local data model
                mMovieTVSection.tiles.clear();
                mShowTVSection.tiles.clear();
                mSportsTVSection.tiles.clear();
                movieUniqueOnTvEventMap.clear();
                showUniqueOnTvEventMap.clear();
                sportsUniqueOnTvEventMap.clear();

                // Sections are matched by name, ignoring case. Other names are skipped, and a
                // repeated name overwrites the earlier match.
                if (null != response_tvListingConfig && null != response_tvListingConfig.sections && response_tvListingConfig.sections.size() > 0)
                {
                    for (int i = 0; i < response_tvListingConfig.sections.size(); i++)
                    {
                        TVListingSection tvListingSection = response_tvListingConfig.sections.get(i);

                        if ("Movies".equalsIgnoreCase(tvListingSection.name))
                        {
                            this.mMovieTVSection = tvListingSection;
                            // Runs first, so the watch list tile is out of tiles before order and
                            // font sizes are computed and is not font-sized.
                            filterWatchListTile(this.mMovieTVSection);
                            createProgramOrderListForSection(this.mMovieTVSection);
                            setTileTitleFontSize(this.mMovieTVSection);
                        }
                        else if ("Shows".equalsIgnoreCase(tvListingSection.name))
                        {
                            this.mShowTVSection = tvListingSection;
                            filterWatchListTile(this.mShowTVSection);
                            createProgramOrderListForSection(this.mShowTVSection);
                            setTileTitleFontSize(this.mShowTVSection);
                        }
                        else if ("Sports".equalsIgnoreCase(tvListingSection.name))
                        {
                            this.mSportsTVSection = tvListingSection;
                            filterWatchListTile(this.mSportsTVSection);
                            createProgramOrderListForSection(this.mSportsTVSection);
                            setTileTitleFontSize(this.mSportsTVSection);
                        }
                    }
                }

                // The TypeToken gives Gson the declared TVListingSection type for serialising.
                Type section = new TypeToken<TVListingSection>() {}.getType();

                // All three bundles are rewritten even when the response had no sections, so every
                // page then receives the current, possibly empty, model.
                mMoviesBundle.putString("bundleTiles", mFragGson.toJson(mMovieTVSection, section));
                mShowsBundle.putString("bundleTiles", mFragGson.toJson(mShowTVSection, section));
                mSportsBundle.putString("bundleTiles", mFragGson.toJson(mSportsTVSection, section));

                if (swipeRefreshLayout.isRefreshing())
                {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // The first success after view creation builds the adapter. Later successes make
                // every page rebuild from the new bundles.
                updateFragments();
                break;
            }
            case 91:
            case 93:
            case 94:
            case 95:
            case 98:
            {
                // These ids carry the events for one tile. extraData is the tile that made the
                // request, and it is updated in place.
                BrowseTVListingCategoryData browseTVListingCategoryData = (BrowseTVListingCategoryData) response;
                TVListingTile tvListingTile = null;

                if (null != browseTVListingCategoryData)
                {
                    tvListingTile = (TVListingTile) browseTVListingCategoryData.extraData;

                    if (tvListingTile != null)
                    {
                        tvListingTile.setOnTvEventsList(browseTVListingCategoryData.onTvEvents);

                        if (tvListingTile.getOnTvEventsList() != null && tvListingTile.getOnTvEventsList().size() > 0)
                        {
                            tvListingTile.setNoUpcomingPrograms(false);
                            // Sorts by the natural ordering of OnTvEvents before pruning, so the
                            // list and the first-event fallback follow that order.
                            Collections.sort(tvListingTile.getOnTvEventsList());

                            // Removals go to a copy, so the index loop over the original list is
                            // not shifted. remove(Object) drops the first equal element.
                            ArrayList<OnTvEvents> onTvEventsToRemoveList = new ArrayList<>(tvListingTile.getOnTvEventsList());

                            for (int i = 0; i < tvListingTile.getOnTvEventsList().size(); i++)
                            {
                                OnTvEvents onTvEvent = tvListingTile.getOnTvEventsList().get(i);

                                boolean isFinishedAiring = DateHelper.isTVListingEventFinishedAiring(onTvEvent.eventEndTime);

                                if(isFinishedAiring)
                                {
                                    onTvEventsToRemoveList.remove(onTvEvent);
                                }
                            }

                            // The tile and the response now share the pruned list. If every event
                            // had ended, the list is empty but noUpcomingPrograms stays false.
                            tvListingTile.setOnTvEventsList(onTvEventsToRemoveList);
                            browseTVListingCategoryData.onTvEvents = onTvEventsToRemoveList;
                        }
                        else
                        {
                            // With no events the tile is marked empty and its unique event is
                            // cleared, so the next step picks one again and returns null.
                            tvListingTile.setNoUpcomingPrograms(true);
                            tvListingTile.setHasMoreElements(false);
                            tvListingTile.setUniqueOnTvEvent(null);
                        }

                        // A unique event chosen earlier is kept. Only a tile without one runs the
                        // selection, which claims a program id in the section's map.
                        if (tvListingTile.getUniqueOnTvEvent() == null)
                        {
                            tvListingTile.setUniqueOnTvEvent(getUniqueOnTvEvent(tvListingTile));
                        }

                        // Counts what is left after pruning. For example, three events with one
                        // finished leaves two, so the flag is true; one left makes it false.
                        if (browseTVListingCategoryData.onTvEvents != null && browseTVListingCategoryData.onTvEvents.size() > 1)
                        {
                            tvListingTile.setHasMoreElements(true);
                        }
                        else
                        {
                            tvListingTile.setHasMoreElements(false);
                        }


                        //updating data into data model
                        boolean isExtraTile = false;
                        TVListingSection listingSection = null;
                        // Needs the page to exist. The tile's position tells the grid which cell
                        // to redraw, and the section model copies the tile's four values into the
                        // first tile with the same title.
                        if (null != mShowsFragment && "Shows".equalsIgnoreCase(tvListingTile.getSectionName()))
                        {
                            mShowsFragment.gridItemUpdated(tvListingTile.getPosition());
                            listingSection = mShowTVSection;
                            try
                            {
                                // Any exception during the title search is logged and ends the
                                // search, leaving isExtraTile false.
                                for (int i = 0; i < mShowTVSection.tiles.size(); i++)
                                {
                                    if (mShowTVSection.tiles.get(i).title.equals(tvListingTile.title))
                                    {
                                        mShowTVSection.tiles.get(i).setOnTvEventsList(tvListingTile.getOnTvEventsList());
                                        mShowTVSection.tiles.get(i).setHasMoreElements(tvListingTile.isHasMoreElements());
                                        mShowTVSection.tiles.get(i).setUniqueOnTvEvent(tvListingTile.getUniqueOnTvEvent());
                                        mShowTVSection.tiles.get(i).setNoUpcomingPrograms(tvListingTile.isNoUpcomingPrograms());
                                        isExtraTile = true;
                                        break;
                                    }
                                }
                            }
                            catch (Exception exception)
                            {
                                exception.printStackTrace();
                            }
                        }
                        else if (null != mSportsFragment && "Sports".equalsIgnoreCase
                                (tvListingTile.getSectionName()))
                        {
                            mSportsFragment.gridItemUpdated(tvListingTile.getPosition());
                            listingSection = mSportsTVSection;
                            try
                            {
                                for (int i = 0; i < mSportsTVSection.tiles.size(); i++)
                                {
                                    if (mSportsTVSection.tiles.get(i).title.equals(tvListingTile.title))
                                    {
                                        mSportsTVSection.tiles.get(i).setOnTvEventsList(tvListingTile.getOnTvEventsList());
                                        mSportsTVSection.tiles.get(i).setHasMoreElements(tvListingTile.isHasMoreElements());
                                        mSportsTVSection.tiles.get(i).setUniqueOnTvEvent(tvListingTile.getUniqueOnTvEvent());
                                        mSportsTVSection.tiles.get(i).setNoUpcomingPrograms(tvListingTile.isNoUpcomingPrograms());
                                        isExtraTile = true;
                                        break;
                                    }
                                }
                            }
                            catch (Exception exception)
                            {
                                exception.printStackTrace();
                            }
                        }
                        else if (null != mMovieFragment && "Movies".equalsIgnoreCase(tvListingTile
                                .getSectionName()))
                        {
                            mMovieFragment.gridItemUpdated(tvListingTile.getPosition());
                            listingSection = mMovieTVSection;
                            try
                            {
                                for (int i = 0; i < mMovieTVSection.tiles.size(); i++)
                                {
                                    if (mMovieTVSection.tiles.get(i).title.equals(tvListingTile.title))
                                    {
                                        mMovieTVSection.tiles.get(i).setOnTvEventsList(tvListingTile.getOnTvEventsList());
                                        mMovieTVSection.tiles.get(i).setHasMoreElements(tvListingTile.isHasMoreElements());
                                        mMovieTVSection.tiles.get(i).setUniqueOnTvEvent(tvListingTile.getUniqueOnTvEvent());
                                        mMovieTVSection.tiles.get(i).setNoUpcomingPrograms(tvListingTile.isNoUpcomingPrograms());
                                        isExtraTile = true;
                                        break;
                                    }
                                }
                            }
                            catch (Exception exception)
                            {
                                exception.printStackTrace();
                            }
                        }

                        // The feature tile is checked before the watch list tile. Only the events
                        // list is copied to either one, not the flags or the unique event.
                        if (!isExtraTile && listingSection != null && listingSection.feature_tile != null && listingSection.feature_tile.title !=
                                null && listingSection.feature_tile.title.
                                equals(tvListingTile.title))
                        {
                            listingSection.feature_tile.setOnTvEventsList(tvListingTile.getOnTvEventsList());
                        }
                        else if (!isExtraTile && listingSection != null && listingSection.watchListTile != null && listingSection
                                .watchListTile.title != null &&
                                listingSection.watchListTile.title.equals(tvListingTile.title))
                        {
                            listingSection.watchListTile.setOnTvEventsList(tvListingTile.getOnTvEventsList());
                        }

                        // Runs for any recognised section name, whether or not the tile was found
                        // in the model, so the carousel for that title is refreshed.
                        if (tvListingTile.getSectionName().equalsIgnoreCase("Shows"))
                        {
                            mShowsFragment.updateCarouselView(tvListingTile.title);
                        }
                        else if (tvListingTile.getSectionName().equalsIgnoreCase("Sports"))
                        {
                            mSportsFragment.updateCarouselView(tvListingTile.title);
                        }
                        else if (tvListingTile.getSectionName().equalsIgnoreCase("Movies"))
                        {
                            mMovieFragment.updateCarouselView(tvListingTile.title);
                        }
                    }
                }
                break;
            }
            case 3:
            {
                // Task 3 returns tile details. Only the first entry is used, to open the detail
                // screen.
                ArrayList<TileDetails> cdpTileDetails = (ArrayList<TileDetails>) response;
                startCDP(cdpTileDetails);
                break;
            }
        }

        mFragProgressBar.setVisibility(View.GONE);
    }

    /**
     * override to handle on server task failure
     *
     * @param taskId    type of failure i-e task id
     * @param exception object containing failure details
     */
    @Override
    public void onTaskFailed(int taskId, Object exception)
    {
        TVListingTile tvListingTile;

        switch (taskId)
        {
            case 92:
            {
                //clear local data model
                mMovieTVSection.tiles.clear();
                mShowTVSection.tiles.clear();
                mSportsTVSection.tiles.clear();

                if (swipeRefreshLayout.isRefreshing())
                {
                    swipeRefreshLayout.setRefreshing(false);
                }
                break;
            }
            case 91:
            case 93:
            case 94:
            case 95:
            case 98:
            {
                // The error data carries the requesting tile, so that title's carousel is still
                // refreshed although no events arrived.
                TVListingErrorData errorData = (TVListingErrorData) exception;
                tvListingTile = (TVListingTile) errorData.extraData;

                if (tvListingTile.getSectionName().equalsIgnoreCase("Shows"))
                {
                    mShowsFragment.updateCarouselView(tvListingTile.title);
                }
                else if (tvListingTile.getSectionName().equalsIgnoreCase("Sports"))
                {
                    mSportsFragment.updateCarouselView(tvListingTile.title);
                }
                else if (tvListingTile.getSectionName().equalsIgnoreCase("Movies"))
                {
                    mMovieFragment.updateCarouselView(tvListingTile.title);
                }
                break;
            }
        }
        mFragProgressBar.setVisibility(View.GONE);
    }

    /**
     * For Movies and Shows (tiles titled Watch List are skipped and return null), walks the events
     * in order and claims the first whose program has a positive fhId and a logo hash not yet
     * claimed in that section. Sports does the same keyed by tmsId, with no watch list check. If
     * nothing new qualifies it returns the first event, which may repeat a claimed program.
     * Example: two Shows tiles each listing fhId 7 then 9 get 7 and 9. Section names here must
     * match exactly. Any other name, an empty list or an exception gives null.
     */
    private OnTvEvents getUniqueOnTvEvent(TVListingTile tvListingTile)
    {
        OnTvEvents uniqueOnTvEvent = null;

        try
        {
            if (tvListingTile != null && tvListingTile.getOnTvEventsList() != null && tvListingTile.getOnTvEventsList().size() != 0)
            {
                if ("Movies".equals(tvListingTile.getSectionName()))
                {
                    if ("Watch List".equals(tvListingTile.title))
                    {
                        LogUtils.d(TAG, " ignore getUniqueOnTvEvent for watchlist");
                        return null;
                    }

                    OnTvEvents onTvEvent;
                    for (int i = 0; i < tvListingTile.getOnTvEventsList().size(); i++)
                    {
                        onTvEvent = tvListingTile.getOnTvEventsList().get(i);
                        if (null != onTvEvent && null != onTvEvent.program && null != onTvEvent.program.fhLink && onTvEvent.program.fhLink.fhId > 0
                                && null != onTvEvent.program.liveTvEventImages && null != onTvEvent.program.liveTvEventImages.program_logo &&
                                null != onTvEvent.program.liveTvEventImages.program_logo.hash)
                        {
                            if (movieUniqueOnTvEventMap.containsKey(onTvEvent.program.fhLink.fhId) == false)
                            {
                                movieUniqueOnTvEventMap.put(onTvEvent.program.fhLink.fhId, true);
                                return onTvEvent;
                            }
                        }
                    }

                    return tvListingTile.getOnTvEventsList().get(0);
                }
                else if ("Shows".equals(tvListingTile.getSectionName()))
                {
                    if ("Watch List".equals(tvListingTile.title))
                    {
                        LogUtils.d(TAG, " ignore getUniqueOnTvEvent for watchlist");
                        return null;
                    }

                    OnTvEvents onTvEvent;
                    for (int i = 0; i < tvListingTile.getOnTvEventsList().size(); i++)
                    {
                        onTvEvent = tvListingTile.getOnTvEventsList().get(i);
                        if (null != onTvEvent && null != onTvEvent.program && null != onTvEvent.program.fhLink && onTvEvent.program.fhLink.fhId > 0
                                && null != onTvEvent.program.liveTvEventImages && null != onTvEvent.program.liveTvEventImages.program_logo &&
                                null != onTvEvent.program.liveTvEventImages.program_logo.hash)
                        {
                            if (showUniqueOnTvEventMap.containsKey(onTvEvent.program.fhLink.fhId) == false)
                            {
                                showUniqueOnTvEventMap.put(onTvEvent.program.fhLink.fhId, true);
                                return onTvEvent;
                            }
                        }
                    }

                    return tvListingTile.getOnTvEventsList().get(0);
                }
                else if ("Sports".equals(tvListingTile.getSectionName()))
                {
                    OnTvEvents onTvEvent;

                    for (int i = 0; i < tvListingTile.getOnTvEventsList().size(); i++)
                    {
                        onTvEvent = tvListingTile.getOnTvEventsList().get(i);
                        if (null != onTvEvent && null != onTvEvent.tmsId && null != onTvEvent.program && null != onTvEvent.program.liveTvEventImages &&
                                null != onTvEvent.program.liveTvEventImages.program_logo &&
                                null != onTvEvent.program.liveTvEventImages.program_logo.hash)
                        {
                            if (sportsUniqueOnTvEventMap.containsKey(onTvEvent.tmsId) == false)
                            {
                                sportsUniqueOnTvEventMap.put(onTvEvent.tmsId, true);
                                return onTvEvent;
                            }
                        }
                    }

                    return tvListingTile.getOnTvEventsList().get(0);
                }
            }

        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return uniqueOnTvEvent;
    }

    private void updateFragments()
    {
        // The adapter is null after view creation and after onDestroyView, so the first success of
        // each view builds it and attaches the tabs.
        if (mTVlistingsPagerAdapter == null)
        {
            setTabs();
        }
        else
        {
            // Because getItemPosition returns POSITION_NONE, this destroys every page and calls
            // getItem again, which is how new data reaches existing grid pages.
            mTVlistingsPagerAdapter.notifyDataSetChanged();
        }
    }

    private void setTabs()
    {
        // Tabs are attached only after the adapter is set, so they can read its three page titles.
        mTVlistingsPagerAdapter = new TVListingsPagerAdapter();
        mTVListingsTabLayout.setDistributeEvenly(true);
        mTVListingsViewPager.setAdapter(mTVlistingsPagerAdapter);
        mTVListingsTabLayout.setViewPager(mTVListingsViewPager);
    }

    /**
     * Serves three fixed pages through the child fragment manager. Each grid page object is
     * created once per view and reused after that, receiving new data through updateData.
     */
    private class TVListingsPagerAdapter extends FragmentStatePagerAdapter
    {
        private static final int PAGE_COUNT = 3;

        public TVListingsPagerAdapter()
        {
            super(getChildFragmentManager());
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Reports every page as changed, so notifyDataSetChanged always recreates all three
            // pages.
            return POSITION_NONE;
        }

        @Override
        public int getCount()
        {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // A position outside 0 to 2 gets an empty title.
            String pageTitle = "";
            switch (position)
            {
                case 0:
                    pageTitle = ResourceUtils.getString(R.string.shows);
                    break;
                case 1:
                    pageTitle = ResourceUtils.getString(R.string.movies);
                    break;
                case 2:
                    pageTitle = ResourceUtils.getString(R.string.sports);
                    break;
            }
            return pageTitle;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment oFragment = null;
            Type section = new TypeToken<TVListingSection>() {}.getType();

            if (position == 0)
            {
                // A new page gets its bundle, both shared tasks and the shared progress bar. Only
                // the Shows page sets the visible flag on creation, which also clears it on any
                // other pages that exist.
                if (mShowsFragment == null)
                {
                    mShowsFragment = new TVListingGridFragment();
                    mShowsFragment.setArguments(mShowsBundle);
                    mShowsFragment.setTVListingTask(tvListingTask);
                    mShowsFragment.setTileDetailPageTask(mTileDetailPageTask);
                    mShowsFragment.setProgressBar(mFragProgressBar);
                    setFlagForVisibleFragment(mShowsFragment);
                }
                else
                {
                    // The bundle is re-serialised from the current model. The fragment returned by
                    // updateData replaces the stored reference, so later callbacks reach it.
                    mShowsBundle.putString("bundleTiles", mFragGson.toJson(mShowTVSection, section));
                    mShowsFragment.setArguments(mShowsBundle);
                    mShowsFragment = mShowsFragment.updateData(mShowTVSection);
                }

                oFragment = mShowsFragment;
            }
            else if (position == 1)
            {
                if (mMovieFragment == null)
                {
                    mMovieFragment = new TVListingGridFragment();
                    mMovieFragment.setArguments(mMoviesBundle);
                    mMovieFragment.setTVListingTask(tvListingTask);
                    mMovieFragment.setTileDetailPageTask(mTileDetailPageTask);
                    mMovieFragment.setProgressBar(mFragProgressBar);
                }
                else
                {
                    mMoviesBundle.putString("bundleTiles", mFragGson.toJson(mMovieTVSection, section));
                    mMovieFragment.setArguments(mMoviesBundle);
                    mMovieFragment = mMovieFragment.updateData(mMovieTVSection);
                }

                oFragment = mMovieFragment;
            }
            else if (position == 2)
            {
                if (mSportsFragment == null)
                {
                    mSportsFragment = new TVListingGridFragment();
                    mSportsFragment.setArguments(mSportsBundle);
                    mSportsFragment.setTVListingTask(tvListingTask);
                    mSportsFragment.setTileDetailPageTask(mTileDetailPageTask);
                    mSportsFragment.setProgressBar(mFragProgressBar);
                }
                else
                {
                    mSportsBundle.putString("bundleTiles", mFragGson.toJson(mSportsTVSection, section));
                    mSportsFragment.setArguments(mSportsBundle);
                    mSportsFragment = mSportsFragment.updateData(mSportsTVSection);
                }
                oFragment = mSportsFragment;
            }

            // Null for any position outside 0 to 2.
            return oFragment;
        }
    }

    /**
     * Moves the first tile titled Watch List (ignoring case) out of tiles into watchListTile.
     * Later tiles with that title stay in tiles. If none is found, watchListTile is left as it
     * came from the response. Null or empty tiles are left untouched.
     */
    private void filterWatchListTile(TVListingSection tvListingSection)
    {
        if (null != tvListingSection && null != tvListingSection.tiles && tvListingSection.tiles.size() > 0)
        {
            int watchListTileIndex = -1;
            for (int i = 0; i < tvListingSection.tiles.size(); i++)
            {
                if ("Watch List".equalsIgnoreCase(tvListingSection.tiles.get(i).title))
                {
                    watchListTileIndex = i;
                    break;
                }
            }
            if (-1 != watchListTileIndex)
            {
                tvListingSection.watchListTile = tvListingSection.tiles.get(watchListTileIndex);
                tvListingSection.tiles.remove(watchListTileIndex);
            }
        }
    }

    /**
     * Chooses a fixed genre order by section name, ignoring case. The name must not be null. Any
     * other name leaves programOrderList as it was.
     */
    private void createProgramOrderListForSection(TVListingSection mTVListingSection)
    {
        if (mTVListingSection.name.equalsIgnoreCase("Shows"))
        {
            List<String> showOrderList = Arrays.asList(new String[]{"Comedy", "Drama", "Reality", "Lifestyle", "Talk"});
            filterProgramOrderList(mTVListingSection, showOrderList);
        }
        else if (mTVListingSection.name.equalsIgnoreCase("Sports"))
        {
            List<String> sportsOrderList = Arrays.asList(new String[]{"Football", "Baseball", "Basketball", "Soccer", "Tennis", "Golf"});
            filterProgramOrderList(mTVListingSection, sportsOrderList);
        }
        else if (mTVListingSection.name.equalsIgnoreCase("Movies"))
        {
            List<String> movieOrderList = Arrays.asList(new String[]{"Action", "Comedy", "Sci-Fi and Fantasy", "Thriller", "Drama"});
            filterProgramOrderList(mTVListingSection, movieOrderList);
        }
    }

    /**
     * Sets programOrderList to the entries of the given order that match some tile title exactly,
     * kept in the given order and listed once each. Example: Shows tiles Talk, Drama and News give
     * Drama then Talk; News is not in the order list and is left out.
     */
    private void filterProgramOrderList(TVListingSection mTVListingSection, List<String> showOrderList)
    {
        //create program name to int mapping
        //if int is 0 then its program is not present in tiles
        //if int is 1 then its program is in tiles

        HashMap<String, Integer> ordersMap = new HashMap<>();
        for (int i = 0; i < showOrderList.size(); i++)
        {
            ordersMap.put(showOrderList.get(i), 0);
        }

        for (int i = 0; i < mTVListingSection.tiles.size(); i++)
        {
            String sectionTitle = mTVListingSection.tiles.get(i).title;

            if (ordersMap.get(sectionTitle) != null)
            {
                ordersMap.put(sectionTitle, 1);
            }
        }
        mTVListingSection.programOrderList = new ArrayList<>();
        for (int i = 0; i < showOrderList.size(); i++)
        {
            String sectionTitle = showOrderList.get(i);
            // Every order entry was put into the map above, so get never returns null here and
            // unboxing to int cannot fail.
            if (ordersMap.get(sectionTitle) == 1)
            {
                mTVListingSection.programOrderList.add(sectionTitle);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Saves the current tab for the next onCreateView to restore. It reads the tab layout kept
        // from the last view.
        SharedPrefUtils.updateInt("last_selected_tab", mTVListingsTabLayout.getTab());
        super.onDestroy();
    }

    /**
     * Opens the detail activity only while the fragment is added, visible and not being removed,
     * and only if the first detail has tileData. That detail is sent as JSON, along with the names
     * of the screen to return to. An empty list skips the launch, and any exception is only
     * logged.
     */
    private void startCDP(ArrayList<TileDetails> cdpTileDetails)
    {
        try
        {
            if (isAdded() && !isDetached() && !isRemoving() && isVisible() && cdpTileDetails.size() > 0 && cdpTileDetails.get(0) != null &&
                    cdpTileDetails.get(0).tileData != null)
            {
                Intent cdpActivity = new Intent(getActivity(), CDPActivity.class);
                cdpActivity.putExtra("bundleTileData", new Gson().toJson(cdpTileDetails.get(0), TileDetails.class));
                cdpActivity.putExtra("activity_to_start", "HomeActivity");
                cdpActivity.putExtra("fragment_to_start", "TVListingsFragment");
                startActivity(cdpActivity);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Each existing page gets true only if it is the one passed in, and false otherwise. Passing
     * null sets every existing page to false, because a null page is skipped rather than flagged.
     */
    private void setFlagForVisibleFragment(TVListingGridFragment mFragment)
    {
        boolean flag = false;
        if (mFragment == mMovieFragment)
        {
            flag = true;
        }
        if (mMovieFragment != null)
        {
            mMovieFragment.setFlagForVisibleFragment(flag);
        }

        flag = false;
        if (mFragment == mShowsFragment)
        {
            flag = true;
        }
        if (mShowsFragment != null)
        {
            mShowsFragment.setFlagForVisibleFragment(flag);
        }

        flag = false;
        if (mFragment == mSportsFragment)
        {
            flag = true;
        }
        if (mSportsFragment != null)
        {
            mSportsFragment.setFlagForVisibleFragment(flag);
        }
    }

    /**
     * Sizes each titled tile by the longest word of its CDN string, split on spaces; on a tie the
     * first word wins. Landscape: more than 10 letters gives 15, 9 or 10 gives 18. Portrait: more
     * than 12 gives 16, exactly 12 gives 18. Shorter words leave the defaults. Example: a
     * 12-letter word gives landscape 15 and portrait 18.
     */
    private void setTileTitleFontSize(TVListingSection tvListingSection)
    {
        if (null != tvListingSection && null != tvListingSection.tiles && tvListingSection.tiles.size() > 0)
        {
            for (int i = 0; i < tvListingSection.tiles.size(); i++)
            {
                if (tvListingSection.tiles.get(i).title != null && !tvListingSection.tiles.get(i).title.isEmpty())
                {
                    TVListingTile tile = tvListingSection.tiles.get(i);
                    String[] nameOfSections = ResourceUtils.getStringFromCDN(tile.title, "TVListing").split(" ");
                    int wordIndex = 0;
                    for (int j = 0; j < nameOfSections.length; j++)
                    {
                        if (nameOfSections[j].length() > nameOfSections[wordIndex].length())
                        {
                            wordIndex = j;
                        }
                    }
                    int title_length = nameOfSections[wordIndex].length();
                    if (title_length > 10)
                    {
                        tile.fontSizeForLandscape = 15;
                    }
                    else if (title_length > 8)
                    {
                        tile.fontSizeForLandscape = 18;
                    }
                    if (title_length > 12)
                    {
                        tile.fontSizeForPortrait = 16;
                    }
                    else if (title_length > 11)
                    {
                        tile.fontSizeForPortrait = 18;
                    }
                }
            }
        }
    }

    /**
     * Only sets isAutoRefresh for the three registered actions. The reload itself waits for the
     * next onResume, so a broadcast received while the fragment is showing has no effect until it
     * resumes again.
     */
    private class RefreshReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context mContext, Intent intent)
        {
            if ("tv.fan.mobile.custom.intent.action.USER_REFRESH".equals(intent.getAction())
                    || "tv.fan.mobile.custom.intent.action.tv_listing_CHANNEL_LINEUP_CHANGED".equals(intent.getAction())
                    || "tv.fan.mobile.custom.intent.action.tv_listing_TIME_ZONE_CHANGED".equals(intent.getAction()))
            {
                isAutoRefresh = true;
                LogUtils.d(TAG, " isAutoRefresh true");
            }
        }
    }
}
