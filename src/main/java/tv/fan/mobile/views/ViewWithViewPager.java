/*
 * An auto-advancing carousel: a ViewPager fed by CorouselPagerAdapter with a tile's event list,
 * and a CircleCounterStrip whose dot is the adapter position modulo the event count. A Handler
 * posts a runnable after duration ms that advances one page. The resulting onPageSelected re-arms
 * the timer, so the pages keep cycling. Touching the pager pauses the timer and releasing it
 * resumes. The position is saved to the grid adapter on detach and read back at construction.
 * Orientation picks the padding and a page transformer that fades neighbouring pages.
 */
package tv.fan.mobile.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.CorouselPagerAdapter;
import tv.fan.mobile.adapters.TVListingGridAdapter;
import tv.fan.mobile.models.ontv.OnTvEvents;
import tv.fan.mobile.models.ontv.TVListing.TVListingTile;

public class ViewWithViewPager extends FrameLayout {
  private ViewPager viewPager;
  private CorouselPagerAdapter viewPagerAdapter;
  private View carouselView;
  private ProgressBar mCarouselProgressBar;
  /**
   * Extra fraction of a page exposed by the side padding in landscape, where
   * LandscapePageTransformer starts fading pages to the right.
   */
  private float landscapeImagePositionOffset = 0;
  private CircleCounterStrip mCircleCounter;
  private Handler handler = new Handler();
  private Runnable runnable;
  /**
   * Event count used as the divisor that maps adapter positions to indicator dots, so every "%
   * size" below needs it non-zero.
   */
  private int size;
  /**
   * Keeps startAnimation from posting the runnable twice; it is cleared when the runnable fires or
   * clearAnimation runs.
   */
  private boolean isAnimationOn = false;
  /**
   * Current adapter position, kept unreduced; it is reduced modulo size only for the indicator and
   * event lookup.
   */
  private int runPos;
  private int duration = 5000;
  /**
   * Lets save and restart work only between onAttachedToWindow and onDetachedFromWindow.
   */
  private boolean isAttachedToWindow = false;
  private TVListingGridAdapter tvListingGridAdapter;
  private Context mContext;
  private TVListingTile mCarouselTile;

