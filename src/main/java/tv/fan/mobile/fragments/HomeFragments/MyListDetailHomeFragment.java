/*
 * Shows the contents of one user list in two pager tabs, Movies and Shows. The list arrives as
 * UserList JSON in the arguments, and its slug is used to fetch the list's items through
 * MyListPageTask. Items are split by type string, and tile details are requested per group. The
 * replies are put back into list order and pushed into the two child MyListDetailFragment pages. A
 * broadcast receiver marks the list as stale when the same slug is modified, and the next onResume
 * reloads it. The options menu switches between list and grid layouts, stored in shared
 * preferences, and opens the list editor.
 */
package tv.fan.mobile.fragments.HomeFragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.CreateListActivity;
import tv.fan.mobile.activities.HomeActivity;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.fragments.MyListDetailFragment;
import tv.fan.mobile.interfaces.MyListContentsUpdateListener;
import tv.fan.mobile.models.browse.Tile;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.mylist.MyListItem;
import tv.fan.mobile.models.mylist.ParameterizedListItem;
import tv.fan.mobile.models.mylist.UserList;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.MyListPageTask;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.MyListContentsUpdateReceiver;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.views.TabLayout;

/**
 * Acts as the listener for its own MyListPageTask, for the tab strip's page changes and for
 * list-modified broadcasts. All three routes end in the child pages being refreshed.
 */
