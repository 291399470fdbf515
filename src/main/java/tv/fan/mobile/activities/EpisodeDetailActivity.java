package tv.fan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.CastAndCrewCardAdapter;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.fragments.CDPWatchNowFragment;
import tv.fan.mobile.fragments.OnTVFragment;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.interfaces.IUPButtonHandler;
import tv.fan.mobile.models.browsecontent.Images;
import tv.fan.mobile.models.browsecontent.TileData;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.cdp.CastCrew;
import tv.fan.mobile.models.cdp.CdpObject;
import tv.fan.mobile.models.cdp.ReviewObject;
import tv.fan.mobile.models.episode.EpisodeDetails;
import tv.fan.mobile.models.episode.MoreSeason;
import tv.fan.mobile.models.episode.SeenStatus;
import tv.fan.mobile.models.ontv.OnTvListItem;
import tv.fan.mobile.models.up.LogicalParentInfo;
import tv.fan.mobile.models.watchnow.WatchNowData;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.CDPDetailPageTask;
import tv.fan.mobile.servercommunication.tasks.SeenTask;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.ShareUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.WatchNowUtils;
import tv.fan.mobile.views.RecyclerItemClickListener;
import tv.fan.mobile.views.SeenTextView;
import tv.fan.mobile.views.ShareActionProvider;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * Detail page of one episode ("episodeTitle details" = episode id). "tile_details" is always the
 * series. The episode itself is loaded with CDPDetailPageTask.getEpisodeData (task 36); the watch
 * now and on TV cards are added once it arrives, because they work on the episode's tile details.
 */
public class EpisodeDetailActivity extends BaseActivity implements View.OnClickListener, IUPButtonHandler {

    public static final String TAG = EpisodeDetailActivity.class.getSimpleName();
    // WatchNowFragment maps this content type to MediaType 2 (episode) for the player.
    private static final String EPISODE_CONTENT_TYPE = "tv/episodes";

    private int mEpisodeId;
    private int mSeriesId;
    private String mAirDate;
    private String mTitle = "Untitled";
    private boolean mSeenStatus = false;
    // Set by the sign-in started from the seen toggle: the episode is marked seen once its status
    // is known, so a late status answer cannot undo the mark.
    private boolean mMarkSeenAfterStatus = false;
    private TileDetails mSeriesTileDetails;
    private CdpObject mCdpObject = new CdpObject();
    private LogicalParentInfo mParentInfo = null;
    private CDPDetailPageTask mCdpDetailPageTask;
    private SeenTask mSeenTask;
    private CDPWatchNowFragment mWatchNowFragment;
    private OnTVFragment mOnTVFragment;
    private ArrayList<WatchNowData> mPlaybackOptionItems;
    private CastAndCrewCardAdapter mCastAndCrewAdapter;

