/*
 * Shows the watch-now data for one tile, which arrives as JSON in the "content_data" extra, in two
 * tabs: All and Mine. Mine needs sign-in. Selecting it while signed out opens SignInActivity and
 * returns to All, and paging stays disabled while signed out. A change in sign-in state between
 * onPause and onResume, a successful sign-in result or task id 45 each start a new WatchNowTask
 * request. Its result, task id 24, is written as Gson JSON into mIntentExtras and shared
 * preferences, then pushed to both fragments by updateFragments.
 */
package tv.fan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import tv.fan.mobile.R;
import tv.fan.mobile.fragments.WatchNowFragment;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.watchnow.WatchNowData;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.WatchNowTask;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.views.FanPager;
import tv.fan.mobile.views.TabLayout;

/**
 * Activity containing watch now details.
 */
public class WatchNowActivity extends BaseActivity implements ServerTaskListener {

    private PagerAdapter mAdapter;
    private WatchNowFragment mAllServicesFragment;
    private WatchNowFragment mMyServicesFragment;
    private FanPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Holds the sign-in state seen at the last pause or handled change. onResume compares against
     * it to notice a sign-in or sign-out made on another screen.
     */
    private boolean previousSignInStatus;
    private LinkedHashMap<String, ArrayList<WatchNowData>> mCdpGroupMap;
    private LinkedHashMap<String, ArrayList<WatchNowData>> mCdpGroupMapAll;
    private WatchNowTask mCdpTask;
    /**
     * Gson needs the full generic map type to write the map; the anonymous TypeToken subclass
     * captures that type.
     */
    private Type watchNowGroupType = new TypeToken<LinkedHashMap<String, ArrayList<WatchNowData>>>() {
    }.getType();
    /**
     * Read at startup and later given the "content_all" and "content_mine" JSON. getItem copies it
     * for each page, and updateFragments passes it to loadData.
     */
    private Bundle mIntentExtras;
    private TileDetails mTileData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        mIntentExtras = getIntent().getExtras();
        String contentDataString = mIntentExtras.getString("content_data");
        // mTileData supplies the title now, and every WatchNowTask is later built from it.
        mTileData = mGson.fromJson(contentDataString, TileDetails.class);
        setNavigationIndicator(false);
        setTitle(mTileData.tileData.title);
        mViewPager = (FanPager) findViewById(R.id.pager);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Builds the adapter through setTabs, because mAdapter is null. It must run before
        // setCurrentItem so the pager has pages to select.
        updateFragments();
        // A signed-in user starts on Mine. Recording the state here keeps the first onResume from
        // fetching again.
        if (AuthenticationTask.isSignIn(this)) {
            mViewPager.setCurrentItem(1);
            previousSignInStatus = true;
        } else {
            mViewPager.setCurrentItem(0); //Display all tab
            previousSignInStatus = false;
        }
        mTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    if (!AuthenticationTask.isSignIn(WatchNowActivity.this)) {
                        Intent intent = new Intent(WatchNowActivity.this, SignInActivity.class);
                        intent.putExtra("set_background_bitmap", true);
                        intent.putExtra("Trigger", "WatchNow Filter");
                        // Request code 3 is what makes onActivityResult fetch again and move to
                        // Mine after a successful sign-in.
                        startActivityForResult(intent, 3);
                        // Snaps back to All while sign-in is pending, so Mine is never shown to a
                        // signed-out user.
                        mViewPager.setCurrentItem(0); //Display all tab
                        mAdapter.notifyDataSetChanged();
                    } else {
                        MixPanel.getsInstance().trackTabFilter("WatchNow Details Filter",
                                "Mine", "WatchNow Details", null);
                    }
                } else {
                    MixPanel.getsInstance().trackTabFilter("WatchNow Details Filter",
                            "All", "WatchNow Details", null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Fetches again only when the state differs. For example, if the user signed out on another
     * screen, previous is true and current is false, so the screen shows All, starts a new task
     * and shows the progress bar.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean currentSignInStatus;
        if (AuthenticationTask.isSignIn(this)) {
            currentSignInStatus = true;
        } else {
            currentSignInStatus = false;
        }

        if (currentSignInStatus != previousSignInStatus) {
            previousSignInStatus = currentSignInStatus;
            if (AuthenticationTask.isSignIn(this)) {
                mViewPager.setCurrentItem(1); //Display my tab
            } else {
                mViewPager.setCurrentItem(0); //Display all tab
            }
            mCdpTask = new WatchNowTask(this, mTileData, this);
            mCdpTask.getProgramGroups("cdp.json", true);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the state at pause so that a change made on another screen is noticed in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (AuthenticationTask.isSignIn(this)) {
            previousSignInStatus = true;
        } else {
            previousSignInStatus = false;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        invalidateOptionsMenu();
        // Codes 3 and 19 with RESULT_OK both fetch again and pass RESULT_OK on to the caller. Only
        // code 3, the sign-in started from the Mine tab, switches to Mine.
        if ((requestCode == 3 || requestCode == 19)
                && resultCode == RESULT_OK) {
            mCdpTask = new WatchNowTask(this, mTileData, this);
            mCdpTask.getProgramGroups("cdp.json", true);
            setResult(RESULT_OK);
            mProgressBar.setVisibility(View.VISIBLE);
            if (requestCode == 3) {
                mViewPager.setCurrentItem(1); //Display my tab
            }
        } else if (requestCode == 29 && resultCode == RESULT_OK) {
            // Code 29 returns a position to play, where -1 means the extra was absent. The
            // position is played in the fragment of the tab currently shown by mTabLayout.
            int playbackPosition = data.getIntExtra("playback_items_position", -1);
            if (playbackPosition != -1) {
                if (mTabLayout.getTab() == 0) {
                    mAllServicesFragment.playMedia(playbackPosition);
                } else {
                    mMyServicesFragment.playMedia(playbackPosition);
                }
            }
        } else if (!AuthenticationTask.isSignIn(this)) {
            // Any other result while signed out rebuilds the fragment data and disables paging
            // before returning to All.
            updateFragments();
            mViewPager.setCurrentItem(0); //Display all tab

        }
    }

    @Override
    public void onTaskSucceeded(int originatingTaskId, Object response) {
        super.onTaskSucceeded(originatingTaskId, response);
        switch (originatingTaskId) {
            case 24:
                // The response for id 24 is the Mine map. The All map is read from the same task
                // that made the request.
                mCdpGroupMap = (LinkedHashMap<String, ArrayList<WatchNowData>>) response;
                mCdpGroupMapAll = mCdpTask.getGroupMapAll();
                // The key ends with the tile id, so each tile's Mine map is stored separately.
                SharedPrefUtils.updateWatchNowString("my_program_links" + mTileData.id,
                        mGson.toJson(mCdpGroupMap, watchNowGroupType));
                //Update Data in fragments
                mIntentExtras.putString("content_all",
                        mGson.toJson(mCdpGroupMapAll, watchNowGroupType));
                mIntentExtras.putString("content_mine",
                        mGson.toJson(mCdpGroupMap, watchNowGroupType));
                updateFragments();
                mProgressBar.setVisibility(View.GONE);
                break;
            case 45:
                // Id 45 returns to All and starts a fresh fetch with the progress bar showing.
                mViewPager.setCurrentItem(0);
                mCdpTask = new WatchNowTask(this, mTileData, this);
                mCdpTask.getProgramGroups("cdp.json", true);
                mProgressBar.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    /**
     * The first call only builds the adapter. Later calls set "SelectedWatchNowTab" to 0 and then
     * 1 in the shared bundle before each loadData, so each fragment is handed its own tab index. A
     * fragment the pager has not created yet is skipped. Paging follows the sign-in state on every
     * call.
     */
    private void updateFragments() {
        if (mAdapter == null) {
            setTabs();
        } else {
            mIntentExtras.putInt("SelectedWatchNowTab", 0);
            if (mAllServicesFragment != null) {
                mAllServicesFragment.loadData(mIntentExtras);
            }
            mIntentExtras.putInt("SelectedWatchNowTab", 1);
            if (mMyServicesFragment != null) {
                mMyServicesFragment.loadData(mIntentExtras);
            }
        }
        if (!AuthenticationTask.isSignIn(this)) {
            mViewPager.setPagingEnabled(false);
        } else {
            mViewPager.setPagingEnabled(true);
        }
    }

    private void setTabs() {
        mAdapter = new PagerAdapter();
        mTabLayout.setDistributeEvenly(true);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setViewPager(mViewPager);
    }

    /**
     * Holds two fixed pages. POSITION_NONE makes notifyDataSetChanged rebuild both pages through
     * instantiateItem.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        private static final int PAGE_COUNT = 2;

        public PagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored pages come back without getItem, so keep the references here as well.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                mAllServicesFragment = (WatchNowFragment) item;
            } else {
                mMyServicesFragment = (WatchNowFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = ResourceUtils.getString(R.string.all);
                    break;
                case 1:
                    title = ResourceUtils.getString(R.string.mine);
                    break;
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            // The page gets a copy, so setting its tab index leaves mIntentExtras and the other
            // page's arguments unchanged.
            Bundle mFragmentData = new Bundle(mIntentExtras);
            WatchNowFragment fragment;
            if (position == 0) {
                mFragmentData.putInt("SelectedWatchNowTab", 0);
                mAllServicesFragment = WatchNowFragment.init(mFragmentData);
                fragment = mAllServicesFragment;

            } else {
                mFragmentData.putInt("SelectedWatchNowTab", 1);
                mMyServicesFragment = WatchNowFragment.init(mFragmentData);
                fragment = mMyServicesFragment;

            }
            return fragment;
        }
    }
}
