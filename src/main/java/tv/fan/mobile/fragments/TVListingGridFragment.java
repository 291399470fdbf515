/*
 * Shows one TV listing section as a grid whose column count follows the screen orientation: two
 * columns in portrait, four in landscape. onCreate parses the section from the "bundleTiles"
 * argument and builds the adapter, passing in the task and progress bar fields, so their setters
 * must be called before onCreate. onCreateView installs the layout manager through updateView,
 * forwards item clicks to the adapter, tracks the first visible position while scrolling, and
 * registers a receiver for my-list changes that onDestroy unregisters. A watch-list change only
 * sets a flag, which onResume consumes to refresh the carousel, while onPause and onResume stop
 * and start the adapter's animation.
 */
package tv.fan.mobile.fragments;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.TVListingGridAdapter;
import tv.fan.mobile.interfaces.MyListContentsUpdateListener;
import tv.fan.mobile.models.ontv.TVListing.TVListingSection;
import tv.fan.mobile.servercommunication.tasks.MyListPageTask;
import tv.fan.mobile.servercommunication.tasks.TVListingTask;
import tv.fan.mobile.servercommunication.tasks.TileDetailPageTask;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.MyListContentsUpdateReceiver;
import tv.fan.mobile.views.RecyclerItemClickListener;

public class TVListingGridFragment extends Fragment implements
        MyListContentsUpdateListener {

    private TVListingTask tvListingTask;

    private RecyclerView mTVListingsListView;
    private GridLayoutManager mTVListingsLayoutManager;
    private TVListingGridAdapter mTVListingsContentAdapter;
    private TileDetailPageTask mTileDetailPageTask;
    private ProgressBar progressBar;
    /**
     * Created and registered in onCreateView; the null check in onDestroy covers a fragment
     * destroyed before any view was made.
     */
    private MyListContentsUpdateReceiver myReceiver = null;

    /*
     * Set when the watch list used for the carousel changed. Then we have to update
     * carousel for change items in watch list.
     */
    private boolean isWatchListDataChanged;
    // Checks if its current visible tab
    private boolean isVisibleFragment;
    /**
     * First visible adapter position, written by the scroll listener and read by updateView to
     * restore the scroll after a column change; it stays 0 until the user scrolls.
     */
    private int mVisiblePosition = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        TVListingSection tvListingSection = null;
        if (bundle != null) {
            String tilesString = bundle.getString("bundleTiles");
            tvListingSection = new Gson().fromJson(tilesString, TVListingSection.class);
        }
        // tvListingTask, mTileDetailPageTask and progressBar are passed by value here once, so
        // assigning them after onCreate does not reach the adapter.
        mTVListingsContentAdapter = new TVListingGridAdapter(tvListingSection, tvListingTask,
                mTileDetailPageTask, getActivity(), progressBar, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragement_recyler_list, container, false);
        mTVListingsListView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // The orientation at view creation picks the starting column count; later changes go
        // through onConfigurationChanged.
        if (DeviceUtils.getCurrentOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
            updateView(2);
            mTVListingsContentAdapter.setIsLandscapeMode(false);
        } else {
            updateView(4);
            mTVListingsContentAdapter.setIsLandscapeMode(true);
        }
        mTVListingsListView.setAdapter(mTVListingsContentAdapter);

        mTVListingsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Reads the field rather than a captured manager, so it always follows whichever
                // GridLayoutManager updateView installed last.
                mVisiblePosition = mTVListingsLayoutManager.findFirstVisibleItemPosition();
            }
        });

        mTVListingsListView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        mTVListingsContentAdapter.onClick(position);
                    }
                })
        );

        // The receiver is built with this fragment as its listener and is registered on the
        // activity for the my-list-modified action.
        myReceiver = new MyListContentsUpdateReceiver(this);
        getActivity().registerReceiver(myReceiver,
                new IntentFilter("tv.fan.mobile.custom.intent.action.MY_LIST_CONTENTS_MODIFIED"));
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape or portrait leaves the grid unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateView(4);
            mTVListingsContentAdapter.setIsLandscapeMode(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateView(2);
            mTVListingsContentAdapter.setIsLandscapeMode(false);
        }
    }

    /**
     * Returns this so the call can be chained; the adapter only exists after onCreate, so this
     * must not be called earlier.
     */
    public TVListingGridFragment updateData(TVListingSection tvListingSection) {
        mTVListingsContentAdapter.updateList(tvListingSection);
        return this;
    }

    /**
     * @param spanCount count of columns of grid view
     */
    private void updateView(final int spanCount) {
        // Builds a new manager on each call instead of changing the old one's span count; the
        // scroll listener picks it up through the field.
        mTVListingsLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        mTVListingsLayoutManager
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Items of view type 3 take one column and every other type spans the full
                        // row. For example, with spanCount 2 the type-3 tiles sit two per row, and
                        // with 4 they sit four per row, while other rows stay full width.
                        return mTVListingsContentAdapter.getItemViewType(position)
                                == 3 ? 1
                                : spanCount;
                    }
                });

        mTVListingsListView.setLayoutManager(mTVListingsLayoutManager);
        // This will force the adapter use the new value in spanSize and viewType
        mTVListingsContentAdapter.notifyDataSetChanged();

        /*
         * If the active position is more than available items, scrolling to position will crash.
         * So that we are checking it.
         */
        if (mTVListingsContentAdapter.getItemCount() >= mVisiblePosition) {
            mTVListingsLayoutManager.scrollToPosition(mVisiblePosition);
        }

        /*
         * If scroll position is non zero, then user viewing the non carousel view. There for we
         * need to change the carousel view accordingly.
         */
        if (mVisiblePosition > 0) {
            mTVListingsContentAdapter.updateCarouselOrientation();
        }
    }

    public void setTVListingTask(TVListingTask task) {
        tvListingTask = task;
    }

    public void setTileDetailPageTask(TileDetailPageTask task) {
        mTileDetailPageTask = task;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void updateCarouselView(String tileTitle) {
        mTVListingsContentAdapter.displayCarouselItem(tileTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTVListingsContentAdapter.startAnimation();
        // The flag is cleared before the refresh, so any number of matching broadcasts received
        // while paused lead to a single carousel update.
        if (isWatchListDataChanged) {
            isWatchListDataChanged = false;
            mTVListingsContentAdapter.updateCarouselForChangeInWatchList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mTVListingsContentAdapter.clearAnimationAndSavePosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myReceiver != null) {
            // getActivity() is still available here, because onDestroy runs before the fragment
            // detaches.
            getActivity().unregisterReceiver(myReceiver);
        }
    }

    public void gridItemUpdated(int position) {
        // Skips calls made before the adapter exists, and skips negative positions such as a
        // not-found index of -1.
        if (mTVListingsContentAdapter == null || position < 0) {
            return;
        }
        mTVListingsContentAdapter.notifyItemChanged(position);
    }

    @Override
    public void onMyListContentsUpdated(int slugId) {
        int watchListId = MyListPageTask.getWatchListId();
        // All three conditions must hold: the changed list is the watch list, this tab is marked
        // visible, and the adapter's carousel is built from the watch list. Otherwise this
        // fragment drops the change.
        if (watchListId == slugId && isVisibleFragment
                && mTVListingsContentAdapter.isWatchListUsedForCarousel()) {
            isWatchListDataChanged = true;
        }
    }

    /**
     * While this is false, onMyListContentsUpdated ignores watch-list broadcasts for this
     * fragment.
     */
    public void setFlagForVisibleFragment(boolean visibleFragment) {
        isVisibleFragment = visibleFragment;
    }
}
