/*
 * Shows a two-tab browse screen, movies first and shows second, each filled from one browse page
 * request. A "Recommended For You" tile goes at index 0 of each tab, and its background image
 * comes from a separate personalization request. Every server response arrives in onTaskSucceeded
 * or onTaskFailed with a numeric task ID: ID 1 rebuilds the tile lists, 135 asks for metadata, 136
 * sets the recommended image and 3 opens the content page. A broadcast restarts the
 * personalization request, or defers it through a flag while the fragment is paused.
 * startNextActivity reads the pager adapter, so it needs the tabs to exist first.
 */
package tv.fan.mobile.fragments.HomeFragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.HomeActivity;
import tv.fan.mobile.activities.TileDetailActivity;
import tv.fan.mobile.fragments.BrowseContentFragment;
import tv.fan.mobile.models.browse.BrowseObject;
import tv.fan.mobile.models.browse.Section;
import tv.fan.mobile.models.browse.Tile;
import tv.fan.mobile.models.browse.Url;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.discover.DiscoverResponse;
import tv.fan.mobile.models.discover.MetadataResponse;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.BrowsePageTask;
import tv.fan.mobile.servercommunication.tasks.PersonalizationTask;
import tv.fan.mobile.servercommunication.tasks.TileDetailPageTask;
import tv.fan.mobile.utils.ImageUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.views.TabLayout;

/**
 * it loads the list of all the movies and tvShows respectively.
 */
public class BrowseHomeFragment extends Fragment implements ServerTaskListener {

  private HomeActivity parentActivity;
  private ProgressBar mFragProgressBar;
  private TabLayout mBrowseTabLayout;
  private ViewPager mBrowseViewPager;
  private Gson mFragGson;
  private BrowseContentFragment mMovieFragment;
  private BrowseContentFragment mShowsFragment;

  /**
   * After the first browse response, index 0 of this list and of mShowTiles holds the matching
   * recommended tile, so positions from the list view line up with it.
   */
  private ArrayList<Tile> mMovieTiles = new ArrayList<>();
  private ArrayList<Tile> mShowTiles = new ArrayList<>();
  /**
   * These bundles carry the tile lists as Gson JSON under "bundleTiles" and serve as the child
   * fragments' first arguments.
   */
  private Bundle mMoviesBundle = new Bundle();
  private Bundle mShowsBundle = new Bundle();

  /**
   * Kept so the later ID 3 response can send the click to MixPanel with the tile and its position.
   */
  private Tile mSelectedTile;
  private int mSelectedPosition;
  private BrowsePagerAdapter mBrowseAdapter;

  private PersonalizationTask mPersonalizationTask;
  private Tile mMovieRecommended;
  private Tile mShowRecommended;
  /**
   * Nothing shown here changes this value, so both recommended tiles get the same id string.
   */
  private int idForRecommendedForYou = 0;
  private BroadcastReceiver mRefreshRecommendedForYouListener;
  /**
   * Set when a refresh broadcast comes in while paused; onResume acts on it.
   */
  private boolean mRefreshRecommendedForYou;
  private boolean mActivityGotPaused;


