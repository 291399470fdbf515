/*
 * Shows the "on TV" card on a content detail page (CDPActivity) or an episode detail page
 * (EpisodeDetailActivity): a sign-in prompt, a prompt to set a TV provider line-up, up to four
 * upcoming airings, or a no-sources message. Sign-in state and shared preferences choose the state
 * in onCreateView and checkOnTv; when a line-up is stored, checkOnTv asks CDPDetailPageTask for
 * the listing, and the result returns through onTaskSucceeded, which stores it on mCdpObject and
 * renders it in showOnTV. The host activity's type chooses the listing request, the row labels and
 * where clicks lead. mCdpObject, mContentType and mGson come from CDPBaseFragments.
 */
package tv.fan.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.EpisodeDetailActivity;
import tv.fan.mobile.activities.OnTvListingContentActivity;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.ontv.OnTvList;
import tv.fan.mobile.models.ontv.OnTvListItem;
import tv.fan.mobile.models.up.LogicalParentInfo;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.CDPDetailPageTask;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * Fragment for OnTV detail on CDP page
 *
 */
public class OnTVFragment extends CDPBaseFragments implements View.OnClickListener, ServerTaskListener {

    public static final String TAG = OnTVFragment.class.getSimpleName();
    private TypefacedTextView mOnTvLogin;
    private TypefacedTextView mEnableOnTv;
    private TypefacedTextView mNoDataText;
    private CDPDetailPageTask mCdpDetailPageTask;
    private LinearLayout mOnTvFixedList;
    private TypefacedTextView mMoreOnTvText;
    private RelativeLayout mOnTvDetailLayout;
    private CardView mOnTvCardView;
    private View mView;
    /**
     * One-shot flag: showOnTV shows the no-sources message for an empty listing only while this is
     * set, then clears it.
     */
    private boolean mShowNoSources;
    /**
     * Built from the arguments and copied into every intent this fragment starts, so the next
     * screen gets the same values.
     */
    private LogicalParentInfo mParentInfo = null;
    private int mContentId;
    private int mEpisodeId;
    private ImageView mRightArrow;


    /**
     * Initiating the variables
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content id is read only on a content page; on an episode page the episode id from
        // the arguments is used instead.
        if (getActivity() instanceof CDPActivity) {
            mContentId = mCdpObject.tileDetails.id;
        }
        // Bundle.getInt returns 0 when this key is missing, as it is on content pages.
        mEpisodeId = getArguments().getInt("episodeTitle details");

        mParentInfo = new LogicalParentInfo(getArguments().getString("activity_to_start", null),
                getArguments().getString("fragment_to_start", null), getArguments().getString("sound_track_data", null));

        LogUtils.d(TAG, " UP OnTVFragment = " + mParentInfo.getString());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.card_on_tv, container, false);
        mOnTvCardView = (CardView) mView.findViewById(R.id.on_tv_card_layout);
        mOnTvFixedList = (LinearLayout) mView.findViewById(R.id.on_tv_list);
        mOnTvDetailLayout = (RelativeLayout) mView.findViewById(R.id.on_tv_details_layout);
        mOnTvLogin = (TypefacedTextView) mView.findViewById(R.id.on_tv_login_alert);
        mEnableOnTv = (TypefacedTextView) mView.findViewById(R.id.enable_on_tv_alert);
        mNoDataText = (TypefacedTextView) mView.findViewById(R.id.no_data_text);
        mMoreOnTvText = (TypefacedTextView) mView.findViewById(R.id.on_tv_more_count_text);
        mRightArrow = (ImageView) mView.findViewById(R.id.right_arrow);
        // Created with this fragment as listener before checkOnTv, which issues the listing
        // request through it.
        mCdpDetailPageTask = new CDPDetailPageTask(this, mCdpObject.tileDetails);
        if (AuthenticationTask.isSignIn(getActivity())) {
            mOnTvLogin.setVisibility(View.GONE);
            checkOnTv();
        } else {
            // Signed out: the card shows only the sign-in prompt, and the header is not clickable.
            mOnTvCardView.setVisibility(View.VISIBLE);
            mOnTvLogin.setVisibility(View.VISIBLE);
            mOnTvDetailLayout.setClickable(false);
            mOnTvFixedList.setVisibility(View.GONE);
            mMoreOnTvText.setVisibility(View.GONE);
            mRightArrow.setVisibility(View.GONE);

        }
        mMoreOnTvText.setOnClickListener(this);
        mEnableOnTv.setOnClickListener(this);
        mOnTvLogin.setOnClickListener(this);
        return mView;

    }

    /**
     * Loads the OnTV listing when a TV provider line-up is set, otherwise asks to set one
     */
    public void checkOnTv() {
        // Public and touches views, so it does nothing until onCreateView has inflated the layout.
        if (mView != null) {
            String oldLineUpData = SharedPrefUtils.getString("old_line_up_id", "none");
            // With this setting off, the whole card is hidden whatever the line-up state.
            if (!SharedPrefUtils.getBool("device_configuration_on_tv_setting", true)) {
                mOnTvCardView.setVisibility(View.GONE);
            } else {
                // "none" is the default when no line-up is stored; any stored value containing
                // "none", or an empty one, also counts as unset and shows the set-provider prompt.
                if (oldLineUpData.contains("none") || oldLineUpData.isEmpty()) {
                    mOnTvCardView.setVisibility(View.VISIBLE);
                    mEnableOnTv.setVisibility(View.VISIBLE);
                    mOnTvFixedList.setVisibility(View.GONE);
                    mOnTvLogin.setVisibility(View.GONE);
                    mMoreOnTvText.setVisibility(View.GONE);
                    mNoDataText.setVisibility(View.GONE);
                    mOnTvDetailLayout.setClickable(false);
                } else {
                    mOnTvLogin.setVisibility(View.GONE);
                    mEnableOnTv.setVisibility(View.GONE);
                    // The card stays hidden until the listing arrives; showOnTV shows it again
                    // only if there are events or the no-sources flag is set.
                    mOnTvCardView.setVisibility(View.GONE);
                    mNoDataText.setVisibility(View.GONE);
                    mOnTvFixedList.setVisibility(View.VISIBLE);
                    if (getActivity() instanceof CDPActivity) {
                        // Content pages ask for the content type and id; episode pages ask for
                        // "tv/episodes" with the episode id; any other host sends no request.
                        mCdpDetailPageTask.getOnTVListing(mContentType, mContentId);
                    } else if (getActivity() instanceof EpisodeDetailActivity) {
                        mCdpDetailPageTask.getOnTVListing("tv/episodes", mEpisodeId);
                    }
                }
            }
        }
    }