public class MyListDetailHomeFragment extends Fragment implements
        ServerTaskListener, ViewPager.OnPageChangeListener,MyListContentsUpdateListener{

    private static final String TAG = "MyListDetailHomeFragment";
    private String mTitle;
    /**
     * Slug of the displayed list. It is the list's identity for URLs, child bundles, analytics and
     * matching incoming broadcasts.
     */
    private int mParameter;
    /**
     * Raw UserList JSON this screen was built from. It is forwarded to CDPActivity so that screen
     * can come back to the same list.
     */
    private String bundleData = null;
    /**
     * Arguments for the Movies and Shows pages. They are rebuilt by getServerData before the
     * adapter is replaced, so newly created pages get the current title, slug and tiles.
     */
    private Bundle mMoviesBundle;
    private Bundle mShowsBundle;

    /**
     * Set in PagerAdapter.getItem. They stay null until the pager creates those pages, which is
     * why every use outside the options menu checks for null.
     */
    private MyListDetailFragment mMovieFragment;
    private MyListDetailFragment mShowFragment;

    private Gson mFragGson;
    private ProgressBar mFragProgressBar;
    private MenuItem mShowAsList;
    private MenuItem mShowAsGrid;

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private MyListPageTask mMyListPageTask;
    private HomeActivity parentActivity;
    /**
     * Entries from the latest list response, split by type. They fix the display order and the
     * expected tile count for each tab.
     */
    private ArrayList<ParameterizedListItem> mMovieListIds = new ArrayList<>();
    private ArrayList<ParameterizedListItem> mShowListIds = new ArrayList<>();
    /**
     * Every entry of the list, movie or show, handed to CreateListActivity when editing.
     */
    private ArrayList<ParameterizedListItem> mTotalItems = new ArrayList<>();
    private TabLayout mTabLayout;
    private UserList mUserList;
    private String mPublicId;
    /**
     * Set by a matching broadcast and cleared in onPause, so only broadcasts received between a
     * pause and the next resume cause a reload.
     */
    private boolean isMyListContentsUpdated = false;
    private MyListContentsUpdateReceiver myReceiver = null;

    public MyListDetailHomeFragment() {
    }

    /**
     * Stores the UserList JSON under "sound_track_data", the key onCreateView reads back.
     */
    public static MyListDetailHomeFragment newInstance(String bundleTiles) {
        Bundle bundle = new Bundle();
        bundle.putString("sound_track_data", bundleTiles);
        MyListDetailHomeFragment fragment = new MyListDetailHomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast requires the host to be HomeActivity. The fragment relies on its shared
        // progress bar, Gson instance and navigation methods.
        parentActivity = (HomeActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_browse, container, false);
        // The progress bar in this layout is published on the activity, and mFragProgressBar
        // points to the same view.
        parentActivity.mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mFragProgressBar = parentActivity.mProgressBar;
        mFragGson = parentActivity.mGson;

        Bundle bundle = this.getArguments();
        bundleData = bundle.getString("sound_track_data", "");
        mUserList = mFragGson.fromJson(bundleData, UserList.class);
        // Returning a null view leaves the pager, task and receiver unset for this fragment.
        if (mUserList == null) {
            LogUtils.e(TAG,"onCreateView mUserList is NULL !!! ");
            return null;
        }

        mTitle = mUserList.mTitle;
        mParameter = mUserList.mSlug;

        super.getActivity().setTitle(mTitle);

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Results come back through onTaskSucceeded and onTaskFailed of this fragment.
        mMyListPageTask = new MyListPageTask(this);

        // Must run after mViewPager, mTabLayout and mMyListPageTask are assigned, because it uses
        // all three.
        getServerData();

        mTabLayout.setOnPageChangeListener(this);

        // Set has Option Menu to true to show the top action bar menus
        setHasOptionsMenu(true);
        try {
            // The receiver calls onMyListContentsUpdated. It is registered on the activity and
            // unregistered in onDestroyView.
            myReceiver = new MyListContentsUpdateReceiver(this);
            parentActivity.registerReceiver(myReceiver, new IntentFilter("tv.fan.mobile.custom.intent.action.MY_LIST_CONTENTS_MODIFIED"));
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Switches the screen to another list passed as UserList JSON. A null parse or the same slug
     * is ignored.
     */
    public void loadNewDetailList(String bundle) {
        bundleData = bundle;
        mUserList = mFragGson.fromJson(bundleData, UserList.class);
        if (mUserList != null && mUserList.mSlug != mParameter) {
            mParameter = mUserList.mSlug;
            mTitle = mUserList.mTitle;
            super.getActivity().setTitle(mTitle);
            parentActivity.setDetailListNavigationItemAsSelected(mTitle);

            // Clearing and refreshing before the new fetch empties both tabs, so the previous
            // list's tiles are not shown while the new one loads. This matters because detail
            // replies append to these caches.
            mMovieTileData.clear();
            mShowsTileData.clear();
            listRefresh();
            getServerData();
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A signed-out user is sent back to browse instead of seeing a private list.
        if (!AuthenticationTask.isSignIn(parentActivity)) {
            parentActivity.startFragmentOrHomeActivity("BrowseHomeFragment", null);

        }else{
            parentActivity.setDetailListNavigationItemAsSelected(mTitle);
            updateListView();
            // Only the list request is repeated here; the adapter is kept. The tile caches are
            // cleared first because the 66 and 65 replies append to them.
            if(isMyListContentsUpdated){
                mMovieTileData.clear();
                mShowsTileData.clear();
                listRefresh();
                mFragProgressBar.setVisibility(View.VISIBLE);
                mMyListPageTask.getSingleList(Urls.getSlugUrl(mParameter));
            }
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        isMyListContentsUpdated = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check plus reset keeps a second onDestroyView from unregistering twice.
        if (myReceiver != null) {
            parentActivity.unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    /**
     * Asks each existing child page to redo its layout, but only once a detail reply has been
     * received.
     */
    private void updateListView(){
        if(mIsDataLoaded) {
            if (mMovieFragment != null) {
                mMovieFragment.refreshListLayout();
            }
            if (mShowFragment != null) {
                mShowFragment.refreshListLayout();
            }
        }
    }


    /**
     * Rebuilds both page bundles from the current title, slug and cached tiles, and installs a
     * fresh adapter. It then requests the list by slug. The reply arrives as task 27 in
     * onTaskSucceeded.
     */
    private void getServerData() {

        // A TypeToken keeps the generic element type so Gson serializes the list as TileDetails
        // entries.
        Type dataType = new TypeToken<ArrayList<TileDetails>>() {}.getType();

        mMoviesBundle = new Bundle();
        mMoviesBundle.putString("data_title", mTitle);
        mMoviesBundle.putInt("data_slug", mParameter);
        String movieData = mFragGson.toJson(mMovieTileData, dataType);
        mMoviesBundle.putString("bundleTiles", movieData);


        mShowsBundle = new Bundle();
        mShowsBundle.putString("data_title", mTitle);
        mShowsBundle.putInt("data_slug", mParameter);
        String showData = mFragGson.toJson(mShowsTileData, dataType);
        mShowsBundle.putString("bundleTiles", showData);

        mAdapter = new PagerAdapter();

        mTabLayout.setDistributeEvenly(true);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setViewPager(mViewPager);

        mFragProgressBar.setVisibility(View.VISIBLE);
        mMyListPageTask.getSingleList(Urls.getSlugUrl(mParameter));

    }

    /**
     * Fixed two-page adapter: position 0 is Movies and position 1 is Shows. It uses the child
     * fragment manager so the pages belong to this fragment.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        private final static int PAGE_COUNT = 2;

        public PagerAdapter() {
            super(MyListDetailHomeFragment.this.getChildFragmentManager());
        }

        // Always report the item as changed so pages are recreated
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    title = ResourceUtils.getString(R.string.movies);
                    break;
                case 1:
                    title = ResourceUtils.getString(R.string.shows);
                    break;
                default:
                    // Only reached for positions outside 0..1, which PAGE_COUNT keeps the pager
                    // from asking for.
                    title = "";
                    break;
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call replaces the stored reference with the newest page, so later refresh calls
            // reach the instance the pager holds. Any position other than 0 yields a Shows page.
            MyListDetailFragment tabFragment;
            if (position == 0) {
                mMovieFragment = new MyListDetailFragment();
                mMovieFragment.setArguments(mMoviesBundle);
                tabFragment = mMovieFragment;
            } else {
                mShowFragment = new MyListDetailFragment();
                mShowFragment.setArguments(mShowsBundle);
                tabFragment = mShowFragment;
            }

            return tabFragment;
        }

    }

    /**
     * Orientation changes are passed to whichever pages exist, and only after data has loaded.
     */
    public void onLandscapeMode() {
        if(mIsDataLoaded) {
            if (mMovieFragment != null) {
                mMovieFragment.landScapeMode();
            }
            if (mShowFragment != null) {
                mShowFragment.landScapeMode();
            }
        }
    }

    public void onPortraitMode() {
        if(mIsDataLoaded) {
            if (mMovieFragment != null) {
                mMovieFragment.portraitMode();
            }
            if (mShowFragment != null) {
                mShowFragment.portraitMode();
            }
        }
    }

    /**
     * Opens the detail screen only for tiles whose status is 200; other statuses do nothing. The
     * extras carry the slug under "data_title" and the list JSON so the target can return here.
     * The result arrives with request code 15.
     */
    public void startCDPActivity(TileDetails tileDetails, int position) {
        int status = tileDetails.status;
        if (status == 200) {
            //launch activity
            String tileDataString = mFragGson.toJson(tileDetails, TileDetails.class);

            Intent intent = new Intent(parentActivity, CDPActivity.class);
            intent.putExtra("bundleTileData", tileDataString);
            intent.putExtra("data_title", mParameter);
            intent.putExtra("List_item", false);
            intent.putExtra("activity_to_start", "HomeActivity");
            intent.putExtra("fragment_to_start", "MyListDetailHomeFragment");
            intent.putExtra("sound_track_data", bundleData);
            startActivityForResult(intent, 15);

            MixPanel.getsInstance().trackUserList(mTitle, mParameter, tileDetails, position);
        }
    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        parentActivity.onTaskSucceeded(taskID, resp);
        mFragProgressBar.setVisibility(View.GONE);
        switch (taskID) {
            // List reply. Items are split by type substring: "film" goes to movies, "tv/series"
            // goes to shows, and anything else is dropped. For example, [film 5, tv/series 9, film
            // 3] gives movies [5, 3] and shows [9]. Each non-empty group triggers a detail request
            // (66 or 65), while an empty group's page is redrawn from its current cache.
            case 27 :
                MyListItem listDetailItem = (MyListItem) resp;
                mTotalItems=listDetailItem.items;
                mMovieListIds.clear();
                mShowListIds.clear();
                if (listDetailItem.items.size() > 0) {
                    for(ParameterizedListItem listItem : listDetailItem.items){
                        if(listItem.type.contains("film"))
                            mMovieListIds.add(listItem);
                        else if(listItem.type.contains("tv/series"))
                            mShowListIds.add(listItem);
                    }
                    if(mMovieListIds.size()>0)
                        mMyListPageTask.getOverViewDetails(mMovieListIds, 66);
                    else if (mMovieFragment != null)
                        mMovieFragment.refreshList(mMovieTileData, mParameter);

                    if(mShowListIds.size()>0)
                        mMyListPageTask.getOverViewDetails(mShowListIds, 65);
                    else if (mShowFragment != null)
                        mShowFragment.refreshList(mShowsTileData, mParameter);

                } else {
                    // An empty list just redraws both pages from whatever is cached.
                    listRefresh();
                }
                break;
            case 28:
                // Reply to getAllList after an edit; it refreshes the activity's navigation lists.
                ArrayList<MyListItem> listItems = (ArrayList<MyListItem>) resp;
                parentActivity.updateNavigationView(listItems,true);
                break;
            case 45:
                parentActivity.startFragmentOrHomeActivity("BrowseHomeFragment", null);
                break;
            case 66:
                // Movie details are appended and then rebuilt in list order. The page is refreshed
                // only when the tile count equals the number of movie ids, so a partial reply
                // leaves the page as it was. mIsDataLoaded is set either way and is never reset to
                // false.
                ArrayList<TileDetails> moveData = (ArrayList<TileDetails>)resp;
                mMovieTileData.addAll(moveData);
                mMovieTileData = arrangeOrderList(mMovieTileData,"film",mMovieListIds);
                if(mMovieFragment != null && mMovieTileData.size() == mMovieListIds.size())
                    mMovieFragment.refreshList(mMovieTileData, mParameter);
                mIsDataLoaded = true;
                break;
            case 65:
                // Same handling for shows, matched against the "tv/series" ids.
                ArrayList<TileDetails> showData = (ArrayList<TileDetails>)resp;
                mShowsTileData.addAll(showData);
                mShowsTileData = arrangeOrderList(mShowsTileData,"tv/series",mShowListIds);
                if(mShowFragment != null && mShowsTileData.size() == mShowListIds.size())
                    mShowFragment.refreshList(mShowsTileData, mParameter);
                mIsDataLoaded = true;
                break;
        }

    }

    @Override
    public void onTaskFailed(int taskID, Object error) {
       // Any failure, whatever the task, hides the progress bar and redraws both pages from the
       // cached tiles.
       listRefresh();
    }

    private void listRefresh(){
        mFragProgressBar.setVisibility(View.GONE);
        if (mMovieFragment != null)
            mMovieFragment.refreshList(mMovieTileData, mParameter);
        if (mShowFragment != null)
            mShowFragment.refreshList(mShowsTileData, mParameter);

    }


    /*       Action Bar Initialization        */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any existing items first so the inflated menu is not added on top of another.
        menu.clear();
        // Titles equal to the two built-in list names, ignoring case, get the tile detail menu;
        // every other list gets the custom edit menu.
        if(mTitle.equalsIgnoreCase("Watch List") || mTitle.equalsIgnoreCase("I\'m a Fan")) {
            inflater.inflate(R.menu.tile_detail_menu, menu);
        } else {
            inflater.inflate(R.menu.custom_list_edit_menu, menu);
        }
        if (AuthenticationTask.isSignIn(parentActivity)) {
            menu.add(0, R.id.option_sign_out, 0, R.string.menu_sign_out);
        } else {
            menu.add(0, R.id.option_sign_in, 0, R.string.menu_sign_in);
        }
        mShowAsGrid = menu.findItem(R.id.show_as_grid);
        mShowAsList = menu.findItem(R.id.show_as_list);
        // Only the option for the other layout is shown. In list mode the grid option is visible,
        // and the reverse.
        if (isList()) {
            mShowAsGrid.setVisible(true);
            mShowAsList.setVisible(false);
        } else {
            mShowAsList.setVisible(true);
            mShowAsGrid.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The stored flag defaults to true, so list layout is used until the user picks grid.
     */
    public boolean isList() {
        return SharedPrefUtils.getBool("user_list", true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean zRet = true;
        switch (item.getItemId()) {
            // Sends every list entry as JSON together with the title and slug to the editor. The
            // result returns with request code 13.
            case R.id.edit_list:
                Type editList = new TypeToken<ArrayList<ParameterizedListItem>>() {
                }.getType();
                Intent mStartActivity;

                String totalItemObject = mFragGson.toJson(mTotalItems, editList);
                mStartActivity = new Intent(parentActivity, CreateListActivity.class);
                mStartActivity.putExtra("content_title", mTitle);
                mStartActivity.putExtra("parameter", mParameter);
                mStartActivity.putExtra("total_items", totalItemObject);

                startActivityForResult(mStartActivity, 13);
                MixPanel.getsInstance().trackEditUserList(mUserList,getListTile().type);
                break;

            case R.id.show_as_grid:
                // false in "user_list" means grid. The pages get "" for grid and "List" for list,
                // and analytics logs "Poster" or "Backdrop" to match.
                SharedPrefUtils.updateBool("user_list", false);
                mShowFragment.selectContentType("");
                mMovieFragment.selectContentType("");

                mShowAsList.setVisible(true);
                mShowAsGrid.setVisible(false);

                Tile tile = getListTile();
                MixPanel.getsInstance().trackListViewType("Poster", "My Lists", tile.type,tile);
                break;

            case R.id.show_as_list:
                SharedPrefUtils.updateBool("user_list", true);
                mShowFragment.selectContentType("List");
                mMovieFragment.selectContentType("List");

                mShowAsList.setVisible(false);
                mShowAsGrid.setVisible(true);
                tile = getListTile();
                MixPanel.getsInstance().trackListViewType("Backdrop", "My Lists", tile.type,tile);
                break;

            default:
                zRet = super.onOptionsItemSelected(item);
        }

        return zRet;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful edit, the new title is read from the "seasontitle" extra and all of
        // the user's lists are fetched by public id. That reply is handled as task 28.
        if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            if (AuthenticationTask.isSignIn(parentActivity)) {
                mTitle = data.getExtras().getString("seasontitle");
                super.getActivity().setTitle(mTitle);
                mPublicId = SharedPrefUtils.getString("user_public_id", "");
                mMyListPageTask.getAllList(Urls.getAllListIdUrl(mPublicId));
                mFragProgressBar.setVisibility(View.VISIBLE);
            } else {
                parentActivity.startFragmentOrHomeActivity("BrowseHomeFragment", null);
            }
        } else if(requestCode == 15 && resultCode == Activity.RESULT_OK) {
            // Returning from the detail screen signed out sends the user to browse.
            if (!AuthenticationTask.isSignIn(parentActivity)) {
                parentActivity.startFragmentOrHomeActivity("BrowseHomeFragment", null);
            }
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // Any OK result with request code 11 also goes to browse.
            parentActivity.startFragmentOrHomeActivity("BrowseHomeFragment", null);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 is logged as the Movies filter and any other page as Shows.
        if(position == 0)
            MixPanel.getsInstance().trackTabFilter("List Filter","Movies","My Lists",getListTile());
        else
            MixPanel.getsInstance().trackTabFilter("List Filter","Shows","My Lists",getListTile());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Rebuilds tiles in the order of listIds, keeping entries whose type contains the given string
     * and taking the first tile with a matching id. Example: ids [5, 3] with tiles [3, 5] gives
     * [5, 3]. An id with no tile is skipped, and duplicate tiles for one id collapse to one.
     */
    private ArrayList<TileDetails> arrangeOrderList(ArrayList<TileDetails> allList, String type,ArrayList<ParameterizedListItem>listIds) {

        ArrayList<TileDetails> allTileData = new ArrayList<>();
        for(ParameterizedListItem parameterizedListItem : listIds){
            if(parameterizedListItem.type.contains(type)){
                for(int i=0 ; i < allList.size();i++){
                    TileDetails tileDetails = allList.get(i);
                    if(parameterizedListItem.id.intValue() == tileDetails.id){
                        allTileData.add(tileDetails);
                        break;
                    }
                }
            }
        }
        return allTileData;
    }

    private Tile getListTile(){
        Tile tile = new Tile();
        tile.id = String.valueOf(mParameter);
        tile.title = mTitle;
        tile.type = mTitle.contains("I\'m a Fan")? mTitle: mTitle.contains("Watch List")?"WatchList":"Custom List";
        return tile;
    }

    /**
     * Tile caches for the two pages. They are filled by the 66 and 65 replies and cleared before
     * each reload.
     */
    private ArrayList<TileDetails> mMovieTileData = new ArrayList<>();
    private ArrayList<TileDetails> mShowsTileData = new ArrayList<>();
    private boolean mIsDataLoaded = false;

    @Override
    public void onMyListContentsUpdated(int slugId) {
        if(mParameter == slugId){
            isMyListContentsUpdated = true;
        }
    }
}
