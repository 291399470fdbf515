/*
 * Paints a copy of the current section's header row over the top of a ListView. After each normal
 * draw, updatePinnedView finds the nearest header at or above the first visible row. It builds or
 * reuses a header view from the adapter, measures and lays it out by hand because it is not a
 * child, and computes an upward offset when the next header comes close. dispatchDraw then paints
 * it, and dispatchTouchEvent uses the same visibility and offset to find downs on it. The
 * adapter's data-set observer clears the cached position so the header is rebound after a data
 * change.
 */
package tv.fan.mobile.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section header rows (the view types the adapter reports as pinned) stay pinned
 * at the top while their section scrolls under them; the next header pushes the pinned one up.
 * A tap on the pinned header is cancelled, so it never reaches the row beneath it as a click.
 */
public class SectionListView extends ListView {

    /**
     * Null when the adapter does not implement SectionListAdapter, and then nothing is ever
     * pinned.
     */
    private SectionListAdapter mSectionAdapter;
    /**
     * Built outside the view hierarchy and kept together with the view type and adapter position
     * it was built for; -1 means not built yet.
     */
    private View mPinnedView;
    private int mPinnedViewType = -1;
    private int mPinnedPosition = -1;
    /**
     * Zero or negative shift in pixels, used when the next header pushes the pinned one up.
     */
    private int mPinnedOffset;
    private boolean mIsPinnedVisible;
    /**
     * Set on a down inside the pinned header and held until that gesture ends.
     */
    private boolean mIsPinnedTouched;

    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The row at the same position may now show other content, so forgetting the position
            // forces a rebind on the next draw.
            mPinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            mPinnedPosition = -1;
        }
    };

    public SectionListView(Context context) {
        super(context);
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves from the old adapter to the new one, so changes in the old data stop
        // resetting this view.
        if (mSectionAdapter != null) {
            mSectionAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mSectionAdapter = adapter instanceof SectionListAdapter ? (SectionListAdapter) adapter : null;
        if (mSectionAdapter != null) {
            mSectionAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // The cached header came from the old adapter and must not be given to the new one as a
        // convert view.
        mPinnedView = null;
        mPinnedViewType = -1;
        mPinnedPosition = -1;
        mIsPinnedVisible = false;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows are drawn first, so the pinned copy lies on top of them.
        super.dispatchDraw(canvas);
        updatePinnedView();
        if (mIsPinnedVisible) {
            int saveCount = canvas.save();
            // The clip keeps the header out of the side padding and hides any part pushed above
            // the top padding.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
            canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
            mPinnedView.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The pinned copy spans from the top padding plus the offset down by its own height.
            int pinnedTop = getPaddingTop() + mPinnedOffset;
            mIsPinnedTouched = mIsPinnedVisible && ev.getY() >= pinnedTop
                    && ev.getY() < pinnedTop + mPinnedView.getHeight();
        }
        if (mIsPinnedTouched && action == MotionEvent.ACTION_UP) {
            // The gesture may still scroll the list, but it must not end as a click.
            mIsPinnedTouched = false;
            // A copy of the up event, changed into a cancel, goes to the list and is recycled once
            // it has been dispatched.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            boolean handled = super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return handled;
        }
        // A cancel from the system also ends tracking, so the next gesture starts clean.
        if (action == MotionEvent.ACTION_CANCEL) {
            mIsPinnedTouched = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void updatePinnedView() {
        mIsPinnedVisible = false;
        if (mSectionAdapter == null || getChildCount() == 0) {
            return;
        }
        int firstPosition = getFirstVisiblePosition();
        int sectionPosition = findSectionPosition(firstPosition);
        // No header at or above the first row means the top rows belong to no section.
        if (sectionPosition < 0) {
            return;
        }
        // A header that is itself fully in place needs no pinned copy.
        if (sectionPosition == firstPosition && getChildAt(0).getTop() >= getPaddingTop()) {
            return;
        }

        // The header is rebuilt only when the section changes or after a data change or adapter
        // swap reset the position; an old view of the same type is offered for reuse.
        if (sectionPosition != mPinnedPosition || mPinnedView == null) {
            int viewType = mSectionAdapter.getItemViewType(sectionPosition);
            View convertView = viewType == mPinnedViewType ? mPinnedView : null;
            mPinnedView = mSectionAdapter.getView(sectionPosition, convertView, this);
            mPinnedViewType = viewType;
            mPinnedPosition = sectionPosition;
            measurePinnedView();
        }

        // The next header on screen pushes the pinned one up as it reaches it.
        mPinnedOffset = 0;
        // Example: header 40 px tall, next header 25 px below the padding, so the offset is 25 -
        // 40 = -15 and the pinned header is drawn 15 px higher, its bottom meeting the next
        // header.
        int pinnedHeight = mPinnedView.getHeight();
        for (int i = 1; i < getChildCount(); i++) {
            int position = firstPosition + i;
            // Positions past the adapter's count have no item type to ask for.
            if (position >= mSectionAdapter.getCount()) {
                break;
            }
            if (mSectionAdapter.isItemViewTypePinned(mSectionAdapter.getItemViewType(position))) {
                int nextTop = getChildAt(i).getTop() - getPaddingTop();
                if (nextTop < pinnedHeight) {
                    mPinnedOffset = nextTop - pinnedHeight;
                }
                break;
            }
        }
        mIsPinnedVisible = true;
    }

    private int findSectionPosition(int fromPosition) {
        if (fromPosition >= mSectionAdapter.getCount()) {
            return -1;
        }
        // Walks back from the first visible row to the nearest header, so the cost grows with the
        // length of the section.
        for (int position = fromPosition; position >= 0; position--) {
            if (mSectionAdapter.isItemViewTypePinned(mSectionAdapter.getItemViewType(position))) {
                return position;
            }
        }
        return -1;
    }

    private void measurePinnedView() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Without a fixed height in its layout params, the header takes the height it asks for.
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams layoutParams = mPinnedView.getLayoutParams();
        if (layoutParams != null && layoutParams.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        }
        mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        // Laying it out at the origin gives it a real height, which the offset math and the touch
        // test read.
        mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
    }

    /**
     * isItemViewTypePinned tells which of the adapter's view types are section headers.
     */
    public interface SectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }
}
