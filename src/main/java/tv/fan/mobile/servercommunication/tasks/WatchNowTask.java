/*
 * Builds the grouped list of ways to watch one content tile and hands it to a ServerTaskListener
 * under request code 24. getProgramGroups starts a chain of Volley requests, and each step reuses
 * a one-day cache in SharedPrefUtils when it can: first the source list and group configuration,
 * then the tile's program links, then live TV airings appended as extra links, then the action
 * list. The last step runs setHeaders, which waits on a background thread until the
 * user-preference request has finished, then walks the group tree and files each link under the
 * first leaf group whose matcher accepts it. The fields carry state from one callback to the next.
 * A failed sources, group, links or actions request reports onTaskFailed, while a failed live-TV
 * or preference request lets the chain go on.
 */
package tv.fan.mobile.servercommunication.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.constants.Constants;
import tv.fan.mobile.constants.ImageType;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.deviceconfiguration.DeviceConfiguration;
import tv.fan.mobile.models.ontv.OnTv;
import tv.fan.mobile.models.ontv.OnTvData;
import tv.fan.mobile.models.ontv.OnTvEvents;
import tv.fan.mobile.models.ontv.OnTvList;
import tv.fan.mobile.models.ontv.OnTvListItem;
import tv.fan.mobile.models.ontv.OnTvProgram;
import tv.fan.mobile.models.preference.UserPreference;
import tv.fan.mobile.models.settings.AvailableSource;
import tv.fan.mobile.models.settings.ProgramSources;
import tv.fan.mobile.models.watchnow.Action;
import tv.fan.mobile.models.watchnow.ActionListItem;
import tv.fan.mobile.models.watchnow.DisplayOptions;
import tv.fan.mobile.models.watchnow.Price;
import tv.fan.mobile.models.watchnow.WatchNowData;
import tv.fan.mobile.models.watchnow.WatchNowGroup;
import tv.fan.mobile.models.watchnow.WatchNowLinks;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.GsonRequestHelper;
import tv.fan.mobile.utils.LiveTVUtil;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.WatchNowGroupMatcher;

public class WatchNowTask {
    private final String TAG = WatchNowTask.class.getSimpleName();
    /**
     * Receives onTaskSucceeded with the filtered group map, or onTaskFailed with the error; both
     * use request code 24.
     */
    private ServerTaskListener mTaskListener;

    /**
     * Group configuration tree, from the cache or the groups file; setHeaders removes children
     * with no display type from it in place.
     */
    private WatchNowGroup mWatchNowGroup;
    /**
     * Program sources keyed by string, used only to turn the user's excluded services into
     * excluded source IDs.
     */
    private LinkedHashMap<String, AvailableSource> mAvailableSources;
    /**
     * Its programGroupsPath forms the path of both the group files and actions.json.
     */
    private DeviceConfiguration deviceConfig;

    private Gson mGson;
    /**
     * Set when getProgramGroups starts, so onPostExecute can log the total time of the chain.
     */
    private long startTime;
    /**
     * Set true by either outcome of the preference request; the background step in setHeaders
     * polls it before filtering, so the excluded source IDs are in place first.
     */
    private boolean mIsPreferenceLoaded = false;

    /**
     * Rule list that setActions matches against each filed link.
     */
    private List<ActionListItem> mWatchNowActions = new ArrayList<>();
    /**
     * Links for the tile, with live-TV entries appended; setHeaders removes each link once it is
     * filed, so grouping consumes this list.
     */
    private List<WatchNowData> mProgramLinks = new ArrayList<>();
    /**
     * Last matched action list per link id, written by setActions.
     */
    private LinkedHashMap<Integer, List<Action>> mActionMap = new LinkedHashMap<>();
    /**
     * Group name to links, leaving out links from excluded sources; this is the map sent to the
     * listener, and insertion order keeps groups in configuration order.
     */
    private LinkedHashMap<String, ArrayList<WatchNowData>> mGroupMap = new LinkedHashMap<>();
    /**
     * Same grouping with every matched link, excluded sources included; read through
     * getGroupMapAll.
     */
    private LinkedHashMap<String, ArrayList<WatchNowData>> mGroupMapAll = new LinkedHashMap<>();

    private RequestQueue mRequestQueue;
    /**
     * Source IDs whose services the user excluded; filled by the preference response only when
     * isUserList is true.
     */
    private Set<String> mExcluedSourceIds = new HashSet<>();

    private WatchNowGroupMatcher mWatchNowGroupMatcher;
    private TileDetails mTileData;

