package tv.fan.mobile.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout manager for the horizontal card lists inside the CDP's scroll view. It measures
 * its items itself (auto-measure), so a wrap_content RecyclerView takes the height of its items.
 */
public class LinearRecyclerLayoutManager extends LinearLayoutManager {

    public LinearRecyclerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Adds no behaviour of its own; orientation and reverseLayout are as in
        // LinearLayoutManager.
        super(context, orientation, reverseLayout);
    }
}
