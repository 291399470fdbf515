/*
 * Shows a grouped Watch Now list and starts playback from it. The fragment arguments carry JSON
 * strings: tile details, plus a group map taken from either the "mine" or the "all" content. The
 * map is flattened into header and child rows for the SectionListView adapter. A click on an
 * "Internal" row goes to one of two places: PlaybackActivity (request 29) when the row lists
 * several sources, or straight to ExoPlayerActivity (request 18), which receives the forwarded
 * argument strings. Other rows go to WatchNowUtils action parsing. The host activity's progress
 * bar is shared state: while it is visible, clicks are ignored.
 */
package tv.fan.mobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.ExoPlayerActivity;
import tv.fan.mobile.activities.PlaybackActivity;
import tv.fan.mobile.activities.WatchNowActivity;
import tv.fan.mobile.adapters.WatchNowListAdapter;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.ontv.OnTvListItem;
import tv.fan.mobile.models.watchnow.WatchNowAdapter;
import tv.fan.mobile.models.watchnow.WatchNowData;
import tv.fan.mobile.utils.ImageUtils;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.PersonalizationEventManager;
import tv.fan.mobile.utils.WatchNowUtils;
import tv.fan.mobile.views.SectionListView;

public class WatchNowFragment extends Fragment implements ImageUtils.BlurListener {
    private Gson mGson = new Gson();
    private View mRootView;
    private ProgressBar mProgressBar;
    private Drawable mDrawable;
    private SectionListView mWatchNowList;
    /**
     * Gson needs the full parameterized type because generics are erased at runtime. A
     * LinkedHashMap keeps the JSON key order, and that order becomes the order of the section
     * headers.
     */
    private Type mWatchNowGroupType = new TypeToken<LinkedHashMap<String, ArrayList<WatchNowData>>>() {}.getType();
    private LinkedHashMap<String, ArrayList<WatchNowData>> mGroupMap;
    private WatchNowListAdapter mListAdapter;
    private TileDetails mTileData;
    private Context mContext;
    /**
     * Copy of the source list last sent to PlaybackActivity. playMedia indexes into it, so it
     * stays null until showPlaybackOptions has run.
     */
    private ArrayList<WatchNowData> mPlaybackOptionItems;
    /**
     * Kept only so launchExoPlayer can forward them unchanged to the player.
     */
    private String mCdpReviewObjectJson, mCdpMoreSeasonJson, mContentType, mBundleTilesJson,
        mActivityToStartJson, mFragmentToStartJson, mExtraDataJson;
    private int mDeepLinkId;

