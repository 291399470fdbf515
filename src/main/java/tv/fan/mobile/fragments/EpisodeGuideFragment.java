/*
 * Fills a show-detail card with the last and next episode of a TV show, and lets a signed-in user
 * mark either episode as seen. onCreateView binds the views and hides the card. The public methods
 * updateLastImage, updateNextEpisodeImage and updateMoreSearsons are not called within this class;
 * the first two show the card, fill the rows and record ids and air dates in mEpisodeGuide. Seen
 * state is read and written through one SeenTask, which calls back into onTaskSucceeded and
 * onTaskFailed by task ID, and the flags mSeenStatus and mNextSeenStatus mirror the toggles
 * between request and reply. Row clicks open the episode detail screen with parent-navigation
 * extras taken in onCreate from the fragment arguments.
 */
package tv.fan.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.EpisodeDetailActivity;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.cdp.EpisodeGuide;
import tv.fan.mobile.models.episode.MoreSeason;
import tv.fan.mobile.models.episode.MoreSeasonDetails;
import tv.fan.mobile.models.episode.SeasonDetailData;
import tv.fan.mobile.models.episode.SeenStatus;
import tv.fan.mobile.models.up.LogicalParentInfo;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.SeenTask;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.SeenTextView;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * Receives clicks from its own rows and toggles and replies from SeenTask, and dispatches each by
 * id in onClick and onTaskSucceeded.
 */
public class EpisodeGuideFragment extends CDPBaseFragments implements View.OnClickListener, ServerTaskListener {

