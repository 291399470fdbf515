/*
 * Shows a two-tab pager with the cast and the crew of one title. onCreate parses the tile JSON and
 * the detail JSON from the launching intent. It then re-serialises the cast list and the crew list
 * into two separate argument bundles, and each bundle also carries the full detail JSON. The inner
 * adapter gives the cast bundle to page 0 and the crew bundle to page 1, first copying in the
 * parent navigation strings when the intent supplied them. Selecting a page reports the chosen tab
 * to analytics.
 */
package tv.fan.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.fragments.CastAndCrewFragment;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.cdp.CDPDetails;
import tv.fan.mobile.models.cdp.CastCrew;
import tv.fan.mobile.models.up.LogicalParentInfo;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.TabLayout;

public class CastAndCrewListActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    public static final String TAG = CastAndCrewListActivity.class.getSimpleName();

    private ViewPager mCastAndCrewPager;
    private TabLayout mCastAndCrewTabLayout;
    private CastAndCrewAdapter mCastAndCrewAdapter;
    private Bundle mCastData;
    private Bundle mCrewData;
    /**
     * Stays null when the intent has no extras, and getItem checks for that before copying the
     * navigation keys.
     */
    private LogicalParentInfo mParentInfo = null;

    @Override
    protected void onCreate(Bundle bundleData) {
        super.onCreate(bundleData);
        setContentView(R.layout.activity_view_pager);
        setNavigationIndicator(false);
        Bundle extras = getIntent().getExtras();

        mCastAndCrewPager = (ViewPager) findViewById(R.id.pager);
        mCastAndCrewTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Both bundles are created even without extras, so getItem always has a non-null, possibly
        // empty, argument bundle to hand over.
        mCastData = new Bundle();
        mCrewData = new Bundle();

        if (extras != null) {
            mParentInfo = new LogicalParentInfo(extras.getString("activity_to_start", null),
                    extras.getString("fragment_to_start", null),
                    extras.getString("sound_track_data", null));
            LogUtils.d(TAG, " UP CastAndCrewListActivity = " + mParentInfo.getString());
            String tileDetailString = extras.getString("content_data");
            String cdpDetailString = extras.getString("cdp_data");
            TileDetails mTileData = mGson.fromJson(tileDetailString, TileDetails.class);
            CDPDetails mCdpModel = mGson.fromJson(cdpDetailString, CDPDetails.class);
            setTitle(mTileData.tileData.title);
            // Because of generic type erasure, Gson needs the full ArrayList<CastCrew> type to
            // serialise each element with its fields.
            Type objectType = new TypeToken<ArrayList<CastCrew>>() {}.getType();
            mCastData.putString("content_data", mGson.toJson(mCdpModel.cast, objectType));
            // Both bundles store the whole detail model under the same key, so each fragment gets
            // it next to its own list.
            mCastData.putString("cdp_data", mGson.toJson(mCdpModel, CDPDetails.class));
            mCrewData.putString("content_data", mGson.toJson(mCdpModel.crew, objectType));
            mCrewData.putString("cdp_data", mGson.toJson(mCdpModel, CDPDetails.class));
        }

        // Runs after both bundles are filled, because the adapter's getItem reads them when the
        // pager asks for pages.
        setTabs();
        // Registered only after setTabs has attached the pager to the tab layout.
        mCastAndCrewTabLayout.setOnPageChangeListener(this);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 is the cast tab, and every other position counts as crew, which matches the
        // two-page adapter.
        if (position == 0) {
            MixPanel.getsInstance().trackTabFilter("Cast & Crew Filter", "Cast", "Cast & Crew Details", null);
        } else {
            MixPanel.getsInstance().trackTabFilter("Cast & Crew Filter", "Crew", "Cast & Crew Details", null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class CastAndCrewAdapter extends FragmentPagerAdapter {

        private static final int PAGE_COUNT = 2;

        public CastAndCrewAdapter() {
            super(getSupportFragmentManager());
        }

        /**
         * POSITION_NONE makes the pager treat every existing page as removed on a data-set change,
         * so fragments are rebuilt instead of reused.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position other than 0 or 1 falls through the switch and returns an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = ResourceUtils.getString(R.string.cast);
                    break;
                case 1:
                    title = ResourceUtils.getString(R.string.crew);
                    break;
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                fragment = new CastAndCrewFragment();
                // The same bundle object is reused on every call, so the navigation keys are
                // rewritten into it before it becomes the fragment's arguments.
                if (mParentInfo != null) {
                    mCastData.putString("activity_to_start", mParentInfo.getActivityName());
                    mCastData.putString("fragment_to_start", mParentInfo.getFragment());
                    mCastData.putString("sound_track_data", mParentInfo.getExtraData());
                }
                fragment.setArguments(mCastData);
            } else {
                fragment = new CastAndCrewFragment();
                if (mParentInfo != null) {
                    mCrewData.putString("activity_to_start", mParentInfo.getActivityName());
                    mCrewData.putString("fragment_to_start", mParentInfo.getFragment());
                    mCrewData.putString("sound_track_data", mParentInfo.getExtraData());
                }
                fragment.setArguments(mCrewData);
            }
            return fragment;
        }
    }

    private void setTabs() {
        mCastAndCrewAdapter = new CastAndCrewAdapter();
        mCastAndCrewTabLayout.setDistributeEvenly(true);
        mCastAndCrewPager.setAdapter(mCastAndCrewAdapter);
        mCastAndCrewTabLayout.setViewPager(mCastAndCrewPager);
    }
}
