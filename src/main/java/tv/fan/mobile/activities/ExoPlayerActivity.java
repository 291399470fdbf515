/*
 * Plays one stream at a time in a VideoView, with a tap-toggled control bar, a volume bar and two
 * info panels layered over it. onCreate wires the views and calls playMedia. playMedia reads the
 * current extras, points the video at their url, and either builds the program info panel at once
 * or, for live TV, first asks TVListingTask for the station schedule. onTaskSucceeded turns that
 * schedule into the list of programs airing now and the playing channel's next title, builds or
 * refreshes the panels, and schedules mScheduleRefresh for the earliest end time. Picking a
 * channel in the panel comes back through playNewMedia, which swaps mPlayerBundle and runs
 * playMedia again.
 */
package tv.fan.mobile.activities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import tv.fan.mobile.R;
import tv.fan.mobile.fragments.VideoPlayBackChannelInfoFragment;
import tv.fan.mobile.fragments.VideoPlayBackProgramInfoFragment;
import tv.fan.mobile.models.browsecontent.TileData;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.ontv.OnTvEvents;
import tv.fan.mobile.models.ontv.OnTvListItem;
import tv.fan.mobile.models.ontv.TVListing.StationSchedule;
import tv.fan.mobile.models.ontv.TVListing.Stations;
import tv.fan.mobile.servercommunication.tasks.TVListingTask;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.LiveTVUtil;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.PersonalizationEventManager;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * The in-app player. It plays the "url" extra with the platform VideoView. "PlayerType" is 1 for a
 * trailer or clip, 2 for on demand and 3 for live TV; "MediaType" says what the program info panel
 * describes (1 film, 2 episode, 3 generic program, 4 series). Live TV also gets the channel panel,
 * built from the station schedule, from which another channel can be played.
 */
