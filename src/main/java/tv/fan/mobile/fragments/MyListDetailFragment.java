/*
 * Shows a list of tiles, passed in as JSON in the fragment arguments, in a RecyclerView as either
 * a list or a grid, chosen by the "user_list" shared preference (list when unset). onCreate
 * decodes the tiles into mTileDataArrayList, and both adapters are built over that same list
 * object, so refreshList changes their content by clearing and refilling it in place. Every layout
 * switch builds a new GridLayoutManager and scrolls it back to the first visible position recorded
 * by the scroll listener. Taps on a row are forwarded to the parent fragment, which must be a
 * MyListDetailHomeFragment.
 */
package tv.fan.mobile.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.GridDetailAdapter;
import tv.fan.mobile.adapters.ListDetailAdapter;
import tv.fan.mobile.fragments.HomeFragments.MyListDetailHomeFragment;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.views.RecyclerItemClickListener;
import tv.fan.mobile.views.TypefacedTextView;

/*
    List Fragment for my list section

 */

public class MyListDetailFragment extends Fragment {

    private RecyclerView mMyListView;
    private GridLayoutManager mMyListLayoutManager;
    private ListDetailAdapter mMyListDetailListAdapter;
    private GridDetailAdapter mMyListDetailGridAdapter;
    /**
     * Replaced in onCreate by the decoded list; from onCreateView on, both adapters hold this
     * object, so it is only cleared and refilled, never reassigned.
     */
    private ArrayList<TileDetails> mTileDataArrayList = new ArrayList<>();
    private int mSlugId;
    private int mColumnCount = 1;
    /**
     * First visible adapter position, updated on every scroll and restored after each data or
     * layout change so the user keeps their place.
     */
    private int mVisblePosition = 0;
    private TypefacedTextView mNoDataItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        Gson gsonEpisodeDataTile = new Gson();
        Type typeTile = new TypeToken<ArrayList<TileDetails>>() {
        }.getType();
        // Must run before onCreateView, which hands this list object to both adapters.
        mTileDataArrayList = gsonEpisodeDataTile.fromJson(extras.getString("bundleTiles", ""), typeTile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragement_recyler_list, container, false);
        Bundle extras = getArguments();
        mSlugId = extras.getInt("data_slug", 0);
        mMyListView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        mNoDataItem = (TypefacedTextView) contentView.findViewById(R.id.no_item_content);
        mMyListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The layout manager is always set by showList before the view can scroll, and
                // this reads whichever manager is current.
                mVisblePosition = mMyListLayoutManager.findFirstVisibleItemPosition();

            }
        });
        mMyListDetailListAdapter = new ListDetailAdapter(mTileDataArrayList);
        mMyListDetailGridAdapter = new GridDetailAdapter(mTileDataArrayList);
        // showList only picks the layout manager and notifies an adapter; the block below sets the
        // manager again and attaches the matching adapter.
        showList();
        mMyListView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Position indexes the shared list directly, which matches the rows
                        // because both adapters were built over this same list.
                        TileDetails tileDetailsList = mTileDataArrayList.get(position);
                        if (tileDetailsList != null) {
                            ((MyListDetailHomeFragment) getParentFragment()).
                                    startCDPActivity(tileDetailsList, position);
                        }
                    }
                })
        );
        if (SharedPrefUtils.getBool("user_list", true)) {
            setListLayoutManager();
            mMyListView.setAdapter(mMyListDetailListAdapter);
        } else {
            setGirdLayoutManager();
            mMyListView.setAdapter(mMyListDetailGridAdapter);

        }
        return contentView;
    }

    /**
     * Keeps the same list object so the adapters see the new rows; only the adapter for the
     * current preference is notified when data is present.
     */
    public void refreshList(final ArrayList<TileDetails> listData, final int slugId) {
        mSlugId = slugId;
        mTileDataArrayList.clear();
        if (listData != null) {
            mTileDataArrayList.addAll(listData);
        }
        // A null or empty listData leaves the list empty and shows the no-item text; the attached
        // adapter is still notified so it drops the old rows.
        if (listData != null && listData.size() > 0) {
            mNoDataItem.setVisibility(View.GONE);
            if (SharedPrefUtils.getBool("user_list", true)) {
                mMyListDetailListAdapter.notifyDataSetChanged();
            } else {
                mMyListDetailGridAdapter.notifyDataSetChanged();
            }
            // Restores the old scroll position; if the new list is shorter than that position,
            // RecyclerView clamps it.
            mMyListLayoutManager.scrollToPosition(mVisblePosition);
        } else {
            mNoDataItem.setVisibility(View.VISIBLE);
            // Notifies whichever adapter is currently attached, so the old rows disappear in
            // either mode.
            mMyListView.getAdapter().notifyDataSetChanged();

        }
    }

    /**
     * Display data based on the saved list/grid layout preference
     */
    private void showList() {
        if (SharedPrefUtils.getBool("user_list", true)) {
            portraitView();
        } else {
            landScopeView();
        }
    }

    /**
     * Unlike showList, this also attaches the matching adapter, so it is the call to use after the
     * list/grid preference changes.
     */
    public void refreshListLayout() {
        if (SharedPrefUtils.getBool("user_list", true)) {
            selectContentType("List");
        } else {
            selectContentType("Grid");

        }

    }

    /**
     * Both orientation hooks just rebuild the layout manager; setListLayoutManager reads the
     * current orientation itself.
     */
    public void portraitMode() {
        showList();
    }


    public void landScapeMode() {
        showList();
    }

    /**
     * Display content as a list
     */
    private void portraitView() {
        setListLayoutManager();
        mMyListDetailListAdapter.notifyDataSetChanged();
        mMyListLayoutManager.scrollToPosition(mVisblePosition);
    }


    /**
     * Display content as a grid
     */
    private void landScopeView() {
        setGirdLayoutManager();
        mMyListDetailGridAdapter.notifyDataSetChanged();
        mMyListLayoutManager.scrollToPosition(mVisblePosition);
    }

    /**
     * Setting Layout Manager
     *
     * @param contentType "List" for the list layout, anything else for the grid layout
     */
    public void selectContentType(String contentType) {
        // Any value other than "list" in any letter case, such as "Grid", selects the grid.
        if (contentType.equalsIgnoreCase("List")) {
            setListLayoutManager();
            mMyListView.setAdapter(mMyListDetailListAdapter);
            mMyListLayoutManager.scrollToPosition(mVisblePosition);

        } else {
            setGirdLayoutManager();
            mMyListView.setAdapter(mMyListDetailGridAdapter);
            mMyListLayoutManager.scrollToPosition(mVisblePosition);
        }
    }

    /**
     * Displaying List with Column Count
     */

    private void setListLayoutManager() {
        mColumnCount = 1;
        // Portrait gives one column and landscape two, so the list layout becomes two columns side
        // by side on rotation.
        if (DeviceUtils.getCurrentOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
            mColumnCount = 2;
        }
        mMyListLayoutManager = new GridLayoutManager(getActivity(), mColumnCount);
        mMyListView.setLayoutManager(mMyListLayoutManager);
        mMyListView.setPadding(0, 0, 0, 0);
    }

    /**
     * Displaying Grid with Column Count
     */
    private void setGirdLayoutManager() {
        // The grid column count and item height come from DeviceUtils; the height is pushed into
        // the grid adapter before the new manager lays out rows.
        mColumnCount = DeviceUtils.getInstance().getGridColumnCount();
        mMyListDetailGridAdapter.setHeight(DeviceUtils.getInstance().getGridHeight());
        mMyListLayoutManager = new GridLayoutManager(getActivity(), mColumnCount);
        mMyListView.setLayoutManager(mMyListLayoutManager);
        // Five units converted by DeviceUtils become equal padding on all sides; the list layout
        // resets padding to zero.
        int padding = DeviceUtils.getInstance().getDpiFromPixel(5);
        mMyListView.setPadding(padding, padding, padding, padding);
    }
}
