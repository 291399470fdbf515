/*
 * A ScrollView that relays each change of its scroll position, with the new and old offsets, to
 * one optional listener held in a field. The listener is attached with setOnScrollChangedListener
 * and gets the view itself as the source.
 */
package tv.fan.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position changes to a listener, which blurs the content
 * behind it as the page scrolls.
 */
public class BlurScrollView extends ScrollView {

    private OnScrollChangedListener mOnScrollChangedListener;

    public BlurScrollView(Context context) {
        super(context);
    }

    public BlurScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The ScrollView's own handling runs before the listener hears of the change; nothing is
        // sent while no listener is set.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * Only one listener is held, so a new one replaces the old, and passing null stops the
     * reports.
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
    }
}
