/*
 * Shows the watch-now card on a content detail page, listing up to four of the user's viewing
 * sources with a count of the others. setUpWatchNow starts two WatchNowTask requests at once: the
 * mini one ("mini_cdp.json") reports to this fragment's own callbacks, and the full one
 * ("cdp.json") reports to an inner listener. The inner listener saves the user's full map to
 * shared preferences, then waits on a background thread until the mini request has finished before
 * setWatchNowView builds the rows on the UI thread. Clicks on the header or the "others" text open
 * the detail screen, which reads the saved map back. Optional listener and playback callbacks let
 * the host activity react to source counts and play items.
 */
package tv.fan.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.EpisodeDetailActivity;
import tv.fan.mobile.activities.GenericCDPActivity;
import tv.fan.mobile.activities.WatchNowActivity;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.watchnow.WatchNowData;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.WatchNowTask;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.PersonalizationEventManager;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.WatchNowUtils;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * Acts as its own click listener for the header and "others" text, and as the listener for the
 * mini request only.
 */
public class CDPWatchNowFragment extends CDPBaseFragments implements View.OnClickListener, ServerTaskListener {

    /**
     * Callbacks for the host. They are only fired when a listener has been set through
     * setUpdateSourceListener.
     */
    public interface UpdateSourceListener {
        /**
         * Called from setUpWatchNow before the requests start.
         */
        public void onUpdateStart();

        /**
         * The first argument counts the user's merged sources and the second counts all merged
         * sources. When the user has none, logoLink is "" and providerList is null.
         */
        public void onUpdateSources(int availableProvidersCount, int totalProvidersCount, String logoLink, ArrayList<WatchNowData> providerList);

        /**
         * Called when the merged list of all sources is empty.
         */
        public void onEmptySources();
    }

    /**
     * Receives the clicked item when it is to be played in the app rather than handed to an
     * outside action.
     */
    public interface PlaybackHandler {
        public void handlePlaybackItems(WatchNowData data);
    }

    private View mView;

    private CardView mWatchNowCard;
    private View mWatchNowCardHeaderView;
    private ImageView mRightArrow;
    private LinearLayout mWatchNowFixedList;
    private TypefacedTextView mMoreWatchNowText;
    private View mNoSourcesView;

    /**
     * May stay null, in which case the source callbacks are skipped.
     */
    private UpdateSourceListener mUpdateSourceListener;
    /**
     * Used without a null check in row clicks, so the host must set it before any "Internal" row
     * or a series row with no episodes is tapped.
     */
    private PlaybackHandler mPlaybackHandler;
    /**
     * -1 for generic pages, which makes every generic page share the preference key
     * "my_program_links-1".
     */
    private int mContentId;
    /**
     * Read from the arguments but not used elsewhere in this class.
     */
    private String mDate;
    private WatchNowTask mMiniCdpWatchNowTask, mCdpWatchNowTask;
    /**
     * Set by the mini request's success or failure callback and polled by the thread that the full
     * request starts. setUpWatchNow resets it for each refresh.
     */
    private boolean isMiniCdpWatchNowTaskCompleted = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id depends on the host activity type. It is needed for the preference key under
        // which the user's full map is saved and read.
        if (getActivity() instanceof GenericCDPActivity) {
            mContentId = -1;
        } else if (getActivity() instanceof CDPActivity) {
            mContentId = mCdpObject.tileDetails.id;
        } else {
            // Episode hosts pass the id under the argument key "episodeTitle details".
            mContentId = getArguments().getInt("episodeTitle details");
        }
        mDate = getArguments().getString("date");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up once here and reused on every refresh.
        mView = inflater.inflate(R.layout.card_watch_now, container, false);

        mWatchNowCard = (CardView) mView.findViewById(R.id.watch_now_card);
        mWatchNowFixedList = (LinearLayout) mView.findViewById(R.id.watch_now_list);
        mWatchNowCardHeaderView = mView.findViewById(R.id.watch_now_header);