    private NetworkImageView mEpisodeImage;
    private TypefacedTextView mSeriesTitle;
    private TypefacedTextView mEpisodeTitle;
    private TypefacedTextView mSeasonDetails;
    private TypefacedTextView mAirDateText;
    private TypefacedTextView mOverview;
    private SeenTextView mSeenStatusText;
    private CardView mCastAndCrewCard;
    private RecyclerView mCastAndCrewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode_detail);
        setNavigationIndicator(false);
        setUPButtonHandlerListener(this);

        mPlaybackOptionItems = restorePlaybackOptions(savedInstanceState);

        setUpViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mParentInfo = new LogicalParentInfo(bundle.getString("activity_to_start", null), bundle.getString("fragment_to_start", null), bundle.getString("sound_track_data", null));
            LogUtils.d(TAG, " UP EpisodeDetailActivity = " + mParentInfo.getString());
            if (bundle.getBoolean("isfromdeeplink", false)) {
                mIsDeepLink = true;
            } else {
                mIsDeepLink = false;
            }
            mEpisodeId = bundle.getInt("episodeTitle details", 0);
            mAirDate = bundle.getString("date", null);
            mSeriesTileDetails = mGson.fromJson(bundle.getString("tile_details", ""), TileDetails.class);
            // Deep links, search and TV listings pass the series id as "content_position" and
            // keep its seasons under "<seriesId>more_season"; the other callers only send the
            // series tile.
            mSeriesId = bundle.getInt("content_position", mSeriesTileDetails.id);
            mCdpObject.moreSeason = mGson.fromJson(SharedPrefUtils.getString(mSeriesId + "more_season", ""), MoreSeason.class);
            if (mSeriesTileDetails.tileData.title != null) {
                mTitle = mSeriesTileDetails.tileData.title;
            }
        }
        setTitle(mTitle);
        mSeriesTitle.setText(mTitle);

        mCdpDetailPageTask = new CDPDetailPageTask(this, mSeriesTileDetails);
        mSeenTask = new SeenTask(this);
        mProgressBar.setVisibility(View.VISIBLE);
        mCdpDetailPageTask.getEpisodeData(mEpisodeId);
        mCdpDetailPageTask.getReviewDataOfSeries(mSeriesId);
        if (mCdpObject.moreSeason == null) {
            mCdpDetailPageTask.getSeasonDetails(mSeriesId);
        }
    }

    private void setUpViews() {
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mEpisodeImage = (NetworkImageView) findViewById(R.id.episode_image);
        mSeriesTitle = (TypefacedTextView) findViewById(R.id.series_title);
        mEpisodeTitle = (TypefacedTextView) findViewById(R.id.episode_title);
        mSeasonDetails = (TypefacedTextView) findViewById(R.id.episode_season_details);
        mAirDateText = (TypefacedTextView) findViewById(R.id.episode_air_date);
        mOverview = (TypefacedTextView) findViewById(R.id.episode_overview);
        mSeenStatusText = (SeenTextView) findViewById(R.id.episode_seen_status);
        mCastAndCrewCard = (CardView) findViewById(R.id.cast_and_crew_card);
        mCastAndCrewList = (RecyclerView) findViewById(R.id.cast_and_crew_list);

        mSeenStatusText.setVisibility(View.GONE);
        mCastAndCrewCard.setVisibility(View.GONE);
        mSeriesTitle.setOnClickListener(this);
        mSeenStatusText.setOnClickListener(this);

        mEpisodeImage.setDefaultImageResId(R.drawable.browse_show_list);
        mEpisodeImage.setErrorImageResId(R.drawable.browse_show_list);

        mCastAndCrewList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mCastAndCrewAdapter = new CastAndCrewCardAdapter(mCdpObject.castData);
        mCastAndCrewList.setAdapter(mCastAndCrewAdapter);
        mCastAndCrewList.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        CastCrew person = mCdpObject.castData.get(position);
                        Intent intent = new Intent(EpisodeDetailActivity.this, PDPActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("bundlePersonTitle", person.personName);
                        bundle.putString("bundlePersonPath", person.imageName);
                        bundle.putInt("PersonId", person.personId);
                        intent.putExtras(bundle);
                        if (mParentInfo != null) {
                            intent.putExtra("activity_to_start", mParentInfo.getActivityName());
                            intent.putExtra("fragment_to_start", mParentInfo.getFragment());
                            intent.putExtra("sound_track_data", mParentInfo.getExtraData());
                        }
                        startActivityForResult(intent, 6);
                        MixPanel.getsInstance().trackPerson(person, position, "Episode CDP");
                    }
                }));
    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        super.onTaskSucceeded(taskID, resp);
        switch (taskID) {
            case 36: {
                EpisodeDetails episodeDetails = (EpisodeDetails) resp;
                if (episodeDetails.mTileDetails != null) {
                    mCdpObject.tileDetails = episodeDetails.mTileDetails;
                    showEpisodeDetails();
                    addWatchNowFragment();
                    addOnTVFragment();
                    getSeenStatus();
                    invalidateOptionsMenu();
                }
                if (episodeDetails.mCast != null) {
                    mCdpObject.castData.addAll(episodeDetails.mCast);
                }
                if (episodeDetails.mCrew != null) {
                    mCdpObject.castData.addAll(episodeDetails.mCrew);
                }
                if (mCdpObject.castData.size() > 0) {
                    mCastAndCrewCard.setVisibility(View.VISIBLE);
                    mCastAndCrewAdapter.notifyDataSetChanged();
                }
            }
            break;
            case 6: {
                // The series' review scores; the player's program info needs them.
                mCdpObject.reviewObject = (ReviewObject) resp;
                if (mWatchNowFragment != null) {
                    mWatchNowFragment.updateReviewObjectDetail(mGson.toJson(mCdpObject.reviewObject, ReviewObject.class));
                }
            }
            break;
            case 11: {
                mCdpObject.moreSeason = (MoreSeason) resp;
                if (mWatchNowFragment != null) {
                    mWatchNowFragment.updateMoreSeasonDetail(mGson.toJson(mCdpObject.moreSeason, MoreSeason.class));
                }
            }
            break;
            case 32: {
                ArrayList<SeenStatus> seenStatusList = (ArrayList<SeenStatus>) resp;
                if (seenStatusList.size() > 0) {
                    mSeenStatus = seenStatusList.get(0).seen;
                    mSeenStatusText.setSeen(mSeenStatus);
                }
                if (mMarkSeenAfterStatus) {
                    mMarkSeenAfterStatus = false;
                    if (!mSeenStatus) {
                        addSeen();
                    }
                }
            }
            break;
            case 34: {
                // mSeenStatus was flipped when the change was sent; the caller refreshes on OK.
                mSeenStatusText.setSeen(mSeenStatus);
                setResult(RESULT_OK);
            }
            break;
            case 45:
                doSignOutView();
                break;
        }
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onTaskFailed(int taskID, Object error) {
        super.onTaskFailed(taskID, error);
        mProgressBar.setVisibility(View.GONE);
        if (taskID == 34) {
            mSeenStatus = !mSeenStatus;
        }
    }

    private void showEpisodeDetails() {
        TileData tileData = mCdpObject.tileDetails.tileData;
        if (tileData.title != null) {
            mEpisodeTitle.setText(tileData.title);
        }
        if (tileData.season != null && tileData.episodeNumber != null) {
            mSeasonDetails.setText(ResourceUtils.getString(R.string.season_episode, tileData.season.seasonNumber, tileData.episodeNumber));
        } else {
            mSeasonDetails.setVisibility(View.GONE);
        }
        // The episode's own first air date replaces the caller's "date" when it has one.
        if (tileData.originalAirDate != null) {
            mAirDate = tileData.originalAirDate;
        }
        mAirDateText.setText(DateHelper.getdisplayAirDate(mAirDate));

        if (tileData.synopsis != null && tileData.synopsis.length() > 0) {
            mOverview.setText(tileData.synopsis);
        } else {
            mOverview.setText(ResourceUtils.getString(R.string.no_overview_available));
        }

        // The episode still, or the series backdrop when the episode has none.
        String imageUrl = null;
        Images images = tileData.contentImages;
        if (images != null && images.tvStills.size() > 0) {
            imageUrl = Urls.TV_STILL_IMAGE_SIZE + images.tvStills.get(0);
        } else if (mSeriesTileDetails.tileData.contentImages != null && mSeriesTileDetails.tileData.contentImages.backDropImages != null
                && mSeriesTileDetails.tileData.contentImages.backDropImages.size() > 0) {
            imageUrl = Urls.BACKDROP_CDP_IMAGE_SIZE + mSeriesTileDetails.tileData.contentImages.backDropImages.get(0);
        }
        mEpisodeImage.setImageUrl(imageUrl, VolleyHelper.getInstance().getImageLoader());
    }

    /**
     * Arguments shared by the two cards, as CDPBaseFragments reads them.
     */
    private Bundle getFragmentArguments() {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", EPISODE_CONTENT_TYPE);
        bundle.putString("cdp_data", mGson.toJson(mCdpObject, CdpObject.class));
        bundle.putInt("episodeTitle details", mEpisodeId);
        bundle.putString("date", mAirDate);
        if (mParentInfo != null) {
            bundle.putString("activity_to_start", mParentInfo.getActivityName());
            bundle.putString("fragment_to_start", mParentInfo.getFragment());
            bundle.putString("sound_track_data", mParentInfo.getExtraData());
        }
        return bundle;
    }

    private void addWatchNowFragment() {
        if (mIsActivityVisible) {
            mWatchNowFragment = new CDPWatchNowFragment();
            Bundle bundle = getFragmentArguments();
            bundle.putString("review_data", mGson.toJson(mCdpObject.reviewObject, ReviewObject.class));
            bundle.putString("more_season_details", mGson.toJson(mCdpObject.moreSeason, MoreSeason.class));
            bundle.putString("bundleTiles", mGson.toJson(mSeriesTileDetails, TileDetails.class));
            bundle.putInt("DeepLinkId", mSeriesId);
            mWatchNowFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.watch_now_container, mWatchNowFragment).commitAllowingStateLoss();
            mWatchNowFragment.setPlaybackHandler(new CDPWatchNowFragment.PlaybackHandler() {
                @Override
                public void handlePlaybackItems(WatchNowData watchNowData) {
                    playVodOrLiveTV(watchNowData);
                }
            });
        }
    }

    private void addOnTVFragment() {
        if (mIsActivityVisible) {
            mOnTVFragment = new OnTVFragment();
            mOnTVFragment.setArguments(getFragmentArguments());
            getSupportFragmentManager().beginTransaction().replace(R.id.on_tv_container, mOnTVFragment).commitAllowingStateLoss();
        }
    }

    /**
     * The seen toggle is offered once the episode has aired; its state is known only when signed
     * in.
     */
    private void getSeenStatus() {
        mSeenStatusText.setVisibility(View.GONE);
        String airDate = mCdpObject.tileDetails.tileData.originalAirDate;
        if (airDate != null && !DateHelper.isFuture("yyyy-MM-dd", airDate)) {
            mSeenStatusText.setVisibility(View.VISIBLE);
            mSeenStatusText.setSeen(false);
            if (AuthenticationTask.isSignIn(this)) {
                mSeenTask.getSeenStatus(mEpisodeId, "tv/episode");
            }
        }
    }

    private void addSeen() {
        mSeenStatus = !mSeenStatus;
        mSeenTask.addSeenStatus(mEpisodeId, "tv/episode", mSeenStatus, mCdpObject.tileDetails.tileData.runTime);
        MixPanel.getsInstance().trackEpisodeSeenEvents(mCdpObject.tileDetails, mSeenStatus);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.episode_seen_status:
                if (AuthenticationTask.isSignIn(this)) {
                    addSeen();
                } else {
                    startSignInActivity(16, "Mark Seen");
                }
                break;
            case R.id.series_title:
                startEpisodeListActivity();
                break;
        }
    }

    /**
     * Opens the series' episode list on this episode's season, the way the player's program info
     * does: the seasons and the series tile go to preferences keyed by the series id.
     */
    private void startEpisodeListActivity() {
        if (mCdpObject.moreSeason != null && mCdpObject.tileDetails != null) {
            SharedPrefUtils.updateString(mSeriesId + "more_season", mGson.toJson(mCdpObject.moreSeason, MoreSeason.class));
            SharedPrefUtils.updateString(mSeriesId + "tile_details", mGson.toJson(mSeriesTileDetails, TileDetails.class));
            mStartActivity = new Intent(this, EpisodeListActivity.class);
            mStartActivity.putExtra("content_position", mSeriesId);
            // EpisodeListActivity opens the "season_id" season only for deep-link starts.
            mStartActivity.putExtra("isfromdeeplink", true);
            if (mCdpObject.tileDetails.tileData.season != null) {
                mStartActivity.putExtra("season_id", mCdpObject.tileDetails.tileData.season.id);
            }
            mStartActivity.putExtra("set_background_bitmap", true);
            if (mParentInfo != null) {
                mStartActivity.putExtra("activity_to_start", mParentInfo.getActivityName());
                mStartActivity.putExtra("fragment_to_start", mParentInfo.getFragment());
                mStartActivity.putExtra("sound_track_data", mParentInfo.getExtraData());
            }
            startActivityForResult(mStartActivity, 12);
            MixPanel.getsInstance().trackEDPEvents("Episode Guide Details", null, mCdpObject.tileDetails);
        }
    }

    public void startWatchNowActivity(Intent intent, int requestStart) {
        startActivityForResult(intent, requestStart);
    }

    public void startSignInActivity(int requestCode, String triggerSource) {
        mStartActivity = new Intent(this, SignInActivity.class);
        mStartActivity.putExtra("set_background_bitmap", true);
        mStartActivity.putExtra("Trigger", triggerSource);
        startActivityForResult(mStartActivity, requestCode);
    }

    public void startMyTVProviderActivity() {
        mStartActivity = new Intent(this, MyTvProviderActivity.class);
        mStartActivity.putExtra("set_background_bitmap", true);
        startActivityForResult(mStartActivity, 19);
    }

    public void startOnTvActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Several internal sources go through the playback options screen; otherwise the source plays
     * as live TV (type 3) when it has an airing, or on demand (type 2).
     */
    private void playVodOrLiveTV(WatchNowData watchNowData) {
        if (watchNowData.internalWatchNowSourceList != null && !watchNowData.internalWatchNowSourceList.isEmpty()) {
            showPlaybackOptions(watchNowData.internalWatchNowSourceList);
        } else {
            if (watchNowData.onTvListItem != null) {
                launchExoPlayer(watchNowData.onTvListItem.onTvStation.playBackUrl, 3, watchNowData.onTvListItem);
            } else {
                launchExoPlayer(WatchNowUtils.getVoDUrl(watchNowData), 2, null);
            }
            MixPanel.getsInstance().trackWatchNow(watchNowData, mCdpObject.tileDetails, "Episode CDP", "CDP WatchNow Panel");
        }
    }

    private void showPlaybackOptions(ArrayList<WatchNowData> items) {
        mPlaybackOptionItems = new ArrayList<>(items);
        Type type = new TypeToken<ArrayList<WatchNowData>>(){}.getType();
        mStartActivity = new Intent(this, PlaybackActivity.class);
        mStartActivity.putExtra("playback_items", mGson.toJson(mPlaybackOptionItems, type));
        mStartActivity.putExtra("run_time", mCdpObject.tileDetails.tileData.runTime);
        mStartActivity.putExtra("set_background_bitmap", true);
        startActivityForResult(mStartActivity, 29);
    }

    /**
     * The player gets the episode (MediaType 2) with its series, seasons and review scores, as
     * WatchNowFragment sends them.
     */
    private void launchExoPlayer(String url, int playerType, OnTvListItem onTvListItem) {
        if (url != null && !url.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putInt("PlayerType", playerType);
            bundle.putInt("MediaType", 2);
            bundle.putString("tile_details", mGson.toJson(mCdpObject.tileDetails, TileDetails.class));
            bundle.putString("on_tv_list_data", mGson.toJson(onTvListItem, OnTvListItem.class));
            bundle.putString("review_data", mGson.toJson(mCdpObject.reviewObject, ReviewObject.class));
            bundle.putString("more_season_details", mGson.toJson(mCdpObject.moreSeason, MoreSeason.class));
            bundle.putString("bundleTiles", mGson.toJson(mSeriesTileDetails, TileDetails.class));
            bundle.putInt("DeepLinkId", mSeriesId);
            if (mParentInfo != null) {
                bundle.putString("activity_to_start", mParentInfo.getActivityName());
                bundle.putString("fragment_to_start", mParentInfo.getFragment());
                bundle.putString("sound_track_data", mParentInfo.getExtraData());
            }
            mStartActivity = new Intent(this, ExoPlayerActivity.class);
            mStartActivity.putExtras(bundle);
            startActivityForResult(mStartActivity, 18);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savePlaybackOptions(outState, mPlaybackOptionItems);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 14 && resultCode == RESULT_OK) {
            updatePage(true);
            if (!SharedPrefUtils.getBool("device_configuration_on_tv_setting", true)) {
                startMyTVProviderActivity();
            }
            if (mOnTVFragment != null) {
                mOnTVFragment.enableNoSourcesVisibilty();
            }
            setResult(RESULT_OK);
        } else if (requestCode == 16 && resultCode == RESULT_OK) {
            mMarkSeenAfterStatus = true;
            updatePage(true);
            setResult(RESULT_OK);
        } else if (requestCode == 18 && resultCode == RESULT_OK) {
            if (AuthenticationTask.isSignIn(this)) {
                updatePage(true);
            } else {
                doSignOutView();
            }
            setResult(RESULT_OK);
        } else if ((requestCode == 4 || requestCode == 6 || requestCode == 12 || requestCode == 19) && resultCode == RESULT_OK) {
            updatePage(true);
            setResult(RESULT_OK);
        } else if (requestCode == 29 && resultCode == RESULT_OK) {
            // play the option picked in the playback options screen
            int position = data.getIntExtra("playback_items_position", -1);
            if (position != -1) {
                WatchNowData watchNowData = mPlaybackOptionItems.get(position);
                if (watchNowData.onTvListItem != null) {
                    launchExoPlayer(watchNowData.onTvListItem.onTvStation.playBackUrl, 3, watchNowData.onTvListItem);
                } else {
                    launchExoPlayer(WatchNowUtils.getVoDUrl(watchNowData), 2, null);
                }
                MixPanel.getsInstance().trackWatchNow(watchNowData, mCdpObject.tileDetails, "Episode CDP", "CDP WatchNow Panel");
            }
        }
    }

    /**
     * Refreshes what depends on the sign-in state: the on TV card, the seen toggle and, when asked,
     * the watch now sources.
     */
    private void updatePage(boolean updateWatchNow) {
        if (mCdpObject.tileDetails == null) {
            return;
        }
        if (AuthenticationTask.isSignIn(this)) {
            if (mOnTVFragment != null) {
                mOnTVFragment.checkOnTv();
            }
            getSeenStatus();
        } else {
            if (mOnTVFragment != null) {
                mOnTVFragment.showSignOutView();
            }
            mSeenStatus = false;
            mSeenStatusText.setSeen(false);
        }
        if (mWatchNowFragment != null && updateWatchNow) {
            mWatchNowFragment.setUpWatchNow();
        }
    }

    private void doSignOutView() {
        if (mWatchNowFragment != null) {
            mWatchNowFragment.setUpWatchNow();
        }
        if (mOnTVFragment != null) {
            mOnTVFragment.showSignOutView();
        }
        mSeenStatus = false;
        mSeenStatusText.setSeen(false);
        setResult(RESULT_OK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.share_menu, menu);

        if (AuthenticationTask.isSignIn(this)) {
            menu.add(0, R.id.option_sign_out, 0, R.string.menu_sign_out);
        } else {
            menu.add(0, R.id.option_sign_in, 0, R.string.menu_sign_in);
        }

        // The episode link needs the season and the episode number, so sharing waits for the
        // episode.
        MenuItem item = menu.findItem(R.id.share_id);
        if (mCdpObject.tileDetails != null && mCdpObject.tileDetails.tileData.season != null
                && mCdpObject.tileDetails.tileData.episodeNumber != null && item instanceof SupportMenuItem) {
            ShareActionProvider shareActionProvider = new ShareActionProvider(this);
            shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                    MixPanel.getsInstance().trackShare("Episode CDP", String.valueOf(mEpisodeId), mCdpObject.tileDetails.tileData.title, mCdpObject.tileDetails);
                    return false;
                }
            });
            shareActionProvider.setShareIntent(ShareUtils.getShareIntent(mSeriesId,
                    mCdpObject.tileDetails.tileData.season.id,
                    Integer.parseInt(mCdpObject.tileDetails.tileData.episodeNumber), mTitle));
            ((SupportMenuItem) item).setSupportActionProvider(shareActionProvider);
        } else {
            menu.removeItem(R.id.share_id);
        }
        return true;
    }

    @Override
    public void onUpClicked() {
        // A deep-linked page has no screen below it, so Up opens the series page.
        if (mIsDeepLink) {
            Intent upIntent = new Intent(this, CDPActivity.class);
            upIntent.putExtra("bundleTileData", mGson.toJson(mSeriesTileDetails, TileDetails.class));
            if (mParentInfo != null) {
                upIntent.putExtra("activity_to_start", mParentInfo.getActivityName());
                upIntent.putExtra("fragment_to_start", mParentInfo.getFragment());
                upIntent.putExtra("sound_track_data", mParentInfo.getExtraData());
            }
            startActivity(upIntent);
        }
        finish();
    }
}
