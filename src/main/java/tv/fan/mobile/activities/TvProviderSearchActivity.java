/*
 * Lets the user type a zip code in a toolbar field and shows the matching line-ups across four
 * tabs: All, Cable, Satellite and Antenna. Each edit that leaves five or more characters sends a
 * search through SearchPageTask. A success with task id 39 replaces mLineUpList, and
 * showSearchResults splits it by type into four lists before updateTab fills the visible page.
 * onCreate builds the pager adapter through updateTab before any search can return, and
 * instantiateItem keeps the four fragment fields pointing at the live pages. Every page receives
 * the one shared SettingTask along with its list.
 */
package tv.fan.mobile.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.fragments.SearchProviderFragment;
import tv.fan.mobile.models.settings.LineUp;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.SearchPageTask;
import tv.fan.mobile.servercommunication.tasks.SettingTask;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.views.ExtendedEditText;
import tv.fan.mobile.views.FanPager;
import tv.fan.mobile.views.TabLayout;

/**
 * Class presenting the line up selection screens.
 */
public class TvProviderSearchActivity extends BaseActivity
        implements ExtendedEditText.OnFocusNotificationListener, ServerTaskListener {

    private ExtendedEditText mEditText;
    private SearchPageTask mSearchPageTask;
    private FanPager mViewPager;
    private SearchProviderFragment mAllFragment;
    private SearchProviderFragment mCableFragment;
    private SearchProviderFragment mSatelliteFragment;
    private SearchProviderFragment mAntenaFragment;
    private TabLayout mTabLayout;
    private PagerAdapter mAdapter;
    private Toolbar mToolbar;
    private SettingTask mSettingTask;
    /**
     * mLineUpList holds the last search result. The other four lists hold the split made by
     * showSearchResults, which replaces them with new lists each time rather than changing them in
     * place.
     */
    private ArrayList<LineUp> mLineUpList = new ArrayList<>();
    private ArrayList<LineUp> mAllLineUpList = new ArrayList<>();
    private ArrayList<LineUp> mCableLineUpList = new ArrayList<>();
    private ArrayList<LineUp> mSatelliteLineUpList = new ArrayList<>();
    private ArrayList<LineUp> mAntennaLineUpList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        setNavigationIndicator(false);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundResource(R.drawable.toolbar_back_ground);
        View view = ResourceUtils.getLayout(R.layout.tool_bar_search_view, null);
        mEditText = (ExtendedEditText) view.findViewById(R.id.fan_tvprovider_edit_text);
        mEditText.setVisibility(View.VISIBLE);
        mEditText.setmEditTextBackground(0);
        // Only digits are accepted, since the field takes a zip code.
        mEditText.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
        mEditText.setEditTextHintColor(Color.parseColor("#80ffffff"));
        mEditText.setEditTextTextColor(Color.WHITE);
        mEditText.setOnFocusNotificationListener(this);
        mEditText.setEditTextHint(ResourceUtils.getString(R.string.search_zip_code));
        mEditText.getText();
        mToolbar.addView(view);

        mViewPager = (FanPager) findViewById(R.id.pager);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Created once and handed to every page by updatetabContent, so all four pages share the
        // same SettingTask.
        mSettingTask = new SettingTask(this);
        // mAdapter is still null here, so this call builds the adapter and the tab listener. Later
        // calls only refill the visible page.
        updateTab();
    }

    @Override
    public void onFocus(View view, boolean isFocused) {

    }

    /**
     * Runs on every edit, and the SearchPageTask is created on the first one and reused. For
     * example, "9021" sends nothing and empties the tabs, while "90210" encodes the text and
     * requests the zip code search URL. Each further character at five or more sends another
     * request.
     */
    @Override
    public void onTextChange(CharSequence charSequence, int start, int before, int count) {
        if (mSearchPageTask == null) {
            mSearchPageTask = new SearchPageTask(this);
        }
        if (charSequence.length() >= 5) {
            String url = "";
            try {
                // The text is URL-encoded as UTF-8 before it goes into the URL. If the encoding
                // exception is thrown it is only printed, and no request is sent.
                url = Urls.getZipCodeSearchUrl(URLEncoder.encode(charSequence.toString(), "UTF-8"));
                mSearchPageTask.getProviderDetails(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        // This is true for any length below five, which covers the empty case as well. The cleared
        // list empties every tab.
        boolean hideList = (charSequence.length() < 5) || charSequence
                .length() == 0;
        if (hideList) {
            mLineUpList.clear();
            showSearchResults(mLineUpList);
        }
    }

    /**
     * A success with id 39 carries the search list. Ids 3 and 4 carry one LineUp, whose lineupId
     * is saved under "old_line_up_id". Id 45 closes the screen. The keyboard is hidden after every
     * success, including ids not matched here.
     */
    @Override
    public void onTaskSucceeded(int originatingTaskId, Object response) {
        if (originatingTaskId == 39) {
            // This replaces the list reference itself, so a later clear in onTextChange empties
            // the server's list object.
            mLineUpList = (ArrayList<LineUp>) response;
            showSearchResults(mLineUpList);
            setResult(RESULT_OK);
        } else if (originatingTaskId == 3 || originatingTaskId == 4) {
            LineUp lineUp = (LineUp) response;
            SharedPrefUtils.updateString("old_line_up_id", lineUp.lineupId);
            setResult(RESULT_OK);
        } else if (originatingTaskId == 45) {
            setResult(RESULT_OK);
            finish();
        }
        TextUtils.hideKeyboard(this);
    }

    @Override
    public void onTaskFailed(int originatingTaskId, Object errorResponse) {
        // After a failed search the previous results are shown again, so the tabs keep their last
        // content.
        if (originatingTaskId == 39) {
            showSearchResults(mLineUpList);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // If the user is no longer signed in when the screen comes back, it closes with RESULT_OK.
        if (!AuthenticationTask.isSignIn(this)) {
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * Sorts one list into four new ones by substring of type, checked in the order cable,
     * satellite, antenna, so a type containing both "CABLE" and "SATELLITE" lands only in Cable.
     * Every item goes into All, even one that matches no type. For example, the types CABLE,
     * SATELLITE, OTHER give All 3, Cable 1, Satellite 1, Antenna 0.
     */
    private void showSearchResults(ArrayList<LineUp> mLineUpList1) {

        ArrayList<LineUp> mCableDataNew = new ArrayList<>();
        ArrayList<LineUp> mSatelliteDataNew = new ArrayList<>();
        ArrayList<LineUp> mAntennaDataNew = new ArrayList<>();
        ArrayList<LineUp> mAllDataNew = new ArrayList<>();
        if (mLineUpList1.size() > 0) {
            for (LineUp tileData : mLineUpList1) {
                if (tileData.type.contains("CABLE")) {
                    mCableDataNew.add(tileData);
                } else if (tileData.type.contains("SATELLITE")) {
                    mSatelliteDataNew.add(tileData);
                } else if (tileData.type.contains("ANTENNA")) {
                    mAntennaDataNew.add(tileData);
                }
                mAllDataNew.add(tileData);
            }
        }

        // New lists are swapped in, so a list already given to a fragment is never changed
        // afterwards.
        mAllLineUpList = mAllDataNew;
        mCableLineUpList = mCableDataNew;
        mSatelliteLineUpList = mSatelliteDataNew;
        mAntennaLineUpList = mAntennaDataNew;
        updateTab();
    }

    /**
     * The first call wires the adapter, the tab layout and the page listener. Every later call
     * only refills the current page.
     */
    private void updateTab() {
        if (mAdapter == null) {
            mAdapter = new PagerAdapter();
            mTabLayout.setDistributeEvenly(true);
            // The pager must have its adapter before the tab layout is attached to it, because the
            // tab layout builds its tabs from that pager.
            mViewPager.setAdapter(mAdapter);
            mTabLayout.setViewPager(mViewPager);
            mTabLayout.setFontSize(16);
            mTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // updatetabContent fills only the current page, so selecting a tab is what
                    // loads that tab's latest list.
                    updatetabContent();
                    // Positions follow the titles in getPageTitle. Any position above 2 is logged
                    // as Antenna.
                    if (position == 0) {
                        MixPanel.getsInstance()
                                .trackTabFilter("Lineup Filter", "All",
                                        "Settings", null);
                    } else if (position == 1) {
                        MixPanel.getsInstance()
                                .trackTabFilter("Lineup Filter", "Cable",
                                        "Settings", null);
                    } else if (position == 2) {
                        MixPanel.getsInstance()
                                .trackTabFilter("Lineup Filter", "Satellite",
                                        "Settings", null);
                    } else {
                        MixPanel.getsInstance()
                                .trackTabFilter("Lineup Filter", "Antenna",
                                        "Settings", null);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } else {
            updatetabContent();
        }
    }

    /**
     * Fills only the current page. The fragment field is null until the pager has instantiated that page
     * (a recreated screen restores the zip code field before that), and such a page is skipped.
     */
    public void updatetabContent() {
        if (mViewPager.getCurrentItem() == 0 && mAllFragment != null) {
            mAllFragment.setAdapter(mAllLineUpList, mSettingTask);
        } else if (mViewPager.getCurrentItem() == 1 && mCableFragment != null) {
            mCableFragment.setAdapter(mCableLineUpList, mSettingTask);
        } else if (mViewPager.getCurrentItem() == 2 && mSatelliteFragment != null) {
            mSatelliteFragment.setAdapter(mSatelliteLineUpList, mSettingTask);
        } else if (mViewPager.getCurrentItem() == 3 && mAntenaFragment != null) {
            mAntenaFragment.setAdapter(mAntennaLineUpList, mSettingTask);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate an empty menu.
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        return true;
    }

    /**
     * Holds four fixed pages. Returning POSITION_NONE from getItemPosition makes the pager treat
     * every page as changed whenever notifyDataSetChanged runs.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        private static final int PAGE_COUNT = 4;

        public PagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored pages skip getItem, so the stored references are taken from here as well.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                mAllFragment = (SearchProviderFragment) item;
            } else if (position == 1) {
                mCableFragment = (SearchProviderFragment) item;
            } else if (position == 2) {
                mSatelliteFragment = (SearchProviderFragment) item;
            } else if (position == 3) {
                mAntenaFragment = (SearchProviderFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = ResourceUtils.getString(R.string.all);
                    break;
                case 1:
                    title = ResourceUtils.getString(R.string.cable);
                    break;
                case 2:
                    title = ResourceUtils.getString(R.string.satellite);
                    break;
                case 3:
                    title = ResourceUtils.getString(R.string.antenna);
                    break;
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            // The plain Fragment is returned only for a position outside 0–3, which getCount never
            // produces.
            Fragment fragment = new Fragment();
            if (position == 0) {
                // FragmentPagerAdapter calls getItem only when its fragment manager has no
                // fragment for that position yet. The field is also set here so that a fresh page
                // can be reached by updatetabContent.
                mAllFragment = new SearchProviderFragment();
                fragment = mAllFragment;
            } else if (position == 1) {
                mCableFragment = new SearchProviderFragment();
                fragment = mCableFragment;
            } else if (position == 2) {
                mSatelliteFragment = new SearchProviderFragment();
                fragment = mSatelliteFragment;
            } else if (position == 3) {
                mAntenaFragment = new SearchProviderFragment();
                fragment = mAntenaFragment;
            }

            return fragment;
        }
    }
}