        mWatchNowCardHeaderView = mView.findViewById(R.id.watch_now_header);
        mMoreWatchNowText = (TypefacedTextView) mView.findViewById(R.id.watch_now_more_count_text);
        // This view is looked up inside the card rather than the root view.
        mNoSourcesView = mWatchNowCard.findViewById(R.id.no_data_text);
        mRightArrow = (ImageView) mView.findViewById(R.id.right_arrow);

        // The header is not clickable until setWatchNowView finds at least one source.
        mWatchNowCardHeaderView.setOnClickListener(this);
        mWatchNowCardHeaderView.setClickable(false);

        // The mini request reports to this fragment's onTaskSucceeded and onTaskFailed, which
        // store the user's map and set the completion flag.
        mMiniCdpWatchNowTask = new WatchNowTask(getActivity(), mCdpObject.tileDetails, this);

        // The full request gets its own listener so its result does not reach the mini handlers.
        mCdpWatchNowTask = new WatchNowTask(getActivity(), mCdpObject.tileDetails, new ServerTaskListener() {


            @Override
            public void onTaskSucceeded(int requestId, Object results) {
                // The user's map from the full request is also saved as JSON under the content
                // key. startWatchNowActivity reads this copy rather than the field.
                mCdpObject.cdpGroupMapMine = (LinkedHashMap<String, ArrayList<WatchNowData>>) results;
                SharedPrefUtils.updateWatchNowString("my_program_links" + mContentId, mGson.toJson(mCdpObject.cdpGroupMapMine));

                // Wait for the mini CDP task before building the view
                new Thread(new Runnable() {
                    public void run() {
                        // Polls every 300 ms. The mini callbacks set the flag on both success and
                        // failure, so the loop ends either way. Without this wait, setWatchNowView
                        // could run before miniCdpGroupMapMine is filled.
                        while (!isMiniCdpWatchNowTaskCompleted) {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // getActivity() returns null once the fragment is detached. The catch then
                        // swallows the resulting exception and no view is built.
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Update UI
                                    setWatchNowView();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            // A failed full request never starts the waiting thread, so the card is not rebuilt
            // for that refresh.
            @Override
            public void onTaskFailed(int requestId, Object error) {
            }
        });

        // Starts loading as soon as the views exist.
        setUpWatchNow();
        return mView;
    }

    /**
     * Refreshes the card. It clears the old state, notifies the host, and starts both requests.
     * The rows are rebuilt later, once both the full request and the mini request have finished.
     */
    public void setUpWatchNow() {
        // Resetting the flag first makes the waiting thread wait for this refresh's mini result
        // rather than the previous one's.
        isMiniCdpWatchNowTaskCompleted = false;
        if (mContentId == -1) {
            // The shared generic key may still hold another page's links until the cdp callback runs.
            SharedPrefUtils.updateWatchNowString("my_program_links" + mContentId, "");
        }
        // The header is made unclickable here only when a listener is set. onCreateView and
        // setWatchNowView handle the other cases.
        if (mUpdateSourceListener != null) {
            mUpdateSourceListener.onUpdateStart();
            mWatchNowCardHeaderView.setClickable(false);
        }
        mMoreWatchNowText.setVisibility(View.GONE);
        // The mini request passes the current sign-in state. The full request always passes true.
        mMiniCdpWatchNowTask.getProgramGroups("mini_cdp.json", AuthenticationTask.isSignIn(getActivity()));
        mCdpWatchNowTask.getProgramGroups("cdp.json", true);
        mNoSourcesView.setVisibility(View.GONE);
        // Old rows are removed here, and setWatchNowView only adds rows, so every refresh starts
        // from an empty list.
        mWatchNowFixedList.removeAllViews();
    }

    /**
     * Must run on the UI thread after both requests have stored their maps. It cleans and flattens
     * two maps from the mini request: the user's map, which decides the rows and their order, and
     * the full map, which gives the total.
     */
    public void setWatchNowView() {
        // The same three cleaning steps are applied to both maps, so the two counts can be
        // compared.
        mCdpObject.miniCdpGroupMapMine = WatchNowUtils.removeEmptyGroups(mCdpObject.miniCdpGroupMapMine);
        mCdpObject.miniCdpGroupMapMine = WatchNowUtils.mergePrices(mCdpObject.miniCdpGroupMapMine);
        mCdpObject.miniCdpGroupMapMine = WatchNowUtils.mergeInternalSources(mCdpObject.miniCdpGroupMapMine);

        ArrayList<WatchNowData> watchNowList = new ArrayList<>();
        for (String key : mCdpObject.miniCdpGroupMapMine.keySet()) {
            watchNowList.addAll(mCdpObject.miniCdpGroupMapMine.get(key));
        }

        // The total comes from the mini request's full map. The detail screen uses the full
        // request's map instead, through getGroupMapAll.
        LinkedHashMap<String, ArrayList<WatchNowData>> watchNowGroupMapAll = mMiniCdpWatchNowTask.getGroupMapAll();
        watchNowGroupMapAll = WatchNowUtils.removeEmptyGroups(watchNowGroupMapAll);
        watchNowGroupMapAll = WatchNowUtils.mergePrices(watchNowGroupMapAll);
        watchNowGroupMapAll = WatchNowUtils.mergeInternalSources(watchNowGroupMapAll);

        ArrayList<WatchNowData> watchNowListAll = new ArrayList<>();
        for (String key : watchNowGroupMapAll.keySet()) {
            watchNowListAll.addAll(watchNowGroupMapAll.get(key));
        }


        int allProgramGroupCount = watchNowListAll.size();
        int watchNowItemCount = watchNowList.size();
        // At most four of the user's sources are shown. For example, with 3 user sources and 7 in
        // total, maxItem is 3 and remaining is 4. With 6 user sources and 6 in total, maxItem is 4
        // and remaining is 2.
        int maxItem = Math.min(watchNowItemCount, 4);
        int remaining = allProgramGroupCount - maxItem;

        // Everything inside depends only on the total. The card still counts as having sources
        // when the user has none of their own, and then every source counts as remaining.
        if (allProgramGroupCount > 0) {
            if (watchNowItemCount > 0) {
                if (mUpdateSourceListener != null) {
                    mUpdateSourceListener.onUpdateSources(watchNowItemCount, allProgramGroupCount, watchNowList.get(0).displayOptions.iconUrl, watchNowList);
                }
            } else {
                if (mUpdateSourceListener != null) {
                    mUpdateSourceListener.onUpdateSources(watchNowItemCount, allProgramGroupCount, "", null);
                }
            }
            // The plural string is used above one and the singular string at exactly one. At zero
            // the text stays hidden, as set in setUpWatchNow.
            if (remaining > 1) {
                mMoreWatchNowText.setText(ResourceUtils.getString(R.string.number_others, remaining));
            } else if (remaining == 1) {
                mMoreWatchNowText.setText(ResourceUtils.getString(R.string.number_other, remaining));
            }
            mWatchNowCardHeaderView.setClickable(true);
            // A divider after the last row separates it from the "others" text, and that text is
            // only shown when remaining is above zero.
            if (remaining > 0) {
                mMoreWatchNowText.setOnClickListener(this);
                mMoreWatchNowText.setVisibility(View.VISIBLE);
                mWatchNowFixedList.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
            } else {
                mWatchNowFixedList.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            }
            mNoSourcesView.setVisibility(View.GONE);
            mRightArrow.setVisibility(View.VISIBLE);
        } else {
           // With no sources at all, the "no data" view replaces the arrow and the header stays
           // unclickable.
           mNoSourcesView.setVisibility(View.VISIBLE);
            mRightArrow.setVisibility(View.GONE);
            if (mUpdateSourceListener != null) {
                mUpdateSourceListener.onEmptySources();
            }
            mWatchNowCardHeaderView.setClickable(false);
        }

        View watchNowItemView = null;
        if (watchNowItemCount > 0) {
            String hdSeparatorText = ResourceUtils.getString(R.string.from);
            // Only rows whose display type is "partner" or "Internal" are added,
            // case-insensitively. Other types are skipped, so fewer than maxItem rows can appear
            // while remaining still counts them as shown.
            for (int i = 0; i < maxItem; i++) {
                final WatchNowData currentData = watchNowList.get(i);
                if ("partner".equalsIgnoreCase(currentData.displayType) || "Internal".equalsIgnoreCase(currentData.displayType)) {
                    watchNowItemView = ResourceUtils.getLayout(R.layout.watch_now_list_item_cdp, mWatchNowFixedList);
                    RelativeLayout rootView = (RelativeLayout) watchNowItemView.findViewById(R.id.watch_now_layout);
                    NetworkImageView type1Label = (NetworkImageView) watchNowItemView.findViewById(R.id.program_label);
                    TypefacedTextView type1AdIndicator = (TypefacedTextView) watchNowItemView.findViewById(R.id.ads_indicator);
                    TypefacedTextView type1ActionLabel = (TypefacedTextView) watchNowItemView.findViewById(R.id.action_label);
                    NetworkImageView type1ActionIcon = (NetworkImageView) watchNowItemView.findViewById(R.id.action_icon);
                    TypefacedTextView type1HdIndicator = (TypefacedTextView) watchNowItemView.findViewById(R.id.hd_indicator);
                    TypefacedTextView type1HdSeparator = (TypefacedTextView) watchNowItemView.findViewById(R.id.hd_separator);
                    TypefacedTextView type1PriceIndicator = (TypefacedTextView) watchNowItemView.findViewById(R.id.price_indicator);
                    rootView.setContentDescription(currentData.sourceName);
                    if (currentData.displayOptions.isAdsupported) {
                        type1AdIndicator.setVisibility(View.VISIBLE);
                    } else {
                        type1AdIndicator.setVisibility(View.GONE);
                    }
                    type1PriceIndicator.setText(currentData.displayedPrice);
                    // The separator is shown only when an item has several prices and a price
                    // above zero. Its text depends on HD: HD items get "| " followed by the "from"
                    // string, others get just the "from" string.
                    if (currentData.hasMultiplePrices && currentData.price.amount > 0) {
                        type1HdSeparator.setVisibility(View.VISIBLE);
                    } else {
                        type1HdSeparator.setVisibility(View.GONE);
                    }

                    if (currentData.isHdResolution) {
                        type1HdIndicator.setVisibility(View.VISIBLE);
                        type1HdSeparator.setText("| " + hdSeparatorText);
                    } else {
                        type1HdIndicator.setVisibility(View.GONE);
                        type1HdSeparator.setText(hdSeparatorText);
                    }

                    // When an item has several prices and its action is "Buy/Rent", the action
                    // label is left blank. Otherwise the label text comes from the CDN strings.
                    if (currentData.hasMultiplePrices && "Buy/Rent".equalsIgnoreCase(currentData.displayOptions.actionLabel)) {
                        type1ActionLabel.setText("");
                    } else {
                        String actionLabel = ResourceUtils.getStringFromCDN(currentData.displayOptions.actionLabel, "WatchNow");
                        type1ActionLabel.setText(actionLabel);
                    }


                    type1Label.setImageUrl(currentData.displayOptions.iconUrl, VolleyHelper.getInstance().getImageLoader());
                    type1ActionIcon.setImageUrl(currentData.displayOptions.actionIconUrl, VolleyHelper.getInstance().getImageLoader());
                    // The item is stored on the view as a tag, and the click handler reads it back
                    // from there.
                    watchNowItemView.setTag(R.id.view_data, currentData);
                    watchNowItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WatchNowData watchNowData = (WatchNowData) v.getTag(R.id.view_data);
                            // For TV content on a CDPActivity, a series with no episodes plays
                            // directly. Any other item on such a page opens the episode list.
                            if (mContentType.contains("tv") && getActivity() instanceof CDPActivity) {
                                if (WatchNowUtils.isSeriesWithNoEpisodes(watchNowData, maxItem)) {
                                    mPlaybackHandler.handlePlaybackItems(watchNowData);
                                } else {
                                    ((CDPActivity) getActivity()).startEpisodeListActivity();
                                    MixPanel.getsInstance().trackCDPEvents("Episode Guide Details", "CDP WatchNow Panel", mCdpObject.tileDetails);
                                }
                            } else {
                                // On other pages or content types, "Internal" items go to the
                                // playback handler. Partner items run their actions, record a
                                // viewed event with position 0, and are tracked with a location
                                // that depends on the host activity.
                                if ("Internal".equalsIgnoreCase(watchNowData.displayType)) {
                                    mPlaybackHandler.handlePlaybackItems(watchNowData);
                                } else {
                                    WatchNowUtils.parseActions(getActivity(), watchNowData, getActivity().getTitle().toString());
                                    PersonalizationEventManager.getInstance().viewedVoD(mCdpObject.tileDetails.id, mCdpObject.tileDetails.type, 0L, mCdpObject.tileDetails.tileData.runTime);
                                    String location;
                                    if (getActivity() instanceof CDPActivity) {
                                        location = "CDP";
                                    } else {
                                        location = "Episode CDP";
                                    }
                                    MixPanel.getsInstance().trackWatchNow(watchNowData, mCdpObject.tileDetails, location, "CDP WatchNow Panel");
                                }
                            }
                        }
                    });
                    mWatchNowFixedList.addView(watchNowItemView);
                }
            }
        }
    }


    /**
     * Only request id 24 is handled here. It stores the user's mini map and releases the thread
     * that is waiting.
     */
    @Override
    public void onTaskSucceeded(int requestId, Object results) {
        if (requestId == 24) {
            mCdpObject.miniCdpGroupMapMine = (LinkedHashMap<String, ArrayList<WatchNowData>>) results;
            isMiniCdpWatchNowTaskCompleted = true;
        }
    }

    /**
     * Failure also sets the flag, so the waiting thread ends. The mini map then keeps whatever
     * value it had before.
     */
    @Override
    public void onTaskFailed(int requestId, Object error) {
        if (requestId == 24) {
            isMiniCdpWatchNowTaskCompleted = true;
        }

    }

    /**
     * The header and the "others" text both open the same details flow. They differ only in the
     * analytics source label, and TV content on a CDPActivity is tracked as "Episode Guide
     * Details".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.watch_now_header: {
                startDetailsActivity();
                if (getActivity() instanceof CDPActivity) {
                    String eventName = "WatchNow Details";
                    if (mContentType.contains("tv")) {
                        eventName = "Episode Guide Details";
                    }
                    MixPanel.getsInstance().trackCDPEvents(eventName, "CDP WatchNow Panel Header", mCdpObject.tileDetails);
                } else {
                    MixPanel.getsInstance().trackEDPEvents("WatchNow Details", "Episode CDP Panel Header", mCdpObject.tileDetails);
                }
                break;
            }
            case R.id.watch_now_more_count_text: {
                startDetailsActivity();
                if (getActivity() instanceof CDPActivity) {
                    String eventName = "WatchNow Details";
                    if (mContentType.contains("tv")) {
                        eventName = "Episode Guide Details";
                    }
                    MixPanel.getsInstance().trackCDPEvents(eventName, "CDP WatchNow Panel Others", mCdpObject.tileDetails);
                } else {
                    MixPanel.getsInstance().trackEDPEvents("WatchNow Details", "Episode CDP WatchNow Others", mCdpObject.tileDetails);
                }
                break;
            }
        }
    }


    /**
     * Generic pages always open the watch-now screen. TV content on a CDPActivity lets the
     * activity choose between the watch-now screen and the episode list. All other cases open the
     * watch-now screen.
     */
    private void startDetailsActivity() {

        if (getActivity() instanceof GenericCDPActivity) {
            startWatchNowActivity();
        } else {
            if (mContentType.contains("tv") && getActivity() instanceof CDPActivity) {
                ((CDPActivity) getActivity()).startWatchNowOrEpisodeList();
            } else {
                startWatchNowActivity();
            }
        }
    }

    /**
     * Returns the full request's map of all sources, not the mini one used for the card's counts.
     */
    public LinkedHashMap<String, ArrayList<WatchNowData>> getGroupMapAll() {
        return mCdpWatchNowTask.getGroupMapAll();
    }

    /**
     * Builds the intent for the watch-now screen. The maps are sent as JSON under one shared
     * generic type, the page data is sent as stored JSON strings, and the launch goes through the
     * host activity with request code 18.
     */
    private void startWatchNowActivity() {
        Type CDP_WATCH_NOW_GROUP_TYPE = new TypeToken<LinkedHashMap<String, ArrayList<WatchNowData>>>() {
        }.getType();
        // The full map comes from the full request's task, so it is empty or stale until that
        // request has finished.
        mCdpObject.cdpGroupMapAll = mCdpWatchNowTask.getGroupMapAll();
        // The user's map comes from the copy saved in the cdp callback. It is parsed from "" when
        // that callback has not stored anything for this id since the last refresh.
        mCdpObject.cdpGroupMapMine = mGson.fromJson(SharedPrefUtils.getWatchNowString("my_program_links" + mContentId, ""), CDP_WATCH_NOW_GROUP_TYPE);
        mCdpObject.cdpGroupMapAll = mCdpWatchNowTask.getGroupMapAll();
        mCdpObject.cdpGroupMapMine = mGson.fromJson(SharedPrefUtils.getWatchNowString("my_program_links" + mContentId, ""), CDP_WATCH_NOW_GROUP_TYPE);

        Intent watchNowIntent = new Intent(getActivity(), WatchNowActivity.class);
        watchNowIntent.putExtra("content_all", mGson.toJson(mCdpObject.cdpGroupMapAll, CDP_WATCH_NOW_GROUP_TYPE));
        watchNowIntent.putExtra("content_mine", mGson.toJson(mCdpObject.cdpGroupMapMine, CDP_WATCH_NOW_GROUP_TYPE));
        watchNowIntent.putExtra("content_data", mGson.toJson(mCdpObject.tileDetails, TileDetails.class));
        watchNowIntent.putExtra("review_data", mCdpReviewObjectJson);
        watchNowIntent.putExtra("more_season_details", mCdpMoreSeasonJson);
        watchNowIntent.putExtra("on_tv_list_data", mOnTVListItemJson);
        watchNowIntent.putExtra("content_type", mContentType);
        watchNowIntent.putExtra("bundleTiles", mBundleTilesJson);
        watchNowIntent.putExtra("activity_to_start", mActivityToStartJson);
        watchNowIntent.putExtra("fragment_to_start", mFragmentToStartJson);
        watchNowIntent.putExtra("sound_track_data", mExtraDataJson);
        watchNowIntent.putExtra("DeepLinkId", mDeepLinkId);
        watchNowIntent.putExtra("set_background_bitmap", true);
        // Any host that is neither a CDPActivity nor a GenericCDPActivity is cast to
        // EpisodeDetailActivity.
        if (getActivity() instanceof CDPActivity) {
            ((CDPActivity) getActivity()).startWatchNowActivity(watchNowIntent, 18);
        } else if (getActivity() instanceof GenericCDPActivity) {
            ((GenericCDPActivity) getActivity()).startWatchNowActivity(watchNowIntent, 18);
        } else {
            ((EpisodeDetailActivity) getActivity()).startWatchNowActivity(watchNowIntent, 18);

        }
    }

    /**
     * Optional. Without it, setUpWatchNow and setWatchNowView skip the host callbacks.
     */
    public void setUpdateSourceListener(UpdateSourceListener emptySourceListener) {
        mUpdateSourceListener = emptySourceListener;
    }

    public void setPlaybackHandler(PlaybackHandler handler) {
        mPlaybackHandler = handler;
    }

    /**
     * The stored JSON is sent unchanged as the "review_data" extra the next time the watch-now
     * screen opens.
     */
    public void updateReviewObjectDetail(String mReviewDatajson) {
        this.mCdpReviewObjectJson = mReviewDatajson;
    }

    /**
     * Sent as the "more_season_details" extra in the same way.
     */
    public void updateMoreSeasonDetail(String jsonObject) {
        this.mCdpMoreSeasonJson = jsonObject;
    }
}