  /**
   * @return A new instance of fragment BrowseHomeFragment.
   */
  public static BrowseHomeFragment newInstance() {
    BrowseHomeFragment fragment = new BrowseHomeFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    parentActivity = (HomeActivity) getActivity();
    View view = inflater.inflate(R.layout.fragment_browse, container, false);
    super.getActivity().setTitle(getString(R.string.app_name));
    mBrowseViewPager = (ViewPager) view.findViewById(R.id.pager);
    mBrowseTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

    // The progress bar is stored on the parent activity too, so the activity and this fragment
    // share one widget.
    parentActivity.mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    mFragProgressBar = parentActivity.mProgressBar;
    mFragGson = parentActivity.mGson;

    mFragProgressBar.setVisibility(View.VISIBLE);

    // The recommended tiles must exist before any response comes in, because the ID 1 handler puts
    // them at the front of the lists and the ID 136 handler edits them.
    mMovieRecommended = new Tile();
    initRecommendedForYouTileObject(mMovieRecommended);
    mShowRecommended = new Tile();
    initRecommendedForYouTileObject(mShowRecommended);

    new BrowsePageTask(this).getBrowsePageData();
    mPersonalizationTask = new PersonalizationTask(this);
    mPersonalizationTask.getRecommendedTileData(null, 5);

    // On a refresh broadcast, reloads the Recommended For You data right away, or defers it until resumed
    mRefreshRecommendedForYouListener = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (!mActivityGotPaused) {
          resetPersonalizationTask();
        } else {
          mRefreshRecommendedForYou = true;
        }
      }
    };
    // Registered with the fragment's context and unregistered in onDestroy.
    getContext().registerReceiver(mRefreshRecommendedForYouListener,
        new IntentFilter("tv.fan.mobile.custom.intent.action.REFRESH_RECOMMENDED_FOR_YOU"));

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    mActivityGotPaused = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    mActivityGotPaused = false;
    parentActivity.setNavigationItemAsSelected();
    // Automatically refreshes the Recommended For You Tile
    if (mRefreshRecommendedForYou) {
      resetPersonalizationTask();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    getContext().unregisterReceiver(mRefreshRecommendedForYouListener);
  }

  /**
   * It responds accordingly to the Successful responses from server.
   *
   * @param taskID   TaskID
   * @param response Response
   */
  @Override
  public void onTaskSucceeded(int taskID, Object response) {

    // The parent activity sees every successful response before this fragment handles it.
    parentActivity.onTaskSucceeded(taskID, response);

    switch (taskID) {
      case 3:
        ArrayList<TileDetails> cdpTileDetails = (ArrayList<TileDetails>) response;

        // Only the first detail object is passed on; an empty list opens nothing and tracks
        // nothing.
        if (cdpTileDetails.size() > 0) {
          Intent mStartActivity = new Intent(parentActivity, CDPActivity.class);
          mStartActivity.putExtra("bundleTileData", mFragGson.toJson(cdpTileDetails.get(0), TileDetails.class));
          mStartActivity.putExtra("activity_to_start", "HomeActivity");
          mStartActivity.putExtra("fragment_to_start", "BrowseHomeFragment");

          startActivity(mStartActivity);
          MixPanel.getsInstance().trackBrowse("Item Select", mSelectedTile, mSelectedPosition);
        }
        break;
      case 1:
        BrowseObject mBrowseObject = (BrowseObject) response;

        Type tileDataType = new TypeToken<ArrayList<Tile>>() {
        }.getType();

        // The old lists are copied before clearing so the change check below can compare old
        // content with new.
        ArrayList<Tile> oldMovieList = new ArrayList<>();
        ArrayList<Tile> oldShowList = new ArrayList<>();

        oldMovieList.addAll(mMovieTiles);
        oldShowList.addAll(mShowTiles);

        mMovieTiles.clear();
        mShowTiles.clear();

        mMovieTiles.add(mMovieRecommended);
        mShowTiles.add(mShowRecommended);

        // Sections other than "film" and "tv" are skipped, and within them only tiles of type
        // "list" or "tile" are kept. For example, a film section with tiles of type tile, list and
        // banner gives the movie list [recommended, tile, list].
        for (Section section : mBrowseObject.sections) {
          if (section.type.equalsIgnoreCase("film")) {
            for (Tile tile : section.tileArrayList) {
              if (tile.type.equalsIgnoreCase("list") || tile.type.equalsIgnoreCase("tile")) {
                mMovieTiles.add(tile);
              }
            }
          } else if (section.type.equalsIgnoreCase("tv")) {
            for (Tile tile : section.tileArrayList) {
              if (tile.type.equalsIgnoreCase("list") || tile.type.equalsIgnoreCase("tile")) {
                mShowTiles.add(tile);
              }
            }
          }
        }

        mMoviesBundle.putString("bundleTiles", mFragGson.toJson(mMovieTiles, tileDataType));
        mShowsBundle.putString("bundleTiles", mFragGson.toJson(mShowTiles, tileDataType));
        mFragProgressBar.setVisibility(View.GONE);

        // The pager is built or refreshed only when either list reports new content.
        if (TextUtils.isNewContentAvailable(oldMovieList, mMovieTiles) || TextUtils.isNewContentAvailable(oldShowList, mShowTiles)) {
          updateFragments();
        }

        // The screenshot is taken half a second later, on the thread that handled this response.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            ImageUtils.getInstance().takeScreenshot(parentActivity);
          }
        }, 500);

        break;
      case 135:
        try {
          // The space of the first item picks the metadata request: "movies" requests "movie",
          // "series" requests "series", and any other value does nothing. An empty item list
          // throws, and the catch below swallows it.
          if (((DiscoverResponse) response).results.items.get(0).id.space.equals("movies")) {
            mPersonalizationTask.multiGet("movie");
          } else if (((DiscoverResponse) response).results.items.get(0).id.space.equals("series")) {
            mPersonalizationTask.multiGet("series");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case 136:
        ArrayList<MetadataResponse> metadataResponses = (ArrayList<MetadataResponse>) response;
        if (metadataResponses.size() > 0) {
          Tile tile;
          // The first response's space picks the tile: "movies" in any case selects the movie
          // tile, and anything else selects the show tile.
          tile = mShowRecommended;
          if ("movies".equalsIgnoreCase(metadataResponses.get(0).id.space)) {
            tile = mMovieRecommended;
          }
          // Items are scanned for a backdrop key that is not empty, and ".jpg" is added when
          // missing, so "abc" becomes "abc.jpg". The loop stops only once the matching child
          // fragment exists and has been updated. If that fragment is still null, later keys
          // overwrite the name and the last usable key wins. Items without a backdrop throw and
          // are skipped.
          for (int i = 0; i < metadataResponses.size(); i++) {
            try {
              String img = metadataResponses.get(i).data.images.backdrops.get(0).id.key;
              if (img != null && !img.isEmpty()) {

                if (!img.contains(".jpg")) {
                  img = img + ".jpg";
                }
                tile.background.name = img;

                if (tile == mMovieRecommended && mMovieFragment != null) {
                  mMovieFragment.updateData(mMovieTiles);
                  break;
                } else if (tile == mShowRecommended && mShowsFragment != null) {
                  mShowsFragment.updateData(mShowTiles);
                  break;
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        break;
    }
  }

  /**
   * It responds accordingly to the errors from server.
   *
   * @param taskID TaskID
   * @param error  Error
   */
  @Override
  public void onTaskFailed(int taskID, Object error) {

    // The progress bar is hidden on any failure, whatever the task ID.
    mFragProgressBar.setVisibility(View.GONE);

    switch (taskID) {
      case 135:
      case 136:
        // For these IDs the error is a string naming the content type. The image name is cleared
        // so that tab shows the tile without a background. Any other value, or a tab whose
        // fragment is not created yet, is left as it is.
        String type = (String) error;
        if (type.equals("movie") && mMovieFragment != null) {
          mMovieRecommended.background.name = "";
          mMovieFragment.updateData(mMovieTiles);
        } else if (type.equals("series") && mShowsFragment != null) {
          mShowRecommended.background.name = "";
          mShowsFragment.updateData(mShowTiles);
        }
        break;

    }
  }

  private void updateFragments() {
    try {
      // The first call creates the adapter and tabs, and later calls only refresh it. An
      // IllegalStateException from either path is printed and ignored.
      if (mBrowseAdapter == null) {
        setTabs();
      } else {
        mBrowseAdapter.notifyDataSetChanged();
      }
    } catch (IllegalStateException ise) {
      ise.printStackTrace();
    }
  }

  /**
   * Tabs are added.
   */
  private void setTabs() {
    mBrowseAdapter = new BrowsePagerAdapter();

    // The adapter must be set on the pager before the tab layout is linked to it.
    mBrowseTabLayout.setDistributeEvenly(true);
    mBrowseViewPager.setAdapter(mBrowseAdapter);

    mBrowseTabLayout.setViewPager(mBrowseViewPager);
  }


  /**
   * Opens the selected tile: requests its details for the content page,
   * or starts Tile Detail Activity for lists.
   *
   * @param position Position
   */
  public void startNextActivity(int position) {

    mSelectedTile = new Tile();
    mSelectedPosition = position;

    // The tab is found by comparing its title with the string resources, so getPageTitle and these
    // checks must use the same strings. Position indexes the full list, including the recommended
    // tile at 0.
    String currentTitle = mBrowseAdapter.getPageTitle(mBrowseViewPager.getCurrentItem()).toString();
    String type = "movie";

    if (currentTitle.equals(ResourceUtils.getString(R.string.shows))) {
      mSelectedTile = mShowTiles.get(position);
      type = "series";
    } else if (currentTitle.equals(ResourceUtils.getString(R.string.movies))) {
      mSelectedTile = mMovieTiles.get(position);
    }

    // The match is case-sensitive. A "tile" sends a details request under task ID 3, whose
    // response opens CDPActivity; any other type opens TileDetailActivity straight away.
    if (mSelectedTile.type.equals("tile")) {

      JSONObject requestJsonObject = new JSONObject();
      JSONObject clickedObject = new JSONObject();
      JSONArray requestItems = new JSONArray();

      try {
        clickedObject.put("type", mSelectedTile.item.type);
        clickedObject.put("id", mSelectedTile.item.id);
        requestItems.put(clickedObject);
        requestJsonObject.put("items", requestItems);
        new TileDetailPageTask(this).getTileDetails(requestJsonObject, 3, false);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      Intent mStartActivity = new Intent(parentActivity, TileDetailActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("sound_track_data", mFragGson.toJson(mSelectedTile, Tile.class));

      // Only the recommended tiles have type "user_list" here, and they also get the content type
      // of the current tab: "series" for shows, otherwise "movie".
      if(mSelectedTile.type.equalsIgnoreCase("user_list")) {
        bundle.putString("content_type", type);
        bundle.putBoolean("user_list", true);
      }

      mStartActivity.putExtras(bundle);

      startActivity(mStartActivity);
      // Position 0 is the recommended tile, so selecting it is not sent to MixPanel.
      if (position != 0) {
        MixPanel.getsInstance().trackBrowse("List Select", mSelectedTile, position);
      }
    }
  }

  public void resetPersonalizationTask() {
    // The pending call is cancelled before a new task instance sends the request again, and the
    // deferred-refresh flag is cleared afterwards.
    mPersonalizationTask.cancelRecommendedForYouCall();
    mPersonalizationTask = new PersonalizationTask(this);
    mPersonalizationTask.getRecommendedTileData(null, 5);
    mRefreshRecommendedForYou = false;
  }

  public void initRecommendedForYouTileObject(Tile tile) {
    tile.title = getResources().getString(R.string.recommended_for_you);
    // Sets the title, id, type "user_list" and an empty background name, which the ID 136 handler
    // later fills in.
    tile.id = Integer.toString(idForRecommendedForYou);
    tile.type = "user_list";
    tile.background = new Url();
    tile.background.name = "";
  }

  private class BrowsePagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 2;

    public BrowsePagerAdapter() {
      super(getChildFragmentManager());
    }

    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE tells the pager that every page may have changed whenever
      // notifyDataSetChanged is called.
      return POSITION_NONE;
    }

    @Override
    public int getCount() {
      return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      String tabTitle;
      switch (position) {
        case 0:

          tabTitle = ResourceUtils.getString(R.string.movies);
          break;
        case 1:

          tabTitle = ResourceUtils.getString(R.string.shows);
          break;
        default:

          tabTitle = "";
          break;
      }
      return tabTitle;
    }

    @Override
    public Fragment getItem(int position) {

      // Any position other than 0 gives the shows fragment.
      if (position == 0) {

        if (mMovieFragment == null) {
          mMovieFragment = new BrowseContentFragment();
          mMovieFragment.setArguments(mMoviesBundle);
        } else {
          // The fragment returned by updateData replaces the stored one, so the field always holds
          // what this call returns.
          mMovieFragment = mMovieFragment.updateData(mMovieTiles);
        }
        return mMovieFragment;
      } else {

        if (mShowsFragment == null) {
          mShowsFragment = new BrowseContentFragment();
          mShowsFragment.setArguments(mShowsBundle);
        } else {
          mShowsFragment = mShowsFragment.updateData(mShowTiles);
        }
        return mShowsFragment;
      }
    }
  }
}