    /**
     * Only stores inputs and reads configuration; no request is made until getProgramGroups is
     * called.
     */
    public WatchNowTask(Context context, TileDetails tileData,
                        ServerTaskListener taskListener) {
        mGson = new Gson();
        mWatchNowGroupMatcher = new WatchNowGroupMatcher();
        mRequestQueue = VolleyHelper.getInstance().getRequestQueue();

        mTileData = tileData;
        mTaskListener = taskListener;

        String deviceConfigString = SharedPrefUtils.getString("device_configuration", "");
        Gson gson = new Gson();
        // The configuration is read once here, so later changes to the stored value are not seen
        // by this instance.
        deviceConfig = gson.fromJson(deviceConfigString, DeviceConfiguration.class);
    }

    /**
     * Method to download all actions which may be available for content
     */
    private void getWatchNowActions() {
        // Last fetch before grouping: both the cache path and the download path pass the current
        // group tree and links to setHeaders.
        LogUtils.d("TIMER", "Program action start: " + System.currentTimeMillis());
        long programActionCacheTime = SharedPrefUtils.getWatchNowLong("watch_now_actions_timestamp", 0);
        // Example: actions stored 23 hours ago pass this check, while at 25 hours they are
        // downloaded again. An empty cached list also falls through to the download.
        if(System.currentTimeMillis() - programActionCacheTime < DateUtils.DAY_IN_MILLIS) {
            Type watchnowActionType = new TypeToken<List<ActionListItem>>(){}.getType();
            mWatchNowActions = mGson.fromJson(SharedPrefUtils.getWatchNowString("watch_now_actions", ""), watchnowActionType);

            if(mWatchNowActions != null && !mWatchNowActions.isEmpty()) {
                setHeaders(mWatchNowGroup, mProgramLinks);
                LogUtils.d("TIMER", "Program actions: " + System.currentTimeMillis());
                return;
            }
        }

        Type responseType = new TypeToken<List<ActionListItem>>(){}.getType();
        // The actions file sits beside the group files, under the configured programGroupsPath.
        String programActionsurl = "https://s3.amazonaws.com/content-cdn.example" + deviceConfig.programGroupsPath + "actions.json";
        GsonRequestHelper listReq = new GsonRequestHelper<List<ActionListItem>>(Request.Method.GET,
                programActionsurl, responseType,
                null,
                new Response.Listener<List<ActionListItem>>() {
                    @Override
                    public void onResponse(List<ActionListItem> response) {
                        LogUtils.d("TIMER", "Program actions: " + System.currentTimeMillis());
                        mWatchNowActions = response;
                        // The response is cached with a fresh timestamp before grouping, so later
                        // tasks within a day skip the download.
                        SharedPrefUtils.updateWatchNowString("watch_now_actions", mGson.toJson(mWatchNowActions));
                        SharedPrefUtils.updateWatchNowLong("watch_now_actions_timestamp", System.currentTimeMillis());
                        setHeaders(mWatchNowGroup, mProgramLinks);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        LogUtils.d("tag", "response for getAction error");
                        // A failed action download ends the chain; setHeaders never runs and the
                        // listener gets code 24 with the error.
                        mTaskListener.onTaskFailed(24, error);
                    }
                });

        mRequestQueue.add(listReq);
    }

