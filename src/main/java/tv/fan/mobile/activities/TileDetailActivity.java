package tv.fan.mobile.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.GridDetailAdapter;
import tv.fan.mobile.adapters.ListDetailAdapter;
import tv.fan.mobile.models.browse.Tile;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.discover.DiscoverResponse;
import tv.fan.mobile.servercommunication.tasks.PersonalizationTask;
import tv.fan.mobile.servercommunication.tasks.TileDetailPageTask;
import tv.fan.mobile.utils.DataTypeConverter;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.views.RecyclerItemClickListener;

/**
 * Contents of a browse list tile. The tile's deep link gives the content ids (task 2); for the
 * Recommended For You tile ("user_list") the recommendations give them (task 135). The details are
 * then fetched a page at a time while scrolling (task 3) and shown as a list or a grid, following
 * the "tile_list" preference.
 */
public class TileDetailActivity extends BaseActivity {

    /**
     * Used as the log tag for this screen.
     */
    public static final String TAG = TileDetailActivity.class.getSimpleName();

    /**
     * Number of recommendations asked for; one page of details.
     */
    private static final int RECOMMENDED_DATA_LIMIT = 30;

    private RecyclerView mTileListView;
    private GridLayoutManager mLayoutManager;
    private ListDetailAdapter mListAdapter;
    private GridDetailAdapter mGridAdapter;
    /**
     * Shared by both adapters, so it is only changed in place.
     */
    private ArrayList<TileDetails> mTileDetailsList = new ArrayList<>();
    private TileDetailPageTask mTileDetailPageTask;
    private PersonalizationTask mPersonalizationTask;
    private Tile mTile;
    private String mTileString;
    private String mContentType;
    private JSONArray mContentIds;
    /**
     * Index in mContentIds of the first id not yet requested; it moves only when a page arrives.
     */
    private int mNextItemPosition = 0;
    /**
     * True while a page request is out, so only one page is in flight at a time.
     */
    private boolean mIsLoading = false;
    private MenuItem mShowAsGrid;
    private MenuItem mShowAsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tile_detail);
        setNavigationIndicator(false);

        mTileListView = (RecyclerView) findViewById(R.id.tile_detail_list);
        mListAdapter = new ListDetailAdapter(mTileDetailsList);
        mGridAdapter = new GridDetailAdapter(mTileDetailsList);
        showLayout();
        mTileListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The next page is asked for once the last row is on screen, one page at a time.
                if (dy > 0 && !mIsLoading && mContentIds != null && mNextItemPosition < mContentIds.length()) {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    // Attached rows plus the first visible index reaching the item count means the
                    // last row is laid out. With 30 items in one column, first visible 24 and 6
                    // attached rows, 24 + 6 = 30 and the next page is asked for.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        loadNextPage();
                    }
                }
            }
        });
        mTileListView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Both adapters show this same list, so the touched position indexes it in either
                // layout.
                TileDetails tileDetails = mTileDetailsList.get(position);
                if (tileDetails != null) {
                    Intent intent = new Intent(TileDetailActivity.this, CDPActivity.class);
                    intent.putExtra("bundleTileData", mGson.toJson(tileDetails, TileDetails.class));
                    // Up from the content page comes back to this list.
                    intent.putExtra("activity_to_start", "TileDetailActivity");
                    // The tile JSON this screen was opened with is passed on under the same key.
                    intent.putExtra("sound_track_data", mTileString);
                    startActivity(intent);
                    MixPanel.getsInstance().trackTileDetails(mTile, tileDetails, position);
                }
            }
        }));

        // Built before the extras are read because both the deep link branch and startPaging,
        // reached from task 135, use it.
        mTileDetailPageTask = new TileDetailPageTask(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mTileString = extras.getString("sound_track_data");
            mTile = mGson.fromJson(mTileString, Tile.class);
            if (mTile != null) {
                setTitle(mTile.title);
                // The spinner stays until the first page arrives, the id list turns out empty, or
                // a task fails.
                mProgressBar.setVisibility(View.VISIBLE);
                if (extras.getBoolean("user_list", false)) {
                    mContentType = extras.getString("content_type");
                    mPersonalizationTask = new PersonalizationTask(this);
                    mPersonalizationTask.getRecommendedTileData(mContentType, RECOMMENDED_DATA_LIMIT);
                } else {
                    mTileDetailPageTask.getTileDetails(mTile.deepLink);
                }
            }
        }
    }

    /**
     * Requests the details of the next page of ids; getPaginationCount gives the page's end.
     */
    private void loadNextPage() {
        // Set before the request goes out so scroll events during it do not ask for the same page
        // again.
        mIsLoading = true;
        mTileDetailPageTask.getCDPData(mNextItemPosition, mContentIds);
    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        super.onTaskSucceeded(taskID, resp);
        switch (taskID) {
            case 2:
                mContentIds = (JSONArray) resp;
                startPaging();
                break;
            case 135:
                mContentIds = new DataTypeConverter().convertDiscoverResponseToMultiGetItem(mContentType, (DiscoverResponse) resp);
                startPaging();
                break;
            case 3:
                // Advanced before the rows are added, with the id count as the upper bound, so a
                // later scroll asks for the following page.
                mNextItemPosition = TextUtils.getPaginationCount(mNextItemPosition, mContentIds.length());
                mTileDetailsList.addAll((ArrayList<TileDetails>) resp);
                // Whichever adapter is current is notified. The other one shares the list, so it
                // is already up to date when the layout switches.
                mTileListView.getAdapter().notifyDataSetChanged();
                mIsLoading = false;
                mProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    private void startPaging() {
        // A new id list is paged from its start.
        mNextItemPosition = 0;
        if (mContentIds != null && mContentIds.length() > 0) {
            loadNextPage();
        } else {
            // With no ids, the scroll listener also stays idle, because its own checks fail on a
            // null or empty list.
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A failed page clears mIsLoading and keeps its position, so it is asked for again on scroll.
     */
    @Override
    public void onTaskFailed(int taskID, Object error) {
        if (taskID == 3) {
            mIsLoading = false;
        }
        // The spinner is hidden for every failure, including task 2 or 135, which leaves the
        // screen empty.
        mProgressBar.setVisibility(View.GONE);
    }

    private boolean isList() {
        // Defaults to the list when nothing is stored.
        return SharedPrefUtils.getBool("tile_list", true);
    }

    /**
     * Shows the list or the grid, following the stored preference, and keeps the first visible row.
     */
    private void showLayout() {
        // Read from the old layout manager before it is replaced. It is -1 when no row is shown,
        // hence the Math.max below.
        int firstVisiblePosition = 0;
        if (mLayoutManager != null) {
            firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
        }
        if (isList()) {
            setListLayoutManager();
            mTileListView.setAdapter(mListAdapter);
        } else {
            setGridLayoutManager();
            mTileListView.setAdapter(mGridAdapter);
        }
        mLayoutManager.scrollToPosition(Math.max(firstVisiblePosition, 0));
    }

    /**
     * The list has two columns in landscape, and the grid's column count follows the width.
     */
    @Override
    public void onLandscapeMode() {
        super.onLandscapeMode();
        showLayout();
    }

    @Override
    public void onPortraitMode() {
        super.onPortraitMode();
        showLayout();
    }

    /**
     * One column in portrait and two in landscape.
     */
    private void setListLayoutManager() {
        int columnCount = 1;
        if (DeviceUtils.getCurrentOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 2;
        }
        // The list uses a GridLayoutManager as well, so mLayoutManager keeps one type for the
        // scroll listener and showLayout.
        mLayoutManager = new GridLayoutManager(this, columnCount);
        mTileListView.setLayoutManager(mLayoutManager);
        // Clears the padding the grid layout adds.
        mTileListView.setPadding(0, 0, 0, 0);
    }

    private void setGridLayoutManager() {
        // The grid item height has to be set before the grid holders are built.
        mGridAdapter.setHeight(DeviceUtils.getInstance().getGridHeight());
        mLayoutManager = new GridLayoutManager(this, DeviceUtils.getInstance().getGridColumnCount());
        mTileListView.setLayoutManager(mLayoutManager);
        int padding = DeviceUtils.getInstance().getDpiFromPixel(5);
        mTileListView.setPadding(padding, padding, padding, padding);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.tile_detail_menu, menu);
        mShowAsGrid = menu.findItem(R.id.show_as_grid);
        mShowAsList = menu.findItem(R.id.show_as_list);
        // Only the layout the user can switch to is offered.
        mShowAsGrid.setVisible(isList());
        mShowAsList.setVisible(!isList());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.show_as_grid:
                SharedPrefUtils.updateBool("tile_list", false);
                // The preference is written first because showLayout reads it through isList.
                showLayout();
                mShowAsList.setVisible(true);
                mShowAsGrid.setVisible(false);
                MixPanel.getsInstance().trackListViewType("Poster", "Browse", mTile.type, mTile);
                return true;
            case R.id.show_as_list:
                SharedPrefUtils.updateBool("tile_list", true);
                showLayout();
                mShowAsList.setVisible(false);
                mShowAsGrid.setVisible(true);
                MixPanel.getsInstance().trackListViewType("Backdrop", "Browse", mTile.type, mTile);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
