/*
 * Keeps a scrollable row of tab titles in step with a ViewPager. setViewPager builds one TextView
 * per page inside the inner TabStrip and registers a single internal listener. On each scroll step
 * that listener calls selectTab, which hands the position and fraction to TabStrip and scrolls the
 * row; on each selection it recolours the titles. It then passes every event on to the caller's
 * listener. TabStrip keeps the values it was given and draws the indicator between the current
 * title and the next one.
 */
package tv.fan.mobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.fan.mobile.R;

/**
 * Horizontal strip of tab titles taken from the bound ViewPager's adapter (getPageTitle), with an
 * indicator line under the selected tab that follows the pager as it scrolls. Tapping a title
 * selects its page. The pager's page events are forwarded to the listener set here, which may be
 * set before the pager is bound; a tab set before binding is applied when the pager is bound.
 */
public class TabLayout extends HorizontalScrollView {

    /**
     * These sizes are in dp and are turned into pixels by dipsToPixels when tabs are built,
     * scrolled or drawn.
     */
    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_VERTICAL_PADDING_DIPS = 12;
    private static final int INDICATOR_HEIGHT_DIPS = 3;

    private TabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * One instance lives as long as the view, so it can be unregistered from a previous pager when
     * another is bound.
     */
    private InternalViewPagerListener mInternalListener = new InternalViewPagerListener();
    /**
     * Read only while tabs are built, so it must be set before setViewPager to take effect.
     */
    private boolean mDistributeEvenly;
    /**
     * Title size in sp, used both for titles that exist now and for those built later.
     */
    private int mFontSize = 14;
    /**
     * -1 means no tab is waiting for a pager.
     */
    private int mPendingTab = -1;
    private int mSelectedTextColor;
    private int mNormalTextColor;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets the strip stretch to at least the scroll view's width, which the
        // weighted even layout needs when the titles are narrower than the screen.
        setFillViewport(true);
        mSelectedTextColor = getResources().getColor(R.color.default_font_color);
        mNormalTextColor = getResources().getColor(R.color.secondary_font_color);
        mTabStrip = new TabStrip(context);
        // The indicator takes the selected title's colour.
        mTabStrip.mIndicatorPaint.setColor(mSelectedTextColor);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Gives every tab the same width, filling the strip; otherwise tabs wrap their titles.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Read on every page event, so it may be set or replaced at any time.
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Title size in sp.
     */
    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            ((TextView) mTabStrip.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
        }
    }

    public int getTab() {
        if (mViewPager != null) {
            return mViewPager.getCurrentItem();
        }
        // Before binding, the pending tab is reported, or 0 when none is set.
        return mPendingTab >= 0 ? mPendingTab : 0;
    }

    public void setTab(int tab) {
        if (mViewPager != null) {
            // Once bound, the pager's own events move the indicator and recolour the titles.
            mViewPager.setCurrentItem(tab);
        } else {
            mPendingTab = tab;
        }
    }

    /**
     * Binds the pager and builds one tab per page; calling it again rebuilds the tabs.
     */
    public void setViewPager(ViewPager viewPager) {
        // On rebinding, the old pager stops feeding this view and its tabs are discarded.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mInternalListener);
        }
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mInternalListener);
        populateTabStrip();
        // A pending tab with no matching page is dropped; a valid one is applied without
        // animation, so the first frame already shows it.
        if (mPendingTab >= 0 && mPendingTab < mTabStrip.getChildCount()) {
            mViewPager.setCurrentItem(mPendingTab, false);
        }
        mPendingTab = -1;
        // Syncs the indicator and the scroll with the current page directly, whether or not a tab
        // was pending.
        selectTab(mViewPager.getCurrentItem(), 0f);
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        // With no adapter the strip stays empty; tabs are built only during binding, so the pager
        // needs its adapter before setViewPager.
        if (adapter == null) {
            return;
        }
        int horizontalPadding = dipsToPixels(TAB_PADDING_DIPS);
        int verticalPadding = dipsToPixels(TAB_VERTICAL_PADDING_DIPS);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setSingleLine(true);
            tabView.setAllCaps(true);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
            tabView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            tabView.setText(adapter.getPageTitle(i));
            tabView.setTextColor(mNormalTextColor);
            LinearLayout.LayoutParams layoutParams;
            if (mDistributeEvenly) {
                // Width 0 with weight 1 makes the LinearLayout split the strip's width equally
                // among the tabs.
                layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            } else {
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // A final copy of the index, so each click listener selects its own page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView, layoutParams);
        }
    }

    private void selectTab(int position, float positionOffset) {
        int tabCount = mTabStrip.getChildCount();
        // Out-of-range positions, such as a page that has no tab, change nothing.
        if (tabCount == 0 || position < 0 || position >= tabCount) {
            return;
        }
        mTabStrip.onViewPagerPageChanged(position, positionOffset);
        View selectedTab = mTabStrip.getChildAt(position);
        // Example at density 2: a tab with left 200 px, width 120 and offset 0.5 gives 260, and
        // subtracting 2 × 32 px gives 196.
        int scrollX = selectedTab.getLeft() + (int) (positionOffset * selectedTab.getWidth());
        if (position > 0 || positionOffset > 0) {
            // Keeps part of the previous tab in view.
            scrollX -= dipsToPixels(TAB_PADDING_DIPS) * 2;
        }
        // HorizontalScrollView limits the value to its scroll range, so a negative result ends up
        // at 0.
        scrollTo(scrollX, 0);
    }

    private void updateTitleColors(int selectedPosition) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            ((TextView) mTabStrip.getChildAt(i)).setTextColor(
                    i == selectedPosition ? mSelectedTextColor : mNormalTextColor);
        }
    }

    private int dipsToPixels(int dips) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dips * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * The last scroll state the pager reported, used to tell a drag from a direct selection.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called again and again while pages move, with the left page's position and its
            // fraction towards the next one.
            selectTab(position, positionOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A selection without dragging (a tab tap or setCurrentItem) moves the indicator at
            // once.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                selectTab(position, 0f);
            }
            // Titles are recoloured on every selection, whether it came from a drag or was direct.
            updateTitleColors(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * The row of tab views; draws the selected indicator under the current tab, moved towards
     * the next tab by the pager's scroll offset.
     */
    private class TabStrip extends LinearLayout {
        private Paint mIndicatorPaint = new Paint();
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, so without this the indicator would never be
            // drawn.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            // Titles are recoloured here only when the pager rests exactly on a page; during a
            // scroll they keep their colours until onPageSelected or the settled position.
            if (positionOffset == 0f) {
                updateTitleColors(position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Guards draws that happen before any tab exists or after the tabs were rebuilt with
            // fewer pages.
            if (getChildCount() == 0 || mSelectedPosition >= getChildCount()) {
                return;
            }
            View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            // Example: offset 0.25, current title at 0..100, next at 100..180, gives left 0.25 ×
            // 100 + 0.75 × 0 = 25 and right 0.25 × 180 + 0.75 × 100 = 120.
            if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
                View nextTitle = getChildAt(mSelectedPosition + 1);
                left = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right);
            }
            int height = getHeight();
            // The bar sits along the strip's bottom edge and is as tall as INDICATOR_HEIGHT_DIPS
            // in pixels.
            canvas.drawRect(left, height - dipsToPixels(INDICATOR_HEIGHT_DIPS), right, height, mIndicatorPaint);
        }
    }
}