    public static final String TAG = EpisodeGuideFragment.class.getSimpleName();
    private CardView mEpisodeGuideCard;
    private RelativeLayout mNextEpisode;
    private RelativeLayout mLastEpisode;
    private TypefacedTextView mNextEpisodeTitle;
    private NetworkImageView mNextEpisodeImage;
    private NetworkImageView mLastEpisodeImage;
    private RelativeLayout mEpisodeClick;
    private TypefacedTextView mNextEpisodeDate;
    private TypefacedTextView mLastEpisodeTitle;
    private TypefacedTextView mLastEpisodeDate;
    private View mView;
    /**
     * Prefix of every episode image URL; the file name of an episode still or of the show backdrop
     * is appended to it.
     */
    private String mBackdropPath = Urls.BACKDROP_THUMB_IMAGE_SIZE;
    /**
     * Name of the show's first backdrop image, set in onCreateView and used as the image when an
     * episode has no still.
     */
    private String mBackImageName = "";
    private SeenTextView mNextEpisodeSeenStatus;
    private SeenTextView mLastEpisodeSeenStatus;
    /**
     * Local copies of the last and next toggle states; clicks flip them before the server answers,
     * and replies to status queries overwrite them.
     */
    private boolean mSeenStatus = false, mNextSeenStatus = false;
    /**
     * Single task shared by all seen-status reads and writes; its replies come back to this
     * fragment as the ServerTaskListener.
     */
    private SeenTask mSeenTask;
    /**
     * Parses the yyyy-MM-dd air dates in both update methods; the displayed text uses a separate
     * format built on each call.
     */
    private SimpleDateFormat mIncomingDateFormat = new SimpleDateFormat("yyyy-MM-dd", DeviceUtils.getCurrentLocale());
    private TypefacedTextView mNextEpisodeSeason;
    private TypefacedTextView mLastEpisodeSeason;
    /**
     * Parent-navigation data from the fragment arguments; it stays null without arguments, and
     * then no such extras are sent to the detail screen.
     */
    private LogicalParentInfo mParentInfo = null;
    /**
     * Holds the ids, air dates and episode data of both rows; the click and seen methods treat an
     * id of 0 as no episode yet.
     */
    private EpisodeGuide mEpisodeGuide = new EpisodeGuide();
    /**
     * Optional hook that is told after a seen toggle succeeds; it is set through
     * setUpdateSourceListener.
     */
    private UpdateSeenListener mUpdateSeenListener = null;
    private TypefacedTextView mMoreEpisodeClick;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater
                .inflate(R.layout.card_episode_guide, container, false);
        mEpisodeGuideCard = (CardView) mView.findViewById(R.id.episode_guide);
        mNextEpisode = (RelativeLayout) mView.findViewById(R.id.next_episode);
        mLastEpisode = (RelativeLayout) mView.findViewById(R.id.last_episode);
        mNextEpisodeTitle = (TypefacedTextView) mView.findViewById(R.id.next_episode_title);
        mNextEpisodeImage = (NetworkImageView) mView.findViewById(R.id.next_backdrop);
        mLastEpisodeImage = (NetworkImageView) mView.findViewById(R.id.last_backdrop);
        mEpisodeClick = (RelativeLayout) mView.findViewById(R.id.episode_title);
        mNextEpisodeDate =
                (TypefacedTextView) mView.findViewById(R.id.next_episode_date_title);
        mNextEpisodeSeason =
                (TypefacedTextView) mView.findViewById(R.id.next_episode_season_episode);
        mLastEpisodeTitle = (TypefacedTextView) mView.findViewById(R.id.last_episode_title);
        mLastEpisodeDate = (TypefacedTextView) mView.findViewById(R.id.last_episode_date_title);
        mLastEpisodeSeason =
                (TypefacedTextView) mView.findViewById(R.id.last_episode_season_episode);
        mMoreEpisodeClick = (TypefacedTextView) mView.findViewById(R.id.more_episode_click);
        mNextEpisodeSeenStatus = (SeenTextView) mView.findViewById(R.id.next_episode_seen_status);
        mLastEpisodeSeenStatus = (SeenTextView) mView.findViewById(R.id.seen_status_episode);
        mMoreEpisodeClick.setClickable(false);
        mEpisodeClick.setClickable(false);
        mNextEpisode.setOnClickListener(this);
        mNextEpisodeSeenStatus.setOnClickListener(this);
        mLastEpisodeSeenStatus.setOnClickListener(this);
        mLastEpisode.setOnClickListener(this);
        mEpisodeClick.setOnClickListener(this);
        mMoreEpisodeClick.setOnClickListener(this);
        // The task is created with this fragment as its listener, so every reply reaches
        // onTaskSucceeded or onTaskFailed.
        mSeenTask = new SeenTask(this);
        // Copies the show's backdrop list into the shared CDP object; only the first entry becomes
        // the fallback image name, and an absent or empty list leaves the name unchanged.
        mCdpObject.backDropImage = mCdpObject.tileDetails.tileData.contentImages.backDropImages;
        if(mCdpObject.backDropImage!=null && mCdpObject.backDropImage.size()>0) {
            mBackImageName = mCdpObject.backDropImage.get(0);
        }
        // Only content types containing "tv" run the episode setup; for anything else the card and
        // the last toggle are hidden, and only the update methods show the card again.
        if (mContentType.contains("tv")) {
            setEpisodeDetails();
        }
        else{
            mLastEpisodeSeenStatus.setVisibility(View.GONE);
            mEpisodeGuideCard.setVisibility(View.GONE);
        }
        return mView;
    }

    /**
     * Both branches hide the card; for an ended show the two rows keep their visibility, otherwise
     * both rows are hidden as well. The card comes back only when updateLastImage or
     * updateNextEpisodeImage makes it and its row visible.
     */
    private void setEpisodeDetails() {
        if (mCdpObject.tileDetails.tileData.airingStatus != null && mCdpObject.tileDetails
                .tileData.airingStatus.contains("ended")) {
            mEpisodeGuideCard.setVisibility(View.GONE);
        } else {
            mNextEpisode.setVisibility(View.GONE);
            mLastEpisode.setVisibility(View.GONE);
            mEpisodeGuideCard.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads the seen state for both rows and depends on earlier update calls for the ids and
     * dates. Before those calls the last toggle is simply hidden, and signed-out users get neither
     * requests nor view changes.
     */
    public void doSeenStatus() {
        if (AuthenticationTask.isSignIn(getActivity())) {
            // The last episode is queried only if it is known and its air date is not in the
            // future; otherwise its toggle is hidden.
            if (mEpisodeGuide.lastEpisodeId != 0 && !DateHelper.isFuture
                    ("yyyy-MM-dd", mEpisodeGuide.lastEpisodeAirDate)) {
                mSeenTask.getSeenStatus(mEpisodeGuide.lastEpisodeId,
                        "tv/episode");
            } else {
                mLastEpisodeSeenStatus.setVisibility(View.GONE);
            }
            // The next episode is queried only after updateNextEpisodeImage found it airing or
            // aired for a signed-in user, since that method is the only place that sets this flag.
            if (mEpisodeGuide.nextEpisodeId != 0 && mEpisodeGuide.isFutureEpisodeSeenEnable) {
                mSeenTask.getNextEpisodeSeenStatus(mEpisodeGuide.nextEpisodeId,
                        "tv/episode");
            }
        }
    }

    public void setLastEpisodeSeen(boolean result) {
        mLastEpisodeSeenStatus.setSeen(result);
    }

    public void setNextEpisodeSeen(boolean result) {
        mNextEpisodeSeenStatus.setSeen(result);
    }

    /**
     * Stores the state as well as showing it, so the next click on the toggle flips from this
     * value.
     */
    public void showNextEpisodeSeenStatus(boolean status) {
        mNextSeenStatus = status;
        mNextEpisodeSeenStatus.setVisibility(View.VISIBLE);
        mNextEpisodeSeenStatus.setSeen(status);
    }

    /**
     * Stores the seasons response on the CDP object and on its details copy, then marks the header
     * and the more-episodes link clickable; both of those clicks open the episode list.
     */
    public void updateMoreSearsons(Object response) {
        mCdpObject.moreSeason = (MoreSeason) response;
        mCdpObject.cdpDetails.moreSeason = mCdpObject.moreSeason;
        mEpisodeClick.setClickable(true);
        mMoreEpisodeClick.setClickable(true);
    }

    /**
     * Shows the card and the next row even when the response has no data, and in that case the row
     * keeps its earlier contents. The image uses the episode's first still if there is one, else
     * the show backdrop.
     */
    public void updateNextEpisodeImage(Object response) {
        mEpisodeGuideCard.setVisibility(View.VISIBLE);
        mNextEpisode.setVisibility(View.VISIBLE);
        MoreSeasonDetails tileDetails = (MoreSeasonDetails) response;
        SeasonDetailData data = tileDetails.data;
        mNextEpisodeImage.setDefaultImageResId(R.drawable.browse_show_list);
        mNextEpisodeImage.setErrorImageResId(R.drawable.browse_show_list);
        if (data != null) {
            mEpisodeGuide.nextEpisode = data;
            String url = (mBackdropPath + mBackImageName);
            if (tileDetails.data != null && tileDetails.data.mContentImages != null &&
                    tileDetails.data.mContentImages.tvStills != null && tileDetails.data
                    .mContentImages.tvStills.size() > 0) {
                url = (mBackdropPath + tileDetails.data.mContentImages.tvStills.get(0));
            }
            mNextEpisodeImage.setImageUrl(url,
                    VolleyHelper.getInstance().getImageLoader());
            // Example: season 2, episode 5 fills the season_episode string with 2 and 5; with no
            // season, only the episode number goes into episode_only.
            if (data.season != null) {
                mNextEpisodeSeason.setText(ResourceUtils.getString(R.string.season_episode,
                        data.season.seasonNumber, data.episodeNumber));
            } else {
                mNextEpisodeSeason.setText(ResourceUtils.getString(
                        R.string.episode_only, data.episodeNumber));
            }
            if (data.title != null) {
                mNextEpisodeTitle.setText(data.title);
            }
            String displayDateString = "";
            String airDate = data.originalAirDate;
            // The id is recorded before the date checks, so clicks on the row work even when the
            // date is missing or cannot be parsed.
            mEpisodeGuide.nextEpisodeId = data.id;
            if (airDate != null) {
                try {
                    // The raw date is kept before parsing, so it still reaches the detail screen
                    // if parsing fails.
                    mEpisodeGuide.nextEpisodeAirDate = airDate;
                    SimpleDateFormat displayDateFormat =
                            new SimpleDateFormat(ResourceUtils.getString(R.string.date_format),
                                    DeviceUtils.getCurrentLocale());
                    Date date = mIncomingDateFormat.parse(airDate);
                    // A signed-in user gets the seen toggle and a status query only for an episode
                    // airing today or already aired; the flag set here lets doSeenStatus repeat
                    // the query later.
                    if (AuthenticationTask.isSignIn(getActivity()) && (DateUtils.isToday(date
                            .getTime()) || !DateHelper.isFutureEpisode(airDate))) {
                        mSeenTask.getNextEpisodeSeenStatus(data.id,
                                "tv/episode");
                        mNextEpisodeSeenStatus.setVisibility(View.VISIBLE);
                        mEpisodeGuide.isFutureEpisodeSeenEnable = true;
                    }
                    // The label checks run in order, so today wins over every other case; the
                    // today and yesterday cases also make the toggle visible. Example: an air date
                    // one day ahead gives the tomorrow label, several days ahead gives airing_on
                    // with the formatted date, and any older date gives first_air.
                    if (DateUtils.isToday(date
                            .getTime())) {
                        displayDateString = ResourceUtils.getString(R.string.today);
                        mNextEpisodeSeenStatus.setVisibility(View.VISIBLE);
                    } else if (DateHelper.isTommorow(date.getTime())) {
                        displayDateString = ResourceUtils.getString(R.string.tomorrow);
                    } else if (DateHelper.isYesterday(date.getTime())) {
                        displayDateString = ResourceUtils.getString(R.string.first_aired_yester_day);
                        mNextEpisodeSeenStatus.setVisibility(View.VISIBLE);
                    } else if (DateHelper.isFutureEpisode(airDate)) {
                        displayDateString = ResourceUtils.getString(R.string.airing_on,
                                displayDateFormat.format(date));
                    } else {
                        displayDateString = ResourceUtils.getString(R.string.first_air,
                                displayDateFormat.format(date));
                    }
                } catch (ParseException e) {
                    // Either caught exception leaves displayDateString empty, so the date text is
                    // cleared below instead of keeping old text.
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            mNextEpisodeDate.setText(displayDateString);
        }
    }

    /**
     * Follows the same flow as updateNextEpisodeImage for the last row, but has no future-date
     * label: any date other than today, tomorrow or yesterday gets first_air. A response without
     * data still shows the card and the row.
     */
    public void updateLastImage(Object response) {
        mEpisodeGuideCard.setVisibility(View.VISIBLE);
        mLastEpisode.setVisibility(View.VISIBLE);
        MoreSeasonDetails tileDetails = (MoreSeasonDetails) response;
        SeasonDetailData data = tileDetails.data;
        if (data != null) {
            // Stored before lastEpisodeId, so any nonzero id set here comes with an episode whose
            // runtime addLastEpisodeSeen can read.
            mEpisodeGuide.lastEpisode = data;
            mLastEpisodeImage.setDefaultImageResId(R.drawable.browse_show_list);
            mLastEpisodeImage.setErrorImageResId(R.drawable.browse_show_list);
            String url = (mBackdropPath + mBackImageName);
            if (tileDetails.data != null && tileDetails.data.mContentImages != null &&
                    tileDetails.data.mContentImages.tvStills != null && tileDetails.data
                    .mContentImages.tvStills.size() > 0) {
                url = (mBackdropPath + tileDetails.data.mContentImages.tvStills.get(0));
            }
            mLastEpisodeImage.setImageUrl(url,
                    VolleyHelper.getInstance().getImageLoader());
            if (data.season != null) {
                mLastEpisodeSeason.setText(ResourceUtils.getString(R.string.season_episode,
                        data.season.seasonNumber, data.episodeNumber));
            } else {
                mLastEpisodeSeason.setText(ResourceUtils.getString(R.string.episode_only,
                        data.episodeNumber));
            }
            mLastEpisodeTitle.setText(data.title);
            mEpisodeGuide.lastEpisodeId = data.id;
            String displayDateString = "";
            String airDate = data.originalAirDate;
            if (airDate != null) {
                try {
                    // An episode dated in the future cannot be marked, so its toggle is hidden;
                    // nothing in this method shows it again for a past date.
                    if (DateHelper.isFuture("yyyy-MM-dd", airDate)) {
                        mLastEpisodeSeenStatus.setVisibility(View.GONE);
                    }
                    mEpisodeGuide.lastEpisodeAirDate = airDate;
                    SimpleDateFormat displayDateFormat =
                            new SimpleDateFormat(ResourceUtils.getString(R.string.date_format),
                                    DeviceUtils.getCurrentLocale());
                    Date date = mIncomingDateFormat.parse(airDate);
                    if (DateUtils.isToday(date
                            .getTime())) {
                        displayDateString = ResourceUtils.getString(R.string.today);
                    } else if (DateHelper.isTommorow(date
                            .getTime())) {
                        displayDateString = ResourceUtils.getString(R.string.tomorrow);
                    } else if (DateHelper.isYesterday(date.getTime())) {
                        displayDateString = ResourceUtils.getString(R.string.last_episode_yesterday);
                    } else {
                        displayDateString =
                                ResourceUtils.getString(R.string.first_air,
                                        displayDateFormat.format(date));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            mLastEpisodeDate.setText(displayDateString);

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The header and the more-episodes link open the same episode list and differ only in
            // the analytics label.
            case R.id.episode_title:
                ((CDPActivity) getActivity()).startEpisodeListActivity();
                MixPanel.getsInstance().trackCDPEvents("Episode Guide Details", "Episode Guide Panel Header", mCdpObject.tileDetails);
                break;

            case R.id.more_episode_click:
                ((CDPActivity) getActivity()).startEpisodeListActivity();
                MixPanel.getsInstance().trackCDPEvents("Episode Guide Details", "Episode Guide More Episodes", mCdpObject.tileDetails);
                break;

            case R.id.last_episode:
                // Zero means no last episode has been supplied yet, so the tap opens nothing.
                if (mEpisodeGuide.lastEpisodeId != 0) {
                    startEpisodeDetailActivity(mEpisodeGuide.lastEpisodeId, mEpisodeGuide
                            .lastEpisodeAirDate);
                    MixPanel.getsInstance().trackEpisodeGuideEvents("Last Episode", mEpisodeGuide.lastEpisode, null);

                }
                break;
            case R.id.seen_status_episode:
                // A signed-out tap opens sign-in with request code 17 and changes nothing else.
                if (AuthenticationTask.isSignIn(getActivity())) {
                    // The flag flips now, but the toggle view only changes when the server
                    // confirms. A failure flips it back in onTaskFailed.
                    mSeenStatus = !mSeenStatus;
                    // The request carries the flipped value, and the analytics label follows that
                    // same value.
                    addLastEpisodeSeen(mSeenStatus);
                    String markAction;
                    if (mSeenStatus) {
                        markAction = "Seen";
                    } else {
                        markAction = "Unseen";
                    }
                    MixPanel.getsInstance().trackEpisodeGuideEvents("Mark Seen", mEpisodeGuide.lastEpisode, markAction);
                } else {
                    ((CDPActivity) getActivity()).startSignInActivity(
                            17, "Mark Seen");
                }
                break;
            case R.id.next_episode:
                // Zero means no next episode has been supplied yet, so the tap opens nothing.
                if (mEpisodeGuide.nextEpisodeId != 0) {
                    startEpisodeDetailActivity(mEpisodeGuide.nextEpisodeId, mEpisodeGuide
                            .nextEpisodeAirDate);
                    MixPanel.getsInstance().trackEpisodeGuideEvents("Next Episode", mEpisodeGuide.nextEpisode, null);
                }
                break;

            case R.id.next_episode_seen_status:
                // Uses the same flip-then-send flow as the last toggle, with request code 23 for
                // sign-in; on success, showNextEpisodeSeenStatus shows the flipped flag.
                if (AuthenticationTask.isSignIn(getActivity())) {
                    mNextSeenStatus = !mNextSeenStatus;
                    addNextEpisodeSeen(mNextSeenStatus);
                    String markAction;
                    if (mNextSeenStatus) {
                        markAction = "Seen";
                    } else {
                        markAction = "Unseen";
                    }
                    MixPanel.getsInstance().trackEpisodeGuideEvents("Mark Seen", mEpisodeGuide.nextEpisode, markAction);
                } else {
                    ((CDPActivity) getActivity()).startSignInActivity(
                            23, "Mark Seen");
                }
                break;

        }
    }

    /**
     * Sends the next episode's new state along with its runtime, and sends nothing while
     * nextEpisodeId is 0. Within this class the id is set only after nextEpisode, so a nonzero id
     * means the runtime can be read.
     */
    public void addNextEpisodeSeen(boolean result) {
        if (mEpisodeGuide.nextEpisodeId != 0) {
            mSeenTask.addNextSeenEpisode(mEpisodeGuide.nextEpisodeId,
                    "tv/episode", result, mEpisodeGuide.nextEpisode.runtime);
        }
    }

    /**
     * Same guard for the last episode: lastEpisodeId becomes nonzero only after lastEpisode is
     * stored, so the runtime read is covered.
     */
    public void addLastEpisodeSeen(boolean result) {
        if (mEpisodeGuide.lastEpisodeId != 0) {
            mSeenTask.addSeenStatus(mEpisodeGuide.lastEpisodeId,
                    "tv/episode", result, mEpisodeGuide.lastEpisode.runtime);
        }
    }

    /**
     * Builds the detail-screen intent with the episode id, the show's tile details as JSON, the
     * raw air date, a background flag, and the parent-navigation extras when onCreate found
     * arguments. CDPActivity starts it with request code 18.
     */
    private void startEpisodeDetailActivity(int id, String date) {
        Bundle mSendDataBundle = new Bundle();
        mSendDataBundle.putInt("episodeTitle details", id);
        mSendDataBundle.putString("tile_details", mGson.toJson(mCdpObject.tileDetails,
                TileDetails.class));
        mSendDataBundle.putString("date", date);
        Intent intent = new Intent(getActivity(), EpisodeDetailActivity.class);
        intent.putExtras(mSendDataBundle);
        intent.putExtra("set_background_bitmap", true);
        if (mParentInfo != null) {
            intent.putExtra("activity_to_start", mParentInfo.getActivityName());
            intent.putExtra("fragment_to_start", mParentInfo.getFragment());
            intent.putExtra("sound_track_data", mParentInfo.getExtraData());
        }
        ((CDPActivity) getActivity()).startEpisodeDetailActivity(intent,
                18);
    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        switch (taskID) {
            // Confirms a last-episode toggle: the view takes the already flipped mSeenStatus, and
            // then the listener, if set, is notified.
            case 34:
                mLastEpisodeSeenStatus.setSeen(mSeenStatus);
                if (mUpdateSeenListener != null) {
                    mUpdateSeenListener.onUpdateStart();
                }
                break;

            // Handles a status-query reply. Only the first entry is read, so the list must hold at
            // least one, and both the flag and the view take its value.
            case 32: {
                ArrayList<SeenStatus> checkSeenStatus = (ArrayList<SeenStatus>) resp;
                SeenStatus chSeenStatus = checkSeenStatus.get(0);
                mSeenStatus = chSeenStatus.seen;
                mLastEpisodeSeenStatus.setSeen(mSeenStatus);
                break;
            }

            // Shows the flipped next-episode flag and notifies the listener, as for ID 34.
            case 47:
                showNextEpisodeSeenStatus(mNextSeenStatus);
                if (mUpdateSeenListener != null) {
                    mUpdateSeenListener.onUpdateStart();
                }
                break;

            // Handles the next-episode status reply; showNextEpisodeSeenStatus also makes the
            // toggle visible even if it was hidden.
            case 46: {
                ArrayList<SeenStatus> nextEpisode = (ArrayList<SeenStatus>) resp;
                SeenStatus nextEpisodeSeen = nextEpisode.get(0);
                mNextSeenStatus = nextEpisodeSeen.seen;
                showNextEpisodeSeenStatus(mNextSeenStatus);
                break;
            }
            default:
                break;

        }
    }

    /**
     * A toggle that the server rejects flips the flag back.
     */
    @Override
    public void onTaskFailed(int taskID, Object error) {
        // Other IDs leave both flags unchanged.
        if (taskID == 34) {
            mSeenStatus = !mSeenStatus;
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notification, since both calls check for
     * null first.
     */
    public void setUpdateSourceListener(UpdateSeenListener emptySourceListener) {
        mUpdateSeenListener = emptySourceListener;
    }

    /**
     * Runs before onCreateView, so mParentInfo is ready before any click can start the detail
     * screen. Keys missing from the arguments are passed to LogicalParentInfo as null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParentInfo = new LogicalParentInfo(getArguments()
                    .getString("activity_to_start", null), getArguments()
                    .getString("fragment_to_start", null), getArguments()
                    .getString("sound_track_data", null));
            LogUtils.d(TAG, " UP episode guide = " + mParentInfo.getString());
        }

    }

    /**
     * Lets another component react after the server confirms a seen toggle; onTaskSucceeded calls
     * onUpdateStart only for IDs 34 and 47.
     */
    public interface UpdateSeenListener {

        void onUpdateStart();
    }


}