  public ViewWithViewPager(final Context context, final TVListingTile carouselTile,
      boolean isLandscape, TVListingGridAdapter tvListingGridAdapter, int progressBarVisibility) {
    super(context);
    this.tvListingGridAdapter = tvListingGridAdapter;
    size = carouselTile.getOnTvEventsList().size();
    mContext = context;
    mCarouselTile = carouselTile;
    carouselView = LayoutInflater.from(context).inflate(R.layout.corousel_view_pager, this);
    viewPager = (ViewPager) carouselView.findViewById(R.id.viewPager);
    viewPagerAdapter = new CorouselPagerAdapter(carouselTile, context);
    mCarouselProgressBar = ((ProgressBar) carouselView.findViewById(R.id.progressBar));
    mCarouselProgressBar.setVisibility(progressBarVisibility);

    if (isLandscape) {
      final int viewPagerWidth = getResources().getDisplayMetrics().widthPixels;
      final int paddingOpposites =
          getResources().getDimensionPixelOffset(R.dimen.tv_listing_view_pager_padding);
      // Example: width 1080 and padding 90 give 1080 / 900 - 1 = 0.2.
      landscapeImagePositionOffset =
          viewPagerWidth / (float) (viewPagerWidth - 2 * paddingOpposites) - 1;
      viewPager.setPadding(paddingOpposites, 0, paddingOpposites, 0);
      // Turning clipping off lets the neighbouring pages draw inside the padding, so they peek in
      // at both sides.
      viewPager.setClipToPadding(false);
      viewPager.setPageTransformer(true, new LandscapePageTransformer());
    } else {
      viewPager.setPadding(0, 0, 0, 0);
      viewPager.setClipToPadding(true);
      viewPager.setPageTransformer(true, new PortraitPageTransformer());
    }

    viewPager.setAdapter(viewPagerAdapter);
    runPos = tvListingGridAdapter.getCorouselPosition();
    // A saved position of 0 counts as none, so the carousel starts at the middle of the adapter's
    // count, e.g. 100 gives 50.
    if (runPos == 0) {
      runPos = viewPagerAdapter.getCount() / 2;
    }
    viewPager.setCurrentItem(runPos);
    mCircleCounter = (CircleCounterStrip) findViewById(R.id.circleCounter);
    mCircleCounter.setCount(size);
    // Example: runPos 50 with 7 events lights dot 50 % 7 = 1.
    mCircleCounter.setCurrentPosition(runPos % size);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        mCircleCounter.setCurrentPosition(position % size);
        runPos = position;
        // When the runnable has just fired, the flag is already false, so this posts the next
        // advance and closes the auto-advance loop.
        startAnimation();
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    viewPager.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {

        // Returning false leaves the event to the ViewPager, so swiping still works while the
        // timer is paused.
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            clearAnimation();
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            startAnimation();
            break;
        }
        return false;
      }
    });
    if (runnable == null) {
      runnable = new Runnable() {
        @Override
        public void run() {
          // The flag is reset before advancing so the onPageSelected triggered by setCurrentItem
          // can post the next advance.
          isAnimationOn = false;

          runPos = runPos + 1;
          // Wraps past the last page. With count 10 and runPos 9, the next item is 10 % 10 = 0,
          // and onPageSelected then sets runPos to 0.
          viewPager.setCurrentItem(runPos % viewPagerAdapter.getCount());
        }
      };
    }
    // Arms the timer at once; the later call from onAttachedToWindow is a no-op while this post is
    // pending.
    startAnimation();
  }

  public void startAnimation() {

    if (!isAnimationOn) {
      isAnimationOn = true;
      handler.postDelayed(runnable, duration);
    }
  }

  /**
   * Overrides View.clearAnimation without calling super, so it only cancels the pending advance
   * and resets the flag.
   */
  @Override
  public void clearAnimation() {
    isAnimationOn = false;

    handler.removeCallbacks(runnable);
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    isAttachedToWindow = true;
    this.startAnimation();
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Runs before the flag is cleared, because the save is skipped once isAttachedToWindow is
    // false.
    clearAnimationAndSaveCarouselPosition();
    isAttachedToWindow = false;
  }

  public void clearAnimationAndSaveCarouselPosition() {
    if (isAttachedToWindow) {
      this.clearAnimation();
      tvListingGridAdapter.saveCorouselPosition(runPos);
    }
  }

  public void startCarouselAnimation() {
    if (isAttachedToWindow) {
      this.startAnimation();
    }
  }

  /**
   * Refreshes the adapter's data in place and resizes the indicator. When finalList is true, a
   * fresh adapter is installed and the pager is moved back to runPos.
   */
  public void updateTVListingTileData(TVListingTile carouselTile, boolean finalList) {
    viewPagerAdapter.updateTvListingTileData(carouselTile);
    size = carouselTile.getOnTvEventsList().size();
    mCarouselTile = carouselTile;
    mCircleCounter.setCount(size);
    // An empty new list makes size 0, and this modulo then throws ArithmeticException.
    mCircleCounter.setCurrentPosition(runPos % size);
    mCircleCounter.requestLayout();
    viewPagerAdapter.notifyDataSetChanged();
    if (finalList) {
      viewPagerAdapter = new CorouselPagerAdapter(carouselTile, mContext);
      viewPager.setAdapter(viewPagerAdapter);
      viewPager.setCurrentItem(runPos);
      viewPager.refreshDrawableState();
    }
  }

  public void setProgressBarVisibility(int visibility) {
    mCarouselProgressBar.setVisibility(visibility);
  }

  public void updateCarouselOrientation(boolean isLandscape) {

    if (isLandscape) {
      final int viewPagerWidth = getResources().getDisplayMetrics().widthPixels;
      final int paddingOpposites =
          getResources().getDimensionPixelOffset(R.dimen.tv_listing_view_pager_padding);
      // Same computation as in the constructor, repeated so a rotation updates the transformer's
      // fade threshold.
      landscapeImagePositionOffset =
          viewPagerWidth / (float) (viewPagerWidth - 2 * paddingOpposites) - 1;
      viewPager.setPadding(paddingOpposites, 0, paddingOpposites, 0);
      viewPager.setClipToPadding(false);
      viewPager.setPageTransformer(true, new LandscapePageTransformer());
    } else {
      viewPager.setPadding(0, 0, 0, 0);
      viewPager.setClipToPadding(true);
      viewPager.setPageTransformer(true, new PortraitPageTransformer());
    }
    viewPager.refreshDrawableState();
  }

  public OnTvEvents getCurrentCarouselItem() {
    // Returns null when the tile or list is missing or the list is shorter than the reduced index.
    if (mCarouselTile == null
        || mCarouselTile.getOnTvEventsList() == null
        || mCarouselTile.getOnTvEventsList().size() <= runPos % size) {
      return null;
    } else {
      // Tags the event with its 1-based position, e.g. runPos 52 with 7 events gives index 3 and
      // position 4.
      mCarouselTile.getOnTvEventsList().get(runPos % size).carouselPagePosition =
          runPos % size+1;
      return mCarouselTile.getOnTvEventsList().get(runPos % size);
    }
  }

  /**
   * Fades pages by distance: fully opaque within half a page of centre, falling linearly to 0.5 at
   * one page away, and invisible beyond that.
   */
  public class PortraitPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {

      if (position < -1) { // [-Infinity,-1)

        // This page is way off-screen to the left.
        view.setAlpha(0);
      } else if (-1 <= position && position < -0.5f) { // [-1,-0.5)
        // Example: position -0.75 gives 1 - (0.75 - 0.5) = 0.75, and -1 gives 0.5.
        float alpha = Math.abs(1 - (Math.abs(position) - 0.5f));
        view.setAlpha(alpha);
      } else if (-0.5f <= position && position <= 0.5f) { // [-0.5,0.5]

        view.setAlpha(1);
      } else if (0.5 < position && position <= 1) {// (0.5,1]
        float alpha = Math.abs(1 - (Math.abs(position) - 0.5f));
        view.setAlpha(alpha);
      } else if (1 < position) { // (1,+Infinity]

        // This page is way off-screen to the right.
        view.setAlpha(0);
      }
    }
  }

  /**
   * Left pages fade quadratically, while right pages stay opaque until
   * landscapeImagePositionOffset so the page peeking through the padding remains visible.
   */
  public class LandscapePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
      if (position < -1) { // [-Infinity,-1)
        // This page is way off-screen to the left.
        view.setAlpha(0);
      } else if (-1 <= position && position < 0) { // [-1,0)
        // Example: position -0.5 gives 1 - 0.25 = 0.75.
        float alpha = Math.abs(1 - Math.abs(position * position));
        view.setAlpha(alpha);
      } else if (0 <= position && position < landscapeImagePositionOffset) {
        view.setAlpha(1);
      } else if (
          landscapeImagePositionOffset <= position
              && position < landscapeImagePositionOffset + 1) {
        // Example: with an offset of 0.2, position 0.7 gives 1 - 0.5² = 0.75.
        float alpha = Math.abs(1 - Math.abs((position - landscapeImagePositionOffset)*(position - landscapeImagePositionOffset)));
        view.setAlpha(alpha);
      } else if (landscapeImagePositionOffset + 1 <= position) {
        // This page is way off-screen to the right.
        float alpha = Math.abs(1 - Math.abs((position - 1 - landscapeImagePositionOffset)*(position - 1 - landscapeImagePositionOffset)));
        // Here the curve is measured from offset + 1, so a page exactly there gets alpha 1 and one
        // at offset + 2 gets 0.
        view.setAlpha(alpha);
      }
    }
  }
}