public class ExoPlayerActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final String TAG = ExoPlayerActivity.class.getSimpleName();
    // Schedule asked for the channel panel: two hours from the current half-hour slot covers the
    // programs airing now and the ones after them.
    private static final int SCHEDULE_WINDOW = 7200;
    /**
     * Largest number of stations asked for per page; playMedia and the refresh both ask for page 1
     * only.
     */
    private static final int SCHEDULE_PER_PAGE = 100;

    private VideoView mVideoView;
    private View mPlayerControls;
    private View mProgramInfoContainer;
    private View mChannelInfoContainer;
    private SeekBar mVolumeBar;
    private TypefacedTextView mChannelInfoButton;
    private AudioManager mAudioManager;
    /**
     * Created on the activity's thread, so mScheduleRefresh runs on the UI thread; playMedia and
     * onDestroy remove pending runs from it.
     */
    private Handler mHandler = new Handler();

    // The extras of the media now playing; they are also the program info panel's arguments.
    private Bundle mPlayerBundle;
    /**
     * The value 3 marks live TV; it decides the media controls, the channel button and whether the
     * schedule is requested at all.
     */
    private int mPlayerType;
    /**
     * Parsed from the "on_tv_list_data" extra; null when that extra is absent. onTaskSucceeded
     * compares the schedule's station ids against its station.
     */
    private OnTvListItem mOnTvListItem;
    /**
     * Its schedule results come back to onTaskSucceeded and onTaskFailed under task id 96.
     */
    private TVListingTask mTVListingTask;
    /**
     * Null until the program panel is built for the current media; onTaskFailed relies on that to
     * build it at most once.
     */
    private VideoPlayBackProgramInfoFragment mProgramInfoFragment;
    private VideoPlayBackChannelInfoFragment mChannelInfoFragment;

    /**
     * Reloads the schedule when the first of the programs airing now ends, so the channel panel
     * keeps showing what is on.
     */
    private Runnable mScheduleRefresh = new Runnable() {
        @Override
        public void run() {
            // Passes true where playMedia passes false; onTaskSucceeded updates only the channel
            // list when the returned schedule is flagged refreshUI.
            mTVListingTask.getStationSchedule(DateHelper.getTVListingCurrentSlotTime(), SCHEDULE_WINDOW, SCHEDULE_PER_PAGE, 1, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);
        setNavigationIndicator(false);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mPlayerControls = findViewById(R.id.player_controls);
        mProgramInfoContainer = findViewById(R.id.program_info_container);
        mChannelInfoContainer = findViewById(R.id.channel_info_container);
        mVolumeBar = (SeekBar) findViewById(R.id.volume_bar);
        mChannelInfoButton = (TypefacedTextView) findViewById(R.id.channel_info_button);
        findViewById(R.id.program_info_button).setOnClickListener(this);
        findViewById(R.id.volume_button).setOnClickListener(this);
        mChannelInfoButton.setOnClickListener(this);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The bar's range is the music stream's own volume steps, so its progress can be handed
        // straight to setStreamVolume.
        mVolumeBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mVolumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        mVolumeBar.setOnSeekBarChangeListener(this);
        mVolumeBar.setVisibility(View.GONE);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mProgressBar.setVisibility(View.GONE);
                // Playback starts only once the player has prepared, which is also when the
                // spinner shown by playMedia goes away.
                mVideoView.start();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mProgressBar.setVisibility(View.GONE);
                // Returning false leaves the error to VideoView's default handling, which shows
                // its own error dialog; only the spinner is hidden here.
                return false;
            }
        });
        // A tap on the picture shows or hides the controls, and the system bars with them.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (mPlayerControls.getVisibility() == View.VISIBLE) {
                        mPlayerControls.setVisibility(View.GONE);
                        DeviceUtils.getInstance().hideSysteUI(getWindow().getDecorView());
                    } else {
                        mPlayerControls.setVisibility(View.VISIBLE);
                        DeviceUtils.getInstance().showSystemUI(getWindow().getDecorView());
                    }
                }
                // The touch is not consumed, so VideoView still handles it, including showing its
                // MediaController for media that has one.
                return false;
            }
        });

        mTVListingTask = new TVListingTask(this);
        // The extras become the single record of what is playing; playNewMedia replaces them
        // before calling playMedia again.
        mPlayerBundle = getIntent().getExtras();
        playMedia();
    }

    /**
     * Starts the media described by mPlayerBundle and rebuilds the panels for it.
     */
    private void playMedia() {
        // Drops a pending refresh meant for the previous media, so a late reload cannot rebuild
        // panels for a channel no longer playing.
        mHandler.removeCallbacks(mScheduleRefresh);
        mPlayerType = mPlayerBundle.getInt("PlayerType");
        // Either extra may be missing; Gson returns null for a null string, and the null checks
        // below rely on that.
        mOnTvListItem = mGson.fromJson(mPlayerBundle.getString("on_tv_list_data"), OnTvListItem.class);
        TileDetails tileDetails = mGson.fromJson(mPlayerBundle.getString("tile_details"), TileDetails.class);
        // Live TV titles the screen with the channel item's title; other media, and live TV
        // without one, fall back to the tile's title. With neither, the old title stays.
        if (mPlayerType == 3 && mOnTvListItem != null && mOnTvListItem.title != null) {
            setTitle(mOnTvListItem.title);
        } else if (tileDetails != null && tileDetails.tileData != null && tileDetails.tileData.title != null) {
            setTitle(tileDetails.tileData.title);
        }

        // Cleared so onTaskFailed knows no program panel exists yet for this media; hiding both
        // containers closes panels left open from the previous media.
        mProgramInfoFragment = null;
        mProgramInfoContainer.setVisibility(View.GONE);
        mChannelInfoContainer.setVisibility(View.GONE);
        dismissVolumeBar();

        mProgressBar.setVisibility(View.VISIBLE);
        // Live TV cannot be paused or sought, so only the other types get the media controls.
        if (mPlayerType == 3) {
            mVideoView.setMediaController(null);
        } else {
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(mVideoView);
            mVideoView.setMediaController(mediaController);
        }
        mVideoView.setVideoURI(Uri.parse(mPlayerBundle.getString("url")));

        if (mPlayerType == 3 && mOnTvListItem != null) {
            mChannelInfoButton.setVisibility(View.VISIBLE);
            // The program info waits for the schedule, which names the next program.
            mTVListingTask.getStationSchedule(DateHelper.getTVListingCurrentSlotTime(), SCHEDULE_WINDOW, SCHEDULE_PER_PAGE, 1, false);
            if (tileDetails != null && tileDetails.type != null && mOnTvListItem.onTvStation != null) {
                // Reports position 0 and the program's length as endTime minus startTime; a slot
                // from 1000 to 2800 gives 1800, in the unit those fields use.
                PersonalizationEventManager.getInstance().viewedProgram(tileDetails.id, tileDetails.type,
                        mOnTvListItem.onTvStation.id, 0L, mOnTvListItem.endTime - mOnTvListItem.startTime);
            }
        } else {
            mChannelInfoButton.setVisibility(View.GONE);
            // Non-live media has no schedule to wait for, so its program panel is built at once
            // with no next program.
            addProgramInfoFragment(null);
        }
    }

    private void addProgramInfoFragment(String nextProgram) {
        // A copy, so NextProgram and SeasonDetails reach the panel without being written into
        // mPlayerBundle; MediaType and the other extras reach it through the copy.
        Bundle bundle = new Bundle(mPlayerBundle);
        bundle.putString("NextProgram", nextProgram);
        // The panel's episode list link needs the series' seasons.
        bundle.putString("SeasonDetails", mPlayerBundle.getString("more_season_details"));
        mProgramInfoFragment = new VideoPlayBackProgramInfoFragment();
        mProgramInfoFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the panel be replaced from a task callback even after the
        // activity saved its state, where commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.program_info_container, mProgramInfoFragment).commitAllowingStateLoss();
    }

    private void addChannelInfoFragment(ArrayList<OnTvEvents> currentlyAiringPrograms) {
        // The full generic type is given so Gson serialises the list as a list of events.
        Type type = new TypeToken<ArrayList<OnTvEvents>>(){}.getType();
        Bundle bundle = new Bundle();
        bundle.putString("on_tv_list_data", mGson.toJson(mOnTvListItem, OnTvListItem.class));
        bundle.putString("on_tv_list_event_data", mGson.toJson(currentlyAiringPrograms, type));
        mChannelInfoFragment = new VideoPlayBackChannelInfoFragment();
        mChannelInfoFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.channel_info_container, mChannelInfoFragment).commitAllowingStateLoss();
    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        super.onTaskSucceeded(taskID, resp);
        if (taskID == 96) {
            StationSchedule stationSchedule = (StationSchedule) resp;
            ArrayList<OnTvEvents> currentlyAiringPrograms = new ArrayList<>();
            String nextProgram = null;
            // Stays 0 while no live event has been seen; otherwise it holds the earliest end among
            // all events airing now, in seconds, as the multiply by 1000 below treats it.
            long firstEndTime = 0;
            if (stationSchedule.stations != null) {
                // The schedule's own comparator fixes the station order, and with it the order of
                // the airing list the channel panel shows.
                Collections.sort(stationSchedule.stations, stationSchedule.new StationComparator());
                for (Stations station : stationSchedule.stations) {
                    if (station.events == null) {
                        continue;
                    }
                    // Reset for each station. It is set while this station's live event belongs to
                    // the playing channel, so the next event in the station's list supplies
                    // nextProgram.
                    boolean isPlayingStation = false;
                    for (OnTvEvents event : station.events) {
                        if (DateHelper.isLive(event.eventStartTime, event.eventEndTime)) {
                            currentlyAiringPrograms.add(event);
                            if (firstEndTime == 0 || event.eventEndTime < firstEndTime) {
                                firstEndTime = event.eventEndTime;
                            }
                            isPlayingStation = event.station != null && mOnTvListItem.onTvStation != null
                                    && event.station.id != null && event.station.id.equals(mOnTvListItem.onTvStation.id);
                        } else if (isPlayingStation && event.program != null) {
                            // The event after the one airing now on the playing channel.
                            nextProgram = event.program.title;
                            isPlayingStation = false;
                        }
                    }
                }
            }
            // A refresh with the channel panel already built only swaps its list. The first load,
            // or a refresh before any channel panel exists, builds both panels, the program panel
            // now with the next title.
            if (stationSchedule.refreshUI && mChannelInfoFragment != null) {
                mChannelInfoFragment.updateCurrentlyAiringPrograms(currentlyAiringPrograms);
            } else {
                addProgramInfoFragment(nextProgram);
                addChannelInfoFragment(currentlyAiringPrograms);
            }
            // Schedules the next reload for the earliest end. An end 90 seconds away gives a delay
            // of 90000 ms. An end already passed gives a negative delay, clamped to 0, so the
            // reload runs at once. With no live events nothing is scheduled.
            if (firstEndTime > 0) {
                long delay = firstEndTime * 1000L - System.currentTimeMillis();
                mHandler.postDelayed(mScheduleRefresh, Math.max(delay, 0));
            }
        }
    }

    @Override
    public void onTaskFailed(int taskID, Object error) {
        super.onTaskFailed(taskID, error);
        // Without a schedule the program info is still shown, only without the next program, and
        // there is no channel list to offer.
        if (taskID == 96 && mProgramInfoFragment == null) {
            mChannelInfoButton.setVisibility(View.GONE);
            addProgramInfoFragment(null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.program_info_button:
                // At most one info panel is open at a time, and opening either also closes the
                // volume bar.
                dismissVolumeBar();
                mChannelInfoContainer.setVisibility(View.GONE);
                togglePanel(mProgramInfoContainer);
                MixPanel.getsInstance().trackPlayerButtons("Program Info");
                break;
            case R.id.channel_info_button:
                dismissVolumeBar();
                mProgramInfoContainer.setVisibility(View.GONE);
                togglePanel(mChannelInfoContainer);
                MixPanel.getsInstance().trackPlayerButtons("Channel");
                break;
            case R.id.volume_button:
                // Re-reads the volume first, since the hardware keys may have changed it while the
                // bar was hidden.
                mVolumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                togglePanel(mVolumeBar);
                MixPanel.getsInstance().trackPlayerButtons("Volume Control");
                break;
        }
    }

    private void togglePanel(View panel) {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
        } else {
            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the volume bar; the panels call it whenever the user acts on them.
     */
    public void dismissVolumeBar() {
        mVolumeBar.setVisibility(View.GONE);
    }

    /**
     * Plays the live program picked in the channel panel. The program becomes a generic tile
     * (MediaType 3), the same way the TV listings open a generic detail page.
     */
    public void playNewMedia(OnTvEvents onTvEvents) {
        // Precondition: onTvEvents.program.fhLink is set, since it gives the tile's id and type.
        // The converted item must also have a station, whose playBackUrl becomes the new url.
        OnTvListItem onTvListItem = new LiveTVUtil().getOnTVData(onTvEvents);
        TileDetails tileDetails = new TileDetails();
        tileDetails.id = onTvEvents.program.fhLink.fhId;
        tileDetails.type = onTvEvents.program.fhLink.fhType;
        // A JSON round trip copies the event's fields into a TileData wherever the names match;
        // fields with no match keep their defaults.
        tileDetails.tileData = mGson.fromJson(mGson.toJson(onTvEvents, OnTvEvents.class), TileData.class);

        Bundle bundle = new Bundle();
        bundle.putString("url", onTvListItem.onTvStation.playBackUrl);
        bundle.putInt("PlayerType", 3);
        bundle.putInt("MediaType", 3);
        bundle.putString("tile_details", mGson.toJson(tileDetails, TileDetails.class));
        bundle.putString("on_tv_list_data", mGson.toJson(onTvListItem, OnTvListItem.class));
        // The activity's intent still holds the first media; everything from here on reads
        // mPlayerBundle.
        mPlayerBundle = bundle;
        // Releases the current stream before playMedia sets up the new one.
        mVideoView.stopPlayback();
        playMedia();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags change the volume; the setProgress calls in onCreate and onClick report
        // fromUser false and are ignored.
        if (fromUser) {
            // Flags 0 changes the volume without showing the system volume UI.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the player has prepared, this only marks playback as wanted, and VideoView starts
        // it once prepared.
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending refresh so the handler cannot call back into a destroyed activity.
        mHandler.removeCallbacks(mScheduleRefresh);
        mVideoView.stopPlayback();
    }
}