    public static WatchNowFragment init(Bundle bundle) {
        WatchNowFragment fragment = new WatchNowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watch_now, container, false);
        mContext = getActivity();
        mRootView = view.findViewById(R.id.root_view);
        // Looked up in the activity's layout, not this fragment's view, so the host activity must
        // contain R.id.progressBar or the next setVisibility call throws.
        mProgressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        mWatchNowList = (SectionListView) view.findViewById(R.id.sticky_list_view);
        Bundle bundle = getArguments();
        mCdpReviewObjectJson = bundle.getString("review_data");
        mCdpMoreSeasonJson = bundle.getString("more_season_details");
        mContentType = bundle.getString("content_type");
        mBundleTilesJson = bundle.getString("bundleTiles");
        mActivityToStartJson = bundle.getString("activity_to_start");
        mFragmentToStartJson = bundle.getString("fragment_to_start");
        mExtraDataJson = bundle.getString("sound_track_data");
        mDeepLinkId = bundle.getInt("DeepLinkId");
        // loadData runs synchronously and hides the bar again in setWatchNowView before
        // onCreateView returns.
        mProgressBar.setVisibility(View.VISIBLE);
        loadData(bundle);
        mWatchNowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A visible bar means the list is not ready yet, so clicks are dropped.
                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    LogUtils.d("WatchNowFragment", "mProgressBar is VISIBLE, ignore on click");
                    return;
                }

                // Relies on every clicked row view carrying its WatchNowData under the
                // R.id.view_data tag.
                WatchNowData watchNowData = (WatchNowData) view.getTag(R.id.view_data);

                // The constant is on the left, so a null displayType falls through to the action
                // branch instead of throwing.
                if ("Internal".equalsIgnoreCase(watchNowData.displayType)) {
                    playVodOrLiveTV(watchNowData);
                } else {
                    WatchNowUtils.parseActions(mContext, watchNowData, getActivity().getTitle().toString());
                    PersonalizationEventManager.getInstance().viewedVoD(mTileData.id, mTileData.type, 0L, mTileData.tileData.runTime);
                }

                MixPanel.getsInstance().trackWatchNow(watchNowData, mTileData, "WatchNow Details", "WatchNow Details");
            }
        });
        return view;
    }

    public void loadData(Bundle bundle) {
        // Gson returns null for an empty string, so a missing key leaves mTileData null.
        String contentDataString = bundle.getString("content_data", "");
        mTileData = mGson.fromJson(contentDataString, TileDetails.class);
        // Only tab value 1 selects "content_mine". Any other value, including 0 when the key is
        // absent, uses "content_all".
        if (bundle.getInt("SelectedWatchNowTab") == 1) {
            String groupMapMineString = bundle.getString("content_mine", "");
            mGroupMap = mGson.fromJson(groupMapMineString, mWatchNowGroupType);
        } else {
            String groupMapAllString = bundle.getString("content_all", "");
            mGroupMap = mGson.fromJson(groupMapAllString, mWatchNowGroupType);
        }
        mListAdapter = new WatchNowListAdapter(parseWatchNowData());
        setWatchNowView();
    }

    @Override
    public void onComplete(Bitmap blurredImage) {
        mDrawable = new BitmapDrawable(getResources(), blurredImage);
        mRootView.setBackground(mDrawable);
    }

    /**
     * Header rows have type 1, and child rows have type 0 and copy their header's title. For
     * example, {"Rent":[a,b],"Buy":[c]} becomes Rent, a, b, Buy, c: five rows. Any exception is
     * caught, and the rows built so far are returned, possibly none.
     */
    private ArrayList<WatchNowAdapter> parseWatchNowData() {
        ArrayList<WatchNowAdapter> data = new ArrayList<>();
        try {
            // Remove any empty group lists from the map before creating data to be displayed
            mGroupMap = WatchNowUtils.removeEmptyGroups(mGroupMap);

            // Merge price entries from CDP
            mGroupMap = WatchNowUtils.mergeCdpPrices(mGroupMap);

            // Parse buckets and build a list: a header row per group followed by its child rows
            ArrayList<String> dataKeys = new ArrayList<>(mGroupMap.keySet());
            // Indexing a snapshot of the keys is safe because the map is not changed inside the
            // loop.
            for (int i = 0; i < mGroupMap.size(); i++) {
                WatchNowAdapter header = new WatchNowAdapter();
                header.type = 1;
                header.mWatchTitle = dataKeys.get(i);
                data.add(header);

                for(WatchNowData watchNowData : mGroupMap.get(dataKeys.get(i))) {
                    WatchNowAdapter child = new WatchNowAdapter();
                    child.type = 0;
                    child.mWatchTitle = header.mWatchTitle;
                    child.mWatchNowData = watchNowData;
                    data.add(child);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Hiding the bar only after the adapter is set is what re-enables clicks.
     */
    private void setWatchNowView() {
        mWatchNowList.setAdapter(mListAdapter);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Builds the player bundle and starts ExoPlayerActivity. A null or empty URL returns silently
     * and launches nothing.
     */
    public void launchExoPlayer(String url, int playerType, OnTvListItem onTvListItem) {
        if (url == null || url.isEmpty()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // The contains checks run in order and the first match wins. "movie/film" gives 1, and
        // "tv/episodes" gives 2 because it does not contain "tv/series". An unmatched type puts no
        // MediaType in the bundle.
        if (mContentType.contains("film")) {
            bundle.putInt("MediaType", 1);
        } else if (mContentType.contains("tv/series")) {
            bundle.putInt("MediaType", 4);
        } else if (mContentType.contains("generic")) {
            bundle.putInt("MediaType", 3);
        } else if (mContentType.contains("tv/episodes")) {
            bundle.putInt("MediaType", 2);
        }
        // Callers pass 3 for live TV and 2 for VoD.
        bundle.putInt("PlayerType", playerType);
        bundle.putString("tile_details", mGson.toJson(mTileData, TileDetails.class));
        bundle.putString("on_tv_list_data", mGson.toJson(onTvListItem, OnTvListItem.class));
        bundle.putString("review_data", mCdpReviewObjectJson);
        bundle.putString("more_season_details", mCdpMoreSeasonJson);
        bundle.putString("bundleTiles", mBundleTilesJson);
        bundle.putString("activity_to_start", mActivityToStartJson);
        bundle.putString("fragment_to_start", mFragmentToStartJson);
        bundle.putString("sound_track_data", mExtraDataJson);
        bundle.putInt("DeepLinkId", mDeepLinkId);

        Intent mStartActivity = new Intent(mContext, ExoPlayerActivity.class);
        mStartActivity.putExtras(bundle);
        // Started from the fragment, so the request-18 result is routed back to this fragment.
        startActivityForResult(mStartActivity, 18);
    }

    /**
     * A non-empty internal source list takes precedence and opens the option picker. Otherwise an
     * onTvListItem means live TV, played from the station URL. Without one, the row is VoD and its
     * URL comes from WatchNowUtils. Exceptions are swallowed, so a failure launches nothing.
     */
    public void playVodOrLiveTV(WatchNowData watchNowData) {
        try {
            if (watchNowData.internalWatchNowSourceList != null && !watchNowData.internalWatchNowSourceList.isEmpty()) {
                showPlaybackOptions(watchNowData.internalWatchNowSourceList);
            } else {
                if (watchNowData.onTvListItem != null) {
                    // This watchNowData is for live tv (has OnTv data)
                    launchExoPlayer(watchNowData.onTvListItem.onTvStation.playBackUrl, 3, watchNowData.onTvListItem);
                } else {
                    // This watchNowData is for vod (has CDP data)
                    launchExoPlayer(WatchNowUtils.getVoDUrl(watchNowData), 2, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPlaybackOptions(ArrayList<WatchNowData> watchNowDataList) {
        try {
            // Copied so the positions returned later match exactly the list that was serialized.
            mPlaybackOptionItems = new ArrayList<>(watchNowDataList);
            Type type = new TypeToken<ArrayList<WatchNowData>>() {}.getType();
            Intent mStartActivity = new Intent(mContext, PlaybackActivity.class);
            mStartActivity.putExtra("playback_items", mGson.toJson(mPlaybackOptionItems, type));
            // Dereferences mTileData.tileData, so tile details must have been loaded.
            mStartActivity.putExtra("run_time", mTileData.tileData.runTime);
            mStartActivity.putExtra("set_background_bitmap", true);
            ((WatchNowActivity)mContext).startActivityForResult(mStartActivity, 29);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position is an index into mPlaybackOptionItems, so this works only after
     * showPlaybackOptions and with a position inside that list. It uses the same live/VoD split as
     * playVodOrLiveTV but has no exception handling.
     */
    public void playMedia(int position) {
        WatchNowData watchNowData = mPlaybackOptionItems.get(position);
        if (watchNowData.onTvListItem != null) {
            // This watchNowData is for live tv (has OnTv data)
            launchExoPlayer(watchNowData.onTvListItem.onTvStation.playBackUrl, 3, watchNowData.onTvListItem);
        } else {
            // This watchNowData is for vod (has CDP data)
            launchExoPlayer(WatchNowUtils.getVoDUrl(watchNowData), 2, null);
        }
    }
}
