/*
 * Turns touches on a RecyclerView into row click callbacks. Each intercepted event goes to a
 * GestureDetector, and its answer decides whether the row under the finger is reported with its
 * adapter position.
 */
package tv.fan.mobile.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports single taps on a RecyclerView's rows with the tapped child and its adapter position.
 * Touches are never consumed, so rows and scrolling keep working.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Answering true here makes the detector's onTouchEvent return true for the up
                // event that ends a tap, which is the signal read below.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        boolean isSingleTap = mGestureDetector.onTouchEvent(e);
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (isSingleTap && childView != null && mListener != null) {
            // A child that no longer maps to an adapter item, for example while it is being
            // removed, gives NO_POSITION, and such taps are dropped.
            int position = view.getChildAdapterPosition(childView);
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(childView, position);
            }
        }
        // Returning false leaves every event with the RecyclerView, so the two empty methods below
        // are never needed.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