    public void enableNoSourcesVisibilty() {
        mShowNoSources = true;
    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        switch (taskID) {
            // Only id 19 is handled, and its response is taken to be an OnTvList; any other id is
            // ignored.
            case 19: {
                mCdpObject.onTvList = (OnTvList) resp;
                showOnTV(resp);
                break;
            }
        }
    }

    /**
     * Failures change nothing, so the card stays as checkOnTv left it.
     */
    @Override
    public void onTaskFailed(int taskID, Object error) {

    }

    /**
     * Puts every view back into the signed-out state; like checkOnTv it needs the inflated views.
     */
    public void showSignOutView() {
        mOnTvCardView.setVisibility(View.VISIBLE);
        mOnTvLogin.setVisibility(View.VISIBLE);
        mOnTvDetailLayout.setClickable(false);
        mMoreOnTvText.setVisibility(View.GONE);
        mEnableOnTv.setVisibility(View.GONE);
        mOnTvFixedList.setVisibility(View.GONE);
        mNoDataText.setVisibility(View.GONE);
        mRightArrow.setVisibility(View.GONE);
    }

    /**
     * Show OnTV detail
     *
     * @param response the OnTV listing returned by the server
     */
    private void showOnTV(Object response) {
        mCdpObject.onTvList = (OnTvList) response;
        int totalEvents = mCdpObject.onTvList.eventList.size();
        if (totalEvents > 0) {
            mOnTvCardView.setVisibility(View.VISIBLE);
            mOnTvFixedList.setVisibility(View.VISIBLE);
            mOnTvFixedList.removeAllViews();
            mMoreOnTvText.setVisibility(View.VISIBLE);
            mOnTvDetailLayout.setClickable(true);
            mRightArrow.setVisibility(View.VISIBLE);
            mOnTvLogin.setVisibility(View.GONE);
            mEnableOnTv.setVisibility(View.GONE);
            mOnTvCardView.setClickable(true);
            // At most four rows are shown: with 7 events, 4 rows are built and the more text reads
            // with the count 3.
            int size = Math.min(4, totalEvents);

            if (totalEvents > 4) {
                mMoreOnTvText.setVisibility(View.VISIBLE);
                mMoreOnTvText.setText(ResourceUtils.getString(R.string.more_on_tv, String.valueOf(totalEvents - 4)));
                // An end divider is added only when the more text follows the last row.
                mOnTvFixedList.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
            } else {
                mOnTvFixedList.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                mMoreOnTvText.setVisibility(View.GONE);
            }

            // The earlier removeAllViews keeps rows from piling up when a second listing arrives.
            for (int iCount = 0; iCount < size; iCount++) {
                View contentView = ResourceUtils.getLayout(R.layout.view_on_tv_list_content, mOnTvFixedList);
                LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.linear);
                TypefacedTextView onTvSourcesText = (TypefacedTextView) contentView.findViewById(R.id.on_tv_desc_text);
                TypefacedTextView onTvSeasonEpisodeText = (TypefacedTextView) contentView.findViewById(R.id.season_number);
                TypefacedTextView onTvDateText = (TypefacedTextView) contentView.findViewById(R.id.time_date_text);
                OnTvListItem ontvListItem = mCdpObject.onTvList.eventList.get(iCount);
                if (getActivity() instanceof CDPActivity) {
                    // For TV content, a row with a known episode shows its season and episode
                    // numbers; otherwise it reads "upcoming".
                    if(mContentType.contains("tv")) {
                        if (ontvListItem.episodeId != -1) {
                            onTvSeasonEpisodeText.setText(ResourceUtils.getString(R.string.on_tv_season, String.valueOf(ontvListItem.seasonNumber), String.valueOf(ontvListItem.episodeNumber)));
                        } else {
                            onTvSeasonEpisodeText.setText(ResourceUtils.getString(R.string.upcoming));
                        }
                    } else {
                        onTvSeasonEpisodeText.setText(ResourceUtils.getString(R.string.upcoming));
                        // Airings that are live now read "now" instead of "upcoming".
                        if (DateHelper.isLive(ontvListItem.startTime, ontvListItem.endTime)) {
                            onTvSeasonEpisodeText.setText(ResourceUtils.getString(R.string.now));
                        }
                        onTvSeasonEpisodeText.setGravity(Gravity.RIGHT);
                        // Marks the row as having no episode in the shared listing, which
                        // startOnTvActivity later serializes as is.
                        mCdpObject.onTvList.eventList.get(iCount).episodeId = -1;
                    }
                }  else {
                    onTvSeasonEpisodeText.setText(ResourceUtils.getString(R.string.upcoming));
                    // On an episode page the checks run in order, so a finished airing reads
                    // "earlier today" even if the live check matched.
                    if (DateHelper.isLive(ontvListItem.startTime, ontvListItem.endTime)) {
                        onTvSeasonEpisodeText.setText(ResourceUtils.getString(R.string.now));
                    }
                    if(DateHelper.isFinished(ontvListItem.endTime)) {
                        onTvSeasonEpisodeText.setText(ResourceUtils.getString(R.string.earlier_today));
                    }
                    onTvSeasonEpisodeText.setGravity(Gravity.RIGHT);
                }
                // Station call sign and the server's display time are shown as given.
                onTvSourcesText.setText(mCdpObject.onTvList.eventList.get(iCount).onTvStation.callSign);
                onTvDateText.setText(mCdpObject.onTvList.eventList.get(iCount).displayTime);
                mOnTvFixedList.addView(contentView);
                linearLayout.setOnClickListener(this);
                // The row index is stored as the tag so onClick can find the matching event.
                linearLayout.setTag(iCount);
                // The header opens the full listing only when rows exist; the no-sources branch
                // removes this listener.
                mOnTvDetailLayout.setOnClickListener(this);
            }

        } else if (mShowNoSources) {
            // Empty listing with the flag set: the card shows the no-sources text without the more
            // text or arrow.
            mOnTvCardView.setVisibility(View.VISIBLE);
            mNoDataText.setVisibility(View.VISIBLE);
            mOnTvFixedList.removeAllViews();
            mMoreOnTvText.setVisibility(View.GONE);
            mOnTvDetailLayout.setOnClickListener(null);
            mShowNoSources = false;
            mRightArrow.setVisibility(View.GONE);
        } else {
            // Empty listing without the flag hides the card.
            mOnTvCardView.setVisibility(View.GONE);
        }
    }


    /**
     *
     * @param v: attached View
     */
    @Override
    public void onClick(View v) {
        // Sign-in and set-provider taps go to whichever detail activity hosts the fragment; the
        // header and more text both open the full listing.
        switch (v.getId()) {
            case R.id.on_tv_details_layout:
                startOnTvActivity();
                MixPanel.getsInstance().trackCDPEvents("On TV Details", "On TV Panel Header", mCdpObject.tileDetails);
                break;
            case R.id.on_tv_login_alert:
                if (getActivity() instanceof CDPActivity) {
                    ((CDPActivity) getActivity()).startSignInActivity(14, "On TV Panel");
                    MixPanel.getsInstance().trackCDPEvents("Sign In", "On TV Panel", mCdpObject.tileDetails);
                } else if (getActivity() instanceof EpisodeDetailActivity) {
                    ((EpisodeDetailActivity) getActivity()).
                            startSignInActivity(14, "On TV Panel");
                    MixPanel.getsInstance().trackEDPEvents("Sign In", "On TV Panel", mCdpObject.tileDetails);
                }
                break;
            case R.id.enable_on_tv_alert:
                if (getActivity() instanceof CDPActivity) {
                    ((CDPActivity) getActivity()).startMyTVProviderActivity();
                    MixPanel.getsInstance().trackCDPEvents("Set Live TV Provider", "On TV Panel", mCdpObject.tileDetails);

                } else if (getActivity() instanceof EpisodeDetailActivity) {
                    ((EpisodeDetailActivity) getActivity()).startMyTVProviderActivity();
                    MixPanel.getsInstance().trackEDPEvents("Set Live TV Provider", "On TV Panel", mCdpObject.tileDetails);

                }

                break;
            case R.id.on_tv_more_count_text:
                startOnTvActivity();
                MixPanel.getsInstance().trackCDPEvents("On TV Details", "On TV Others", mCdpObject.tileDetails);

                break;
            // Rows do nothing on an episode page; on a content page only TV content whose row has
            // a known episode opens that episode.
            case R.id.linear:
                if (!(getActivity() instanceof EpisodeDetailActivity)) {
                    // The tag is the Integer set in showOnTV, turned back into an int through its
                    // string form.
                    int position = Integer.parseInt("" + v.getTag());
                    OnTvListItem ontvListItem = mCdpObject.onTvList.eventList.get(position);
                    if(mContentType.contains("tv")) {
                        if (ontvListItem.episodeId != -1) {
                            startEpisodeDetailActivity(ontvListItem.episodeId, ontvListItem.originalAirDate);
                            MixPanel.getsInstance().trackOnTVEpisodeEvent(ontvListItem, "On TV Panel");
                        }
                    }
                }

                break;
        }
    }

    /**
     * Starting OnTv Activity
     */
    private void startOnTvActivity() {
        // Passes the tile and the current listing as JSON, so the next screen can show them
        // without fetching them again.
        Intent startActivity = new Intent(getActivity(), OnTvListingContentActivity.class);
        startActivity.putExtra("bundleTileData", mGson.toJson(mCdpObject.tileDetails));
        startActivity.putExtra("bundleKey", mGson.toJson(mCdpObject.onTvList));
        startActivity.putExtra("set_background_bitmap", true);
        if (mParentInfo != null) {
            startActivity.putExtra("activity_to_start", mParentInfo.getActivityName());
            startActivity.putExtra("fragment_to_start", mParentInfo.getFragment());
            startActivity.putExtra("sound_track_data", mParentInfo.getExtraData());
        }
        if (getActivity() instanceof CDPActivity) {
            // The "on_tv_from" extra is set only for TV content opened from a content page.
            if (mContentType.contains("tv")) {
                startActivity.putExtra("on_tv_from", true);
            }
            ((CDPActivity) getActivity()).startOnTvActivity(startActivity, 18);

        } else {
            ((EpisodeDetailActivity) getActivity()).startOnTvActivity(startActivity, 18);
        }

    }


    /**
     * Starting EpisodeActivity
     *
     * @param episodeTitleDetails
     */
    private void startEpisodeDetailActivity(int episodeTitleDetails, String releaseDate) {
        Bundle extras = new Bundle();
        // Uses the same key that onCreate reads into mEpisodeId, so the episode page's own
        // OnTVFragment gets this episode id.
        extras.putInt("episodeTitle details", episodeTitleDetails);
        extras.putString("tile_details", mGson.toJson(mCdpObject.tileDetails, TileDetails.class));
        extras.putString("date", releaseDate);
        Intent intent = new Intent(getActivity(), EpisodeDetailActivity.class);
        intent.putExtras(extras);
        intent.putExtra("set_background_bitmap", true);
        if (mParentInfo != null) {
            intent.putExtra("activity_to_start", mParentInfo.getActivityName());
            intent.putExtra("fragment_to_start", mParentInfo.getFragment());
            intent.putExtra("sound_track_data", mParentInfo.getExtraData());
        }
        ((CDPActivity) getActivity()).startEpisodeDetailActivity(intent, 18);

    }


}
