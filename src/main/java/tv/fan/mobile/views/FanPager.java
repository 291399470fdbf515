/*
 * A ViewPager whose swipe paging can be switched off with setPagingEnabled, which both touch
 * overrides read.
 */
package tv.fan.mobile.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FanPager extends ViewPager {
    /**
     * When false, both touch methods return false, so the pager neither takes touches from its
     * children nor swipes.
     */
    private boolean mEnabled  = true;

    public FanPager(Context context) {
        super(context);
    }

    public FanPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mEnabled ? super.onTouchEvent(ev) : false;
    }

    public void setPagingEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
