/*
 * onCreate parses the "content_data" JSON into a ReviewObject once and builds one argument Bundle
 * per page from it. Only then does setTabs attach ReviewAdapter, whose getItem hands each new
 * ReviewFragment the Bundle for its page. Both Bundles carry the full review JSON under
 * "bundlekey" plus one review list serialized again on its own. onPageSelected reports each page
 * the user moves to as a "Reviews Filter" event.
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
import tv.fan.mobile.fragments.ReviewFragment;
import tv.fan.mobile.models.cdp.ExternalReviews;
import tv.fan.mobile.models.cdp.ReviewObject;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.TabLayout;

/**
 * Two-tab pager of reviews, both shown by ReviewFragment. Page 0 is always Rotten Tomatoes and
 * page 1 always Metacritic; the pager opens on Metacritic when the caller passes
 * list_type "meta_critic".
 */
public class ReviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    public static final String TAG = ReviewActivity.class.getSimpleName();

    private ViewPager mReviewPager;
    private TabLayout mReviewTabLayout;
    private ReviewAdapter mReviewAdapter;
    /**
     * Arguments for page 0 and page 1. They stay empty Bundles when there are no extras or the
     * JSON parses to null, and each ReviewFragment then gets no review keys at all.
     */
    private Bundle mRottenData;
    private Bundle mMetaCriticData;

    @Override
    protected void onCreate(Bundle bundleData) {
        super.onCreate(bundleData);
        setContentView(R.layout.activity_view_pager);
        setNavigationIndicator(false);
        Bundle extras = getIntent().getExtras();

        mReviewPager = (ViewPager) findViewById(R.id.pager);
        mReviewTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mRottenData = new Bundle();
        mMetaCriticData = new Bundle();
        boolean isMetaCritic = false;

        if (extras != null) {
            String reviewString = extras.getString("content_data");
            // Gson returns null for a null or empty string, which is why reviewObject is checked
            // before use.
            ReviewObject reviewObject = mGson.fromJson(reviewString, ReviewObject.class);
            // Calling equals on the literal keeps a missing list_type from throwing. Any value
            // other than "meta_critic" leaves the pager on page 0.
            isMetaCritic = "meta_critic".equals(extras.getString("list_type"));
            if (reviewObject != null) {
                setTitle(reviewObject.title);
                // The TypeToken keeps the generic element type, so Gson writes each list as an
                // array of ExternalReviews rather than as a raw list.
                Type objectType = new TypeToken<ArrayList<ExternalReviews>>() {}.getType();
                // ReviewFragment shows Rotten Tomatoes whenever it gets a rotten list, so the
                // Metacritic page gets only the Metacritic list.
                mRottenData.putString("bundlekey", reviewString);
                mRottenData.putString("bundlekeyrotten", mGson.toJson(reviewObject.externalReviewsRotten, objectType));
                mMetaCriticData.putString("bundlekey", reviewString);
                mMetaCriticData.putString("bundlekeymeta", mGson.toJson(reviewObject.externalReviewsMetacritic, objectType));
            }
        }

        // setTabs must run before setCurrentItem(1), because a ViewPager without an adapter
        // ignores the request and would stay on page 0.
        setTabs();
        if (isMetaCritic) {
            mReviewPager.setCurrentItem(1);
        }
        // Set after the opening page is chosen, so only the user's tab changes are tracked.
        mReviewTabLayout.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 counts as Metacritic; with PAGE_COUNT at 2, that is only
        // position 1.
        if (position == 0) {
            MixPanel.getsInstance().trackTabFilter("Reviews Filter", "Rotten Tomatoes", "Reviews Details", null);
        } else {
            MixPanel.getsInstance().trackTabFilter("Reviews Filter", "Metacritic", "Reviews Details", null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class ReviewAdapter extends FragmentPagerAdapter {

        /**
         * Fixed at two pages. getPageTitle and getItem map only 0 and 1, and getPageTitle returns
         * an empty title for any other position.
         */
        private static final int PAGE_COUNT = 2;

        public ReviewAdapter() {
            // Pages live in the activity's support FragmentManager. FragmentPagerAdapter
            // reattaches a fragment it already made for a page and calls getItem only when none
            // exists.
            super(getSupportFragmentManager());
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
                    title = ResourceUtils.getString(R.string.review_rotten_tomatoes_tab);
                    break;
                case 1:
                    title = ResourceUtils.getString(R.string.review_metacritic_tab);
                    break;
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh ReviewFragment each call; the page index alone decides which of the two
            // prepared Bundles it gets.
            Fragment fragment = new ReviewFragment();
            if (position == 0) {
                fragment.setArguments(mRottenData);
            } else {
                fragment.setArguments(mMetaCriticData);
            }
            return fragment;
        }
    }

    private void setTabs() {
        mReviewAdapter = new ReviewAdapter();
        mReviewTabLayout.setDistributeEvenly(true);
        mReviewPager.setAdapter(mReviewAdapter);
        mReviewTabLayout.setViewPager(mReviewPager);
    }
}
