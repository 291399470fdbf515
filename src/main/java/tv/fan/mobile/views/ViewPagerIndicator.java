/*
 * Draws one dot per adapter page of a bound ViewPager and gives the current page's dot a different
 * color. setViewPager registers the view as the pager's page-change listener and reads its current
 * item. After that, onPageSelected keeps mCurrentPage in step and redraws, and each page event is
 * also passed on to the listener given to setOnPageChangeListener. Size and dots come from the
 * adapter's count at measure and draw time, so a changed count shows only after
 * notifyDataSetChanged.
 */
package tv.fan.mobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import tv.fan.mobile.interfaces.PageIndicator;

/**
 * Row of dots under a ViewPager, one per page, centred, with the current page's dot in the
 * selected color. Page events of the bound pager are forwarded to the listener set here.
 */
public class ViewPagerIndicator extends View implements PageIndicator {

    /**
     * Null until setViewPager is called; setCurrentItem dereferences it without a check, so the
     * pager must be bound first.
     */
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * Radius and gap are 4 and 8 density-independent pixels, converted once in the constructor: on
     * a density of 2 they become 8 and 16 pixels.
     */
    private float mRadius;
    private float mGap;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNormalColor = Color.GRAY;
    private int mSelectedColor = Color.WHITE;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mGap = 8 * density;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Detaching from a previously bound pager stops its events from moving these dots. The new
        // pager must not be null, since it is used without a check.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Both calls are needed: a new page count changes the measured width, and the highlighted
        // dot may change as well.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Strip width is count diameters plus count−1 gaps: with 3 pages, radius 8 and gap 16,
        // that is 48 + 32 = 80 pixels plus padding. With no pages, only the padding is requested.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + (count > 0 ? count * 2 * mRadius + (count - 1) * mGap : 0));
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // A single page needs no indicator.
        if (count <= 1) {
            return;
        }
        float stripWidth = count * 2 * mRadius + (count - 1) * mGap;
        // Centres the strip between the paddings. Each dot centre is its left edge plus one
        // radius, stepping by one diameter plus one gap: 8, 40 and 72 pixels from the strip's left
        // edge in the example above.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - stripWidth) / 2;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mCurrentPage ? mSelectedColor : mNormalColor);
            canvas.drawCircle(left + mRadius + i * (2 * mRadius + mGap), centerY, mRadius, mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection changes which dot is highlighted; scroll offsets are forwarded but
        // never drawn.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