    /**
     * Method to find links for  content
     */
    private void getProgramLinks() {
        if(mTileData.id <= 0) { // If there is no valid content ID
            // A tile with no ID cannot be looked up, so only a live airing derived from the tile
            // data itself can be offered.
            getGenericLiveTVAvailabilities();
        } else {
            LogUtils.d("TIMER", "Program link start: " + System.currentTimeMillis());
            // Links are cached per content ID, with one key for the list and one for its
            // timestamp, under the same one-day lifetime.
            long programLinkCacheTime = SharedPrefUtils.getWatchNowLong("program_link_" + mTileData.id + "_timestamp", 0);
            if(System.currentTimeMillis() - programLinkCacheTime < DateUtils.DAY_IN_MILLIS) {
                Type programLinkType = new TypeToken<List<WatchNowData>>(){}.getType();
                mProgramLinks = mGson.fromJson(SharedPrefUtils.getWatchNowString("program_link_" + mTileData.id, ""), programLinkType);

                // A cached empty list counts as a miss and is fetched again.
                if(mProgramLinks != null && !mProgramLinks.isEmpty()) {
                    getLiveTVAvailabilities(mTileData.type, mTileData.id);
                    LogUtils.d("TIMER", "Program link: " + System.currentTimeMillis());
                    return;
                }
            }

            // The body asks for a single item, an items array holding one object with the tile's
            // type and id.
            JSONObject requestParams = null;
            try {
                requestParams = new JSONObject();
                JSONArray itemsArray = new JSONArray();
                JSONObject itemObject = new JSONObject();

                itemObject.put("type", mTileData.type);
                itemObject.put("id", mTileData.id);
                itemsArray.put(itemObject);
                requestParams.put("items", itemsArray);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            Type responseType = new TypeToken<List<WatchNowLinks>>(){}.getType();
            String programLinksUrl = ResourceUtils.getBaseUrl() + "/program/links/multi/get";

            GsonRequestHelper linkRequest = new GsonRequestHelper<List<WatchNowLinks>>(Request.Method.POST, programLinksUrl, responseType,
                    requestParams,
                    new Response.Listener<List<WatchNowLinks>>() {
                        @Override
                        public void onResponse(List<WatchNowLinks> response) {
                            LogUtils.d("TIMER", "Program group: " + System.currentTimeMillis());
                            // Only the first entry is read, matching the single item sent.
                            mProgramLinks = response.get(0).data;

                            SharedPrefUtils.updateWatchNowString("program_link_" + mTileData.id, mGson.toJson(mProgramLinks));
                            SharedPrefUtils.updateWatchNowLong("program_link_" + mTileData.id + "_timestamp", System.currentTimeMillis());

                            // The links are serialized to the cache before live airings are
                            // appended, so the cached list holds server links only.
                            getLiveTVAvailabilities(mTileData.type, mTileData.id);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // Same failure path as the other required requests.
                            mTaskListener.onTaskFailed(24, error);
                        }
                    });

            mRequestQueue.add(linkRequest);
        }
    }

    /**
     * Method to find generic live links for content without a valid content ID.
     */
    private void getGenericLiveTVAvailabilities() {
        String mso = SharedPrefUtils.getString("mso", "");
        // Live TV is offered only when the stored provider is non-empty, does not contain "none",
        // is in INTERNAL_TV_PROVIDERS, and the on-TV setting is on, which defaults to true.
        if(mso != null && !mso.contains("none") && !mso.isEmpty() && Constants.INTERNAL_TV_PROVIDERS.contains(mso) && SharedPrefUtils.getBool("device_configuration_on_tv_setting", true)) {
            // The airing comes from the tile data itself, not from a request.
            OnTvListItem onTvEvent = new LiveTVUtil().getLiveTVInfo(mTileData.tileData);

            // An airing qualifies when it is on now or starts within the 1800 offset passed to
            // DateHelper, and its station has a non-empty playback URL.
            if(onTvEvent != null && (DateHelper.isLive(onTvEvent.startTime, onTvEvent.endTime) || DateHelper.isProgramGoingToStartInNextOffsetTime(onTvEvent.startTime, onTvEvent.endTime, 1800L))
                    && onTvEvent.onTvStation != null && onTvEvent.onTvStation.playBackUrl != null && !onTvEvent.onTvStation.playBackUrl.isEmpty()) {

                // Live TV is turned on and user is logged into a valid MSO
                WatchNowData watchNowData = new WatchNowData();
                watchNowData.sourceType = "live";
                watchNowData.sourceId = "-1"; // should be -1, should not match any real source id
                watchNowData.onTvListItem = onTvEvent;
                // Live entries are priced at zero, so setHeaders gives them no displayed price.
                watchNowData.price = new Price(0.0f, "USD");
                // Appended to the same list that the actions step later groups.
                mProgramLinks.add(watchNowData);
            }

            // Now proceed to load actions.
            getWatchNowActions();
        } else {
            // If Live TV is off and/or user is not logged in to valid MSO, no need to even try to get Live TV availabilities. Move ahead, issue actions list load request.
            getWatchNowActions();
        }
    }

    /**
     * Adds current or upcoming airings of one title as zero-priced live links, then moves on to
     * getWatchNowActions when the gate is closed, when the request fails, and after a response is
     * processed.
     */
    private void getLiveTVAvailabilities(String mediaType, int contentId) {
        String mso = SharedPrefUtils.getString("mso", "");
        if(mso != null && !mso.contains("none") && !mso.isEmpty() && Constants.INTERNAL_TV_PROVIDERS.contains(mso) && SharedPrefUtils.getBool("device_configuration_on_tv_setting", true)) {
            Type type = new TypeToken<OnTv>() {
            }.getType();

            // Tile types are mapped to on-TV path names: any type containing film or movie becomes
            // films, one containing tv/episode becomes tv/episodes, and others such as tv/series
            // pass unchanged.
            if(mediaType.contains("film") || mediaType.contains("movie"))
                mediaType = "films";
            else if(mediaType.contains("tv/episode"))
                mediaType = "tv/episodes";

            // mediaType is reassigned above, so a separate local is needed for the anonymous
            // listener to read it.
            String contentType = mediaType;

            GsonRequestHelper<OnTv> onTvListing = new GsonRequestHelper<OnTv>(Request.Method.GET,
                    Urls.resolveOnTvUrl(contentType, String.valueOf(contentId)), type, null, new Response.Listener<OnTv>() {
                @SuppressWarnings("rawtypes")
                @Override
                public void onResponse(OnTv response) {
                    // Times are shown in the user's stored time zone, falling back to
                    // America/New_York.
                    String timeZone = SharedPrefUtils.getString("user_current_time_zone", "America/New_York");
                    Calendar calendarEvent = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
                    SimpleDateFormat todayFormat = new SimpleDateFormat("hh:mm a", DeviceUtils.getCurrentLocale());
                    todayFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
                    SimpleDateFormat laterDateFormat = new SimpleDateFormat("MMM dd, hh:mm a", DeviceUtils.getCurrentLocale());
                    laterDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
                    // Holds each airing ID already seen, so a repeated ID in a later listing is
                    // skipped.
                    ArrayList<String> episodeIdList = new ArrayList<>();
                    // Track whether any kept airing is HD and whether any is not; when both are
                    // set, only HD airings are output below.
                    boolean isHDAvailable = false, isSDAvailable = false;

                    OnTvList uniqueEpisodeList = new OnTvList();
                    uniqueEpisodeList.eventList = new ArrayList<>();

                    ArrayList<OnTvData> onTvDataList = response.onTvData;
                    // Only the first event of each listing is examined.
                    for (int i = 0; i < onTvDataList.size(); i++) {
                        OnTvData onTvData = onTvDataList.get(i);
                        if (onTvData.onTvEvents.size() > 0) {
                            OnTvListItem listItem = new OnTvListItem();
                            OnTvEvents onTvEvent = onTvData.onTvEvents.get(0);

                            if((DateHelper.isLive(onTvEvent.eventStartTime, onTvEvent.eventEndTime) || DateHelper.isProgramGoingToStartInNextOffsetTime(onTvEvent.eventStartTime, onTvEvent.eventEndTime, 1800L))
                                    && (onTvEvent.station != null && onTvEvent.station.playBackUrl != null && !onTvEvent.station.playBackUrl.isEmpty())) {
                                listItem.startTime = onTvEvent.eventStartTime;
                                listItem.endTime = onTvEvent.eventEndTime;
                                listItem.qualifiers = onTvEvent.qualifiers;

                                // Event times are in seconds; multiplying by 1000 gives the
                                // milliseconds Calendar expects, so a start of 60 becomes 60000.
                                calendarEvent.setTimeInMillis(listItem.startTime * 1000l);

                                // Today's airings get a "Today, " prefix before the hour and
                                // minute; others use the month, day and time pattern.
                                if (DateUtils.isToday(calendarEvent.getTimeInMillis())) {
                                    listItem.displayTime = "Today, " + todayFormat.format(calendarEvent.getTime());
                                } else {
                                    listItem.displayTime = laterDateFormat.format(calendarEvent.getTime());
                                }

                                OnTvProgram onTvProgram = onTvEvent.program;

                                listItem.id = onTvEvent.tmsId;
                                if (onTvProgram != null) {
                                    listItem.title = onTvProgram.title;
                                }

                                // Title and ID are set on duplicates too, but a duplicate is not
                                // added to any list.
                                if (!episodeIdList.contains(listItem.id)) {
                                    listItem.onTvStation = onTvEvent.station;
                                    if (onTvProgram != null) {
                                        listItem.originalAirDate = onTvProgram.originalAirDate + "";
                                    }
                                    // Films keep every new airing.
                                    if (contentType.equalsIgnoreCase("films")) {
                                        uniqueEpisodeList.eventList.add(listItem);
                                        if(listItem.isHDQuality()) {
                                            isHDAvailable = true;
                                        } else {
                                            isSDAvailable = true;
                                        }
                                    } else if (contentType.equalsIgnoreCase("tv/episodes")) {
                                        // Episodes are kept only when the program links to an
                                        // episode whose ID is not -1; airings without episode info
                                        // are dropped and do not affect the HD/SD flags.
                                        if (onTvProgram != null && onTvProgram.onEpisodeInfo != null && onTvProgram.onEpisodeInfo.fhLink != null) {
                                            listItem.episodeId = onTvProgram.onEpisodeInfo.fhLink.fhId;
                                            listItem.episodeNumber = onTvProgram.onEpisodeInfo.episodeNumber
                                                    + "";
                                            listItem.seasonNumber = onTvProgram.onEpisodeInfo.seasonNumber
                                                    + "";
                                            if (listItem.episodeId != -1) {
                                                uniqueEpisodeList.eventList.add(listItem);
                                                if(listItem.isHDQuality()) {
                                                    isHDAvailable = true;
                                                } else {
                                                    isSDAvailable = true;
                                                }
                                            }
                                        }
                                    } else if (contentType.equalsIgnoreCase("tv/series")) {
                                        // Series keep every new airing that has program data;
                                        // those without a positive episode ID are flagged
                                        // isSeriesWithNoEpisodes.
                                        if (onTvProgram != null) {
                                            if (onTvProgram.onEpisodeInfo != null && onTvProgram.onEpisodeInfo.fhLink != null && onTvProgram.onEpisodeInfo.fhLink.fhId > 0) {
                                                uniqueEpisodeList.eventList.add(listItem);
                                            } else {
                                                // Add airings with no corresponding episode ID also since this is a series
                                                listItem.isSeriesWithNoEpisodes = true;
                                                uniqueEpisodeList.eventList.add(listItem);
                                            }

                                            if(listItem.isHDQuality()) {
                                                isHDAvailable = true;
                                            } else {
                                                isSDAvailable = true;
                                            }
                                        }
                                    }
                                }
                                // Recorded only for airings that passed the live and playback
                                // checks; the first such airing claims the ID even when the type
                                // rules then drop it.
                                episodeIdList.add(listItem.id);
                            }
                        }
                    }

                    if (!uniqueEpisodeList.eventList.isEmpty()) {
                        for(int i = 0; i < uniqueEpisodeList.eventList.size(); i++) {
                            // Example: two HD airings and one SD airing set both flags, so only
                            // the two HD ones are added; three SD airings add all three.
                            if(!(isHDAvailable && isSDAvailable)) {
                                WatchNowData watchNowData = new WatchNowData();
                                watchNowData.sourceType = "live";
                                watchNowData.sourceId = "-1"; // should be -1, should not match any real source id
                                watchNowData.onTvListItem = uniqueEpisodeList.eventList.get(i);
                                watchNowData.price = new Price(0.0f, "USD");
                                mProgramLinks.add(watchNowData);
                            } else if(uniqueEpisodeList.eventList.get(i).isHDQuality()) {
                                // If both SD and HD content is available then add only HD
                                WatchNowData watchNowData = new WatchNowData();
                                watchNowData.sourceType = "live";
                                watchNowData.sourceId = "-1"; // should be -1, should not match any real source id
                                watchNowData.onTvListItem = uniqueEpisodeList.eventList.get(i);
                                watchNowData.price = new Price(0.0f, "USD");
                                mProgramLinks.add(watchNowData);
                            }
                        }
                    }
                    // Called inside the listener so actions load only after live entries are in
                    // mProgramLinks.
                    getWatchNowActions();
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed listing does not end the chain; grouping goes on with the
                            // links already found.
                            getWatchNowActions();
                        }
                    });
            mRequestQueue.add(onTvListing);
        } else {
            getWatchNowActions();
        }
    }

    /**
     * Method to find config groups for  content
     */
    public void getProgramGroups(String groupType, final boolean isUserList) {
        // Public entry point: groupType selects the configuration file, and isUserList decides
        // whether the user's excluded services filter mGroupMap.
        startTime = System.currentTimeMillis();
        LogUtils.d("TIMER", "Program start: " + System.currentTimeMillis());
        Type responseType = new TypeToken<WatchNowGroup>(){}.getType();
        // Results and exclusions from a previous call are cleared, and the preference wait is
        // re-armed below.
        mGroupMap.clear();
        mGroupMapAll.clear();
        mExcluedSourceIds.clear();

        mIsPreferenceLoaded = false;

        String userPreferenceUrl = ResourceUtils.getBaseUrl() + "/user/preferences";
        // Built now but queued later, once the sources are known, because its response reads
        // mAvailableSources.
        GsonRequestHelper preferenceRequest = new GsonRequestHelper(Request.Method.GET, userPreferenceUrl, UserPreference.class,
                null,
                new Response.Listener<UserPreference>() {
                    @Override
                    public void onResponse(UserPreference userPreference) {
                        Set<String> excludedService = userPreference.usersExcludedServices;
                        LogUtils.d("TIMER", "Program preference: " + System.currentTimeMillis());
                        if(isUserList) {
                            // Find the service ID which needs to be removed from user's service list
                            for(AvailableSource availableSource : mAvailableSources.values()) {
                                if(availableSource.service != null) {
                                    availableSource.service.retainAll(excludedService);
                                    if(availableSource.service.size() > 0) {
                                        mExcluedSourceIds.addAll(availableSource.sourceId);
                                    }
                                }
                            }
                        }
                        // Set last, after exclusions are complete, which releases the wait in
                        // setHeaders.
                        mIsPreferenceLoaded = true;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure nothing is excluded, but the flag is still set so the
                        // grouping step can stop waiting.
                        mIsPreferenceLoaded = true;
                        error.printStackTrace();
                    }
                });

        final String groupKey, timeStampKey;
        long programGroupCacheTime = 0l;
        // Only the two known files have cache keys; any other groupType returns with no request
        // and no callback.
        if("cdp.json".equalsIgnoreCase(groupType)) {
            timeStampKey = "watch_now_group_movie_timestamp";
            groupKey = "watch_now_group_cdp";

            programGroupCacheTime = SharedPrefUtils.getWatchNowLong(timeStampKey, 0);
        } else if("mini_cdp.json".equalsIgnoreCase(groupType)) {
            timeStampKey = "watch_now_group_show_timestamp";
            groupKey = "watch_now_group_mini_cdp";

            programGroupCacheTime = SharedPrefUtils.getWatchNowLong(timeStampKey, 0);
        } else {
            return;
        }

        // Cached data is reused for one day, counted from when the group was last stored. A
        // missing timestamp reads as 0 and always forces the network path.
        if(System.currentTimeMillis() - programGroupCacheTime < DateUtils.DAY_IN_MILLIS) {
            // Both the source map and the group tree must come from the cache for the cached path
            // to run.
            Type availableSourceType = new TypeToken<LinkedHashMap<String, AvailableSource>>() {}.getType();
            mAvailableSources = mGson.fromJson(SharedPrefUtils.getWatchNowString("watch_now_sources", ""), availableSourceType);

            mWatchNowGroup = mGson.fromJson(SharedPrefUtils.getWatchNowString(groupKey, null), WatchNowGroup.class);

            if(mAvailableSources != null && !mAvailableSources.isEmpty() && mWatchNowGroup != null) {
                // The sources are already known here, so the preference request can go out at
                // once, alongside the link lookup.
                mRequestQueue.add(preferenceRequest);
                LogUtils.d(TAG, "Group cached");
                LogUtils.d("TIMER", "Program group: " + System.currentTimeMillis());
                getProgramLinks();
            }
        } else {
            // Stale path: sources load first, and their success queues the group download and the
            // preference request.
            String programGroupsUrl = "https://s3.amazonaws.com/content-cdn.example" + deviceConfig.programGroupsPath + groupType;
            GsonRequestHelper programGroupRequest = new GsonRequestHelper<WatchNowGroup>(Request.Method.GET, programGroupsUrl, responseType,
                    null,
                    new Response.Listener<WatchNowGroup>() {
                        @Override
                        public void onResponse(WatchNowGroup response) {
                            LogUtils.d("TIMER", "Program group: " + System.currentTimeMillis());
                            mWatchNowGroup = response;
                            // The group is cached with its timestamp, but the sources are stored
                            // without one; the cached path depends on the group timestamp alone.
                            SharedPrefUtils.updateWatchNowString(groupKey, mGson.toJson(mWatchNowGroup));
                            SharedPrefUtils.updateWatchNowLong(timeStampKey, System.currentTimeMillis());
                            getProgramLinks();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            mTaskListener.onTaskFailed(24, error);
                        }
                    });

            String programSourcesurl = ResourceUtils.getBaseUrl() + Urls.PROGRAM_SOURCES;
            GsonRequestHelper programSourceRequest = new GsonRequestHelper(Request.Method.GET, programSourcesurl, ProgramSources.class,
                    null,
                    new Response.Listener<ProgramSources>() {
                        @Override
                        public void onResponse(ProgramSources programSources) {
                            LogUtils.d("TIMER", "Program sources: " + System.currentTimeMillis());
                            mAvailableSources = programSources.availableSource;
                            SharedPrefUtils.updateWatchNowString("watch_now_sources", mGson.toJson(mAvailableSources));
                            // Queuing both only after mAvailableSources is set means the
                            // preference callback finds the sources already loaded.
                            mRequestQueue.add(programGroupRequest);
                            mRequestQueue.add(preferenceRequest);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            mTaskListener.onTaskFailed(24, error);
                        }
                    });
            mRequestQueue.add(programSourceRequest);
        }
    }

    /**
     * Method to set header and groups
     */
    private void setHeaders(final WatchNowGroup watchNowGroup, final List<WatchNowData> programLinks) {
        // Runs on a background thread because it blocks while waiting; onPostExecute then delivers
        // the result on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Wait until the user preferences have been loaded
                while(!mIsPreferenceLoaded) {
                    try {
                        // Polls every 300 ms; an interrupt is logged and the loop keeps waiting.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // An empty parent name marks the top level, where each group gets an entry in both
                // maps.
                setHeaders(watchNowGroup, programLinks, "");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                LogUtils.d("TIMER", "Program stop: " + System.currentTimeMillis());
                LogUtils.d("TIMER", "Program total: " + (System.currentTimeMillis() - startTime));
                // The listener receives mGroupMap, the filtered map; the unfiltered one stays
                // reachable through getGroupMapAll.
                mTaskListener.onTaskSucceeded(24, mGroupMap);
            }
        }.execute();
    }

    /**
     * Method which add  content links in corresponding groups. It calls itself recursively to match content list in all the group and sub-groups.
     */
    @SuppressWarnings("unchecked")
    private void setHeaders(WatchNowGroup watchNowGroup, List<WatchNowData> programLinks, String parentGroupName) {
        // Ends the recursion at a missing group or one without a child list.
        if(watchNowGroup == null || watchNowGroup.items == null) {
            return;
        }

        for(Iterator<WatchNowGroup> iterator = watchNowGroup.items.iterator(); iterator.hasNext();) { // Iterate through all configured panels.
            WatchNowGroup parentGroup = iterator.next();
            if(parentGroup.displayType == null) { // If display type is not set, do not add this panel.
                // Removal goes through the iterator, so the tree can be edited in place during
                // iteration.
                iterator.remove();
                continue;
            }

            DisplayOptions groupDisplayOptions = parentGroup.displayOptions;
            // A child without its own name files its links under the nearest named ancestor, so
            // nested groups can share one list.
            String currentGroupName = groupDisplayOptions.groupName == null ? parentGroupName : groupDisplayOptions.groupName;

            // Entries are pre-created only while the parent name is empty, as at the top level, so
            // those groups appear even when no link matches; deeper groups get entries on their
            // first match below.
            if(!mGroupMap.containsKey(currentGroupName) && parentGroupName.isEmpty()) {
                mGroupMap.put(currentGroupName, new ArrayList<WatchNowData>());
                mGroupMapAll.put(currentGroupName, new ArrayList<WatchNowData>());
            }

            // Only leaf groups match links; a group with children only holds other groups.
            if(parentGroup.items.size() > 0) {
                // This parent group contains nested children, iterate through all these child groups and find content match. (Recursive step).
                setHeaders(parentGroup, programLinks, currentGroupName);
            } else {
                int curretLinkIteratorIndex = 0; // Iterate through all the content links found and find trait/match to match with the trait of given current group.
                for(Iterator<WatchNowData> linkIterator = programLinks.iterator(); linkIterator.hasNext();) {
                    WatchNowData data = linkIterator.next();
                    data.id = curretLinkIteratorIndex;
                    // mediaType is set to tv or film from the tile type so matchers can test it.
                    data.mediaType = mTileData.type.contains("tv") ? "tv" : "film";
                    // Each link is turned into a generic map through a JSON round trip so the
                    // matcher can read its fields by name.
                    String deserializedString = mGson.toJson(data, WatchNowData.class);
                    Map<String, Object> valueMap = (Map<String, Object>) mGson.fromJson(deserializedString, new TypeToken<HashMap<String, Object>>(){}.getType());

                    // Compare the category of the currently iterated link and compare it with that of the current group.
                    if(mWatchNowGroupMatcher.performMatch(parentGroup.matcher, valueMap)) {
                        String valuesMapString = mGson.toJson(valueMap);
                        // Rebuilding from the map gives a new object, so the display fields set
                        // below do not touch the link in programLinks.
                        WatchNowData watchNowData = mGson.fromJson(valuesMapString, WatchNowData.class);
                        watchNowData.displayType = parentGroup.displayType;
                        watchNowData.displayOptions = new DisplayOptions(parentGroup.displayOptions);

                        try {
                            // Keeps only the digits, so "1080p" gives 1080. A null resolution
                            // gives 0; one with no digits, such as "HD", leaves an empty string
                            // and gives 0, except "HDX", which maps to 1080.
                            watchNowData.resolutionPixels = Integer.valueOf(watchNowData.resolution.replaceAll("[^0-9]",""));
                        } catch (NullPointerException e) {
                            watchNowData.resolutionPixels = 0;
                        } catch (NumberFormatException e) {
                            if (watchNowData.resolution.equals("HDX")) {
                                watchNowData.resolutionPixels = 1080;
                            } else {
                                watchNowData.resolutionPixels = 0;
                            }
                        }

                        // Free links get no displayed price; paid ones show the symbol looked up
                        // in MY_CURRENCIES for their currency, followed by the amount, such as
                        // 3.99.
                        if (watchNowData.price.amount > 0f) {
                            watchNowData.displayedPrice = new StringBuilder()
                                    .append(Constants.MY_CURRENCIES.get(watchNowData.price.currency))
                                    .append(watchNowData.price.amount).toString();
                        }

                        // Store icon and actionIcon URL for watch now data
                        watchNowData.displayOptions.iconUrl = Urls.resolveImageUrl(ImageType.WATCH_NOW_V2, watchNowData.displayOptions.icon, "icon") + ".png";
                        watchNowData.displayOptions.actionIconUrl = Urls.resolveImageUrl(ImageType.WATCH_NOW_V2, watchNowData.displayOptions.actionIcon, "actionIcon") + ".png";

                        // Actions are matched against the same value map that the group matcher
                        // used.
                        watchNowData.actions = setActions(mWatchNowActions, valueMap);

                        // Deeper groups get their lists here on their first match.
                        if(mGroupMap.get(currentGroupName) == null) {
                            mGroupMap.put(currentGroupName, new ArrayList<WatchNowData>());
                        }
                        if(mGroupMapAll.get(currentGroupName) == null) {
                            mGroupMapAll.put(currentGroupName, new ArrayList<WatchNowData>());
                        }

                        // Links from excluded sources are left out of mGroupMap only; mGroupMapAll
                        // still gets them.
                        if(!mExcluedSourceIds.contains(watchNowData.sourceId)) {
                            mGroupMap.get(currentGroupName).add(watchNowData);
                        }
                        mGroupMapAll.get(currentGroupName).add(watchNowData);
                        // This content link is matched into a current group. Therefore, its not required for its comparison with other groups and hence should be removed.
                        linkIterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Returns the live map, not a copy; it includes links from excluded sources and is complete
     * only once the listener has been called.
     */
    public LinkedHashMap<String, ArrayList<WatchNowData>> getGroupMapAll() {
        return mGroupMapAll;
    }

    /**
     * Method to add actions in content links data.
     * @param watchNowActions List of all actions available.
     * @param values Contains the values which can be referenced by actions.
     * @return the set of actions relevant to current set of values.
     */
    private List<Action> setActions(List<ActionListItem> watchNowActions, Map<String, Object> values) {
        // Starts empty, so a link that matches no rule gets an empty list.
        List<Action> actions = new ArrayList<>();
        WatchNowGroupMatcher watchNowGroupMatcher = new WatchNowGroupMatcher();
        for(int i = 0, matcherListSize = watchNowActions.size(); i < matcherListSize; i++) {
            ActionListItem currentActionItem = watchNowActions.get(i);
            // Rules with no actions are skipped without matching.
            if(currentActionItem.actions.size() != 0) {
                boolean isMatched = watchNowGroupMatcher.performMatch(currentActionItem.matcher, values);
                if(isMatched) {
                    String valuesMapString = mGson.toJson(values);
                    // The link id is read back from the value map to key mActionMap; a later match
                    // for the same id replaces the earlier entry.
                    WatchNowData watchNowData = mGson.fromJson(valuesMapString, WatchNowData.class);

                    mActionMap.put(watchNowData.id, currentActionItem.actions);
                    // Each match replaces the result, so when several rules match, the last one in
                    // the list wins. Example: if rules 2 and 5 both match, rule 5's actions are
                    // returned.
                    actions = currentActionItem.actions;
                }
            }
        }
        return actions;
    }
}
