package tv.fan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.fragments.CDPWatchNowFragment;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.cdp.CdpObject;
import tv.fan.mobile.models.ontv.OnTvListItem;
import tv.fan.mobile.models.ontv.OnTvProgram;
import tv.fan.mobile.models.watchnow.WatchNowData;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.utils.WatchNowUtils;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * Detail page for a live TV program that has no content id of its own (a "generic" program). The
 * "tile_details" extra carries a TileDetails whose tileData was re-parsed from the OnTvEvents, so
 * the program, station and airing times are read from there. Its id is 0, which makes the watch now
 * card offer only the live airing.
 */
public class GenericCDPActivity extends BaseActivity {

    /**
     * Tag used to identify this screen.
     */
    public static final String TAG = GenericCDPActivity.class.getSimpleName();
    // Content type handed to the watch now screens; WatchNowFragment maps "generic" to MediaType 3.
    private static final String GENERIC_CONTENT_TYPE = "generic";
    /**
     * Only tileDetails is filled here; the whole object is serialized into the watch now card's
     * "cdp_data" arguments.
     */
    private CdpObject mCdpObject = new CdpObject();
    private CDPWatchNowFragment mWatchNowFragment;
    /**
     * The list last sent to the playback options screen. The position returned under request 29
     * indexes this list, so it survives recreation through the saved state.
     */
    private ArrayList<WatchNowData> mPlaybackOptionItems;
    private String mTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_cdp);
        setNavigationIndicator(false);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Restored first, because the options screen may return its result after this activity was
        // recreated.
        mPlaybackOptionItems = restorePlaybackOptions(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mCdpObject.tileDetails = mGson.fromJson(bundle.getString("tile_details", ""), TileDetails.class);
            // An event built from a For You item of another kind (TVListingTask) has no fh_type;
            // the watch now task reads the tile's type, so such a tile is typed as generic.
            if (mCdpObject.tileDetails.type == null) {
                mCdpObject.tileDetails.type = GENERIC_CONTENT_TYPE;
            }
            OnTvProgram program = mCdpObject.tileDetails.tileData.program;
            if (program.title != null) {
                mTitle = program.title;
                // The watch now screen titles itself from the tile's title.
                mCdpObject.tileDetails.tileData.title = mTitle;
            }
            // mTitle stays "" when the program has no title, so the bar and the header are then
            // empty.
            setTitle(mTitle);
            // Reads mTitle, so it runs after the title is taken from the program.
            setDetails(program);
            // Runs last because it serializes mCdpObject. The generic type and the program title
            // must already be on the tile, or the watch now task sees a null type and the old
            // title.
            addWatchNowFragment();
        }
    }

    private void setDetails(OnTvProgram program) {
        TypefacedTextView title = (TypefacedTextView) findViewById(R.id.generic_title);
        TypefacedTextView airingTime = (TypefacedTextView) findViewById(R.id.generic_airing_time);
        TypefacedTextView genres = (TypefacedTextView) findViewById(R.id.generic_genres);
        TypefacedTextView description = (TypefacedTextView) findViewById(R.id.generic_description);
        NetworkImageView programImage = (NetworkImageView) findViewById(R.id.generic_program_image);

        title.setText(mTitle);

        // The airing line reads "<call sign> · <time range>", as on the player's program info.
        if (mCdpObject.tileDetails.tileData.station != null) {
            // For example, call sign "ABC" gives "ABC · " followed by whatever
            // DateHelper.getProgramTime returns for the start and end times.
            airingTime.setText(mCdpObject.tileDetails.tileData.station.callSign + " \u00b7 "
                    + DateHelper.getProgramTime(mCdpObject.tileDetails.tileData.eventStartTime,
                    mCdpObject.tileDetails.tileData.eventEndTime));
        } else {
            // With no station there is no call sign, so the airing line is hidden rather than
            // shown half empty.
            airingTime.setVisibility(View.GONE);
        }

        String genreText = "";
        if (program.genres != null) {
            genreText = TextUtils.getGenres(program.genres);
        }
        // Null genres and an empty genre string both hide the line.
        if (genreText.length() > 0) {
            genres.setText(genreText);
        } else {
            genres.setVisibility(View.GONE);
        }

        if (program.description != null && program.description.length() > 0) {
            description.setText(program.description);
        } else {
            description.setText(ResourceUtils.getString(R.string.no_overview_available));
        }

        // A tile typed here as "generic" has no "tv" in its type, so it gets the movie
        // placeholder.
        if (mCdpObject.tileDetails.type != null && mCdpObject.tileDetails.type.contains("tv")) {
            // The same placeholder is used while loading and on error.
            programImage.setDefaultImageResId(R.drawable.browse_show_thumbnail);
            programImage.setErrorImageResId(R.drawable.browse_show_thumbnail);
        } else {
            programImage.setDefaultImageResId(R.drawable.browse_movie_thumbnail);
            programImage.setErrorImageResId(R.drawable.browse_movie_thumbnail);
        }
        if (program.liveTvEventImages != null && program.liveTvEventImages.program_logo != null
                && program.liveTvEventImages.program_logo.hash != null) {
            String imageId = program.liveTvEventImages.program_logo.hash;
            // The image hash is used as a file name, with ".jpg" added when missing.
            if (!imageId.endsWith(".jpg")) {
                imageId = imageId + ".jpg";
            }
            // For example, hash "a1b2" loads POSTER_MID_IMAGE_SIZE + "a1b2.jpg".
            programImage.setImageUrl(Urls.POSTER_MID_IMAGE_SIZE + imageId, VolleyHelper.getInstance().getImageLoader());
        } else {
            // A null URL makes NetworkImageView drop any earlier request and show the default
            // image.
            programImage.setImageUrl(null, VolleyHelper.getInstance().getImageLoader());
        }
    }

    /**
     * The watch now card. Its header always opens the watch now screen on this host.
     */
    private void addWatchNowFragment() {
        mWatchNowFragment = new CDPWatchNowFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content_type", GENERIC_CONTENT_TYPE);
        bundle.putString("cdp_data", mGson.toJson(mCdpObject, CdpObject.class));
        mWatchNowFragment.setArguments(bundle);
        // replace, not add: after recreation the fragment restored by the system is swapped for
        // this new one, which has the playback handler, instead of being stacked under it.
        getSupportFragmentManager().beginTransaction().replace(R.id.watch_now_container, mWatchNowFragment).commitAllowingStateLoss();
        mWatchNowFragment.setPlaybackHandler(new CDPWatchNowFragment.PlaybackHandler() {
            @Override
            public void handlePlaybackItems(WatchNowData watchNowData) {
                playVodOrLiveTV(watchNowData);
            }
        });
    }

    /**
     * The request code is chosen by the caller. On OK, codes 18 and 29 are handled in
     * onActivityResult.
     */
    public void startWatchNowActivity(Intent intent, int requestStart) {
        startActivityForResult(intent, requestStart);
    }

    /**
     * Several internal sources go through the playback options screen; otherwise the source plays
     * as live TV (type 3) when it has an airing, or on demand (type 2).
     */
    private void playVodOrLiveTV(WatchNowData watchNowData) {
        // A non-empty internal source list wins even when the source also has an airing.
        if (watchNowData.internalWatchNowSourceList != null && !watchNowData.internalWatchNowSourceList.isEmpty()) {
            showPlaybackOptions(watchNowData.internalWatchNowSourceList);
        } else {
            if (watchNowData.onTvListItem != null) {
                // PlayerType 3 is live and 2 is on demand. MediaType is 3 in both cases (see
                // launchExoPlayer).
                launchExoPlayer(watchNowData.onTvListItem.onTvStation.playBackUrl, 3, watchNowData.onTvListItem);
            } else {
                launchExoPlayer(WatchNowUtils.getVoDUrl(watchNowData), 2, null);
            }
            MixPanel.getsInstance().trackWatchNow(watchNowData, mCdpObject.tileDetails, "Generic CDP", "CDP WatchNow Panel");
        }
    }

    private void showPlaybackOptions(ArrayList<WatchNowData> items) {
        // A copy, so later changes to the source's own list cannot move the positions the options
        // screen returns.
        mPlaybackOptionItems = new ArrayList<>(items);
        // Gson needs the full generic type to write the element type of the list.
        Type type = new TypeToken<ArrayList<WatchNowData>>(){}.getType();
        mStartActivity = new Intent(this, PlaybackActivity.class);
        mStartActivity.putExtra("playback_items", mGson.toJson(mPlaybackOptionItems, type));
        mStartActivity.putExtra("run_time", mCdpObject.tileDetails.tileData.runTime);
        mStartActivity.putExtra("set_background_bitmap", true);
        // 29 is matched in onActivityResult to play the chosen option.
        startActivityForResult(mStartActivity, 29);
    }

    private void launchExoPlayer(String url, int playerType, OnTvListItem onTvListItem) {
        // A null or empty URL starts no player.
        if (url != null && !url.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putInt("PlayerType", playerType);
            bundle.putInt("MediaType", 3);
            bundle.putString("tile_details", mGson.toJson(mCdpObject.tileDetails, TileDetails.class));
            // Gson writes "null" for the on-demand case, where onTvListItem is null.
            bundle.putString("on_tv_list_data", mGson.toJson(onTvListItem, OnTvListItem.class));
            mStartActivity = new Intent(this, ExoPlayerActivity.class);
            mStartActivity.putExtras(bundle);
            // 18 is one of the codes that refresh the watch now card on OK.
            startActivityForResult(mStartActivity, 18);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the options list so that a result for request 29 can still be resolved after
        // recreation.
        savePlaybackOptions(outState, mPlaybackOptionItems);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 29 && resultCode == RESULT_OK) {
            // play the option picked in the playback options screen
            int position = data.getIntExtra("playback_items_position", -1);
            if (position != -1) {
                WatchNowData watchNowData = mPlaybackOptionItems.get(position);
                if (watchNowData.onTvListItem != null) {
                    launchExoPlayer(watchNowData.onTvListItem.onTvStation.playBackUrl, 3, watchNowData.onTvListItem);
                } else {
                    launchExoPlayer(WatchNowUtils.getVoDUrl(watchNowData), 2, null);
                }
                MixPanel.getsInstance().trackWatchNow(watchNowData, mCdpObject.tileDetails, "Generic CDP", "CDP WatchNow Panel");
            }
        } else if ((requestCode == 4 || requestCode == 18 || requestCode == 19) && resultCode == RESULT_OK) {
            // A sign-in from the menu (4), the watch now screen (18) or the settings (19) can
            // change the sources.
            if (mWatchNowFragment != null) {
                mWatchNowFragment.setUpWatchNow();
            }
        }
    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        super.onTaskSucceeded(taskID, resp);
        // Sign-out changes which sources are offered.
        if (taskID == 45 && mWatchNowFragment != null) {
            mWatchNowFragment.setUpWatchNow();
        }
    }
}
