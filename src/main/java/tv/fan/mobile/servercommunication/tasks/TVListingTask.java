/*
 * Fetches TV listing data through a shared Volley queue and, for all but the watch-list call,
 * reports each result or failure to one ServerTaskListener under a per-call integer id. Most
 * methods build a GET or POST request, decode the reply with Gson, attach caller-supplied extra
 * data and forward it. The lineup call stores station ids and the full lineup in shared
 * preferences, and the recommendation path later reads both, so the lineup must be fetched first
 * for station filtering and station details to work. The "for you" path sends two discovery
 * queries, merges them in ResponseMerger, resolves airings and programs through one or two
 * metadata multi-get rounds, and builds OnTvEvents from the combined replies. Screen config is
 * served from a preference cache or fetched and merged with versioned tile overrides.
 */
package tv.fan.mobile.servercommunication.tasks;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browsecontent.LiveTvEventImages;
import tv.fan.mobile.models.browsecontent.ProgramLogo;
import tv.fan.mobile.models.browsecontent.ShowcardLogo;
import tv.fan.mobile.models.discover.DiscoverItem;
import tv.fan.mobile.models.discover.DiscoverResponse;
import tv.fan.mobile.models.discover.ForYouNext;
import tv.fan.mobile.models.discover.MetadataResponse;
import tv.fan.mobile.models.metadata.IdObject;
import tv.fan.mobile.models.mylist.MyListItem;
import tv.fan.mobile.models.ontv.LineUpStations;
import tv.fan.mobile.models.ontv.OnTvEpisodeInfo;
import tv.fan.mobile.models.ontv.OnTvEvents;
import tv.fan.mobile.models.ontv.OnTvFhLink;
import tv.fan.mobile.models.ontv.OnTvProgram;
import tv.fan.mobile.models.ontv.OnTvStation;
import tv.fan.mobile.models.ontv.TVListing.BrowseTVListingCategoryData;
import tv.fan.mobile.models.ontv.TVListing.StationSchedule;
import tv.fan.mobile.models.ontv.TVListing.TVListingConfig;
import tv.fan.mobile.models.ontv.TVListing.TVListingErrorData;
import tv.fan.mobile.models.ontv.TVListing.TVListingSection;
import tv.fan.mobile.models.ontv.TVListing.TVListingTile;
import tv.fan.mobile.models.ontv.TVListing.TVListingWatchListData;
import tv.fan.mobile.models.ontv.TVListing.TVListingWatchListTypeItems;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.GsonRequestHelper;
import tv.fan.mobile.utils.JSONUtil;
import tv.fan.mobile.utils.JsonRequestHelper;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.WatchListData;

public class TVListingTask {
    /**
     * Log tag; in this class only the watch-list error log uses it.
     */
    private final String TAG = "TVListingTask";
    /**
     * Set on the config, browse, collection, user-list, genre, discovery and multi-get requests so
     * cancelAllRequests can drop them together; the lineup, station-schedule and watch-list
     * requests carry no tag and are not cancelled by it.
     */
    private final String REQUEST_TAG = "tv_listing_request";

    /**
     * Obtained from the VolleyHelper singleton at construction; cancelAllRequests filters it by
     * tag, so it matches any request on this queue that carries REQUEST_TAG, not only this
     * instance's.
     */
    private RequestQueue mRequestQueue;
    /**
     * May be null: every callback checks it before reporting, and several callbacks skip their
     * parsing or caching entirely when it is null.
     */
    private ServerTaskListener mTaskListener;
    /**
     * Reused to parse and re-serialize the config reply; the other methods create their own Gson
     * instances.
     */
    private Gson gson;

    public TVListingTask(ServerTaskListener taskListener) {
        mRequestQueue = VolleyHelper.getInstance().getRequestQueue();
        gson = new Gson();
        mTaskListener = taskListener;
    }

    /**
     * GETs the user's lineup stations and caches them in preferences. The id list later feeds the
     * station filter in getRecommendationRequest, and the full lineup lets getOnTvEventList attach
     * station details to airings. Both success and failure are reported under id 97.
     */
    public void getUserLineupStations(){
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(Urls.getLineupStationsUrl());
        urlBuffer.append("?api_key=YOUR_API_KEY");

        Type mLineupStationsType = new TypeToken<LineUpStations>() {}.getType();
        GsonRequestHelper<LineUpStations> lineUpStations = new GsonRequestHelper<LineUpStations>(urlBuffer.toString(),
                mLineupStationsType, new Response.Listener<LineUpStations>() {
            @Override
            public void onResponse(LineUpStations response) {
                ArrayList<IdObject> idObjects = new ArrayList<IdObject>();
                // A null reply or an empty station list still stores an empty id array, which
                // makes getRecommendationRequest omit station_ids.
                if(response != null && response.stations != null && !response.stations.isEmpty()){
                    for (int i = 0; i < response.stations.size(); i++) {
                        // Each station contributes its newId; getOnTvEventList later keys the same
                        // object as space##key.
                        idObjects.add(response.stations.get(i).newId);
                    }
                }
                // The TypeToken keeps the ArrayList<IdObject> element type, matching the token
                // getRecommendationRequest uses to read the list back.
                Type type = new TypeToken<ArrayList<IdObject>>() {}.getType();
                SharedPrefUtils.updateString("lineup_stations_id", new Gson().toJson(idObjects, type));
                // The whole reply is stored, not just the ids, because getOnTvEventList rebuilds a
                // station lookup from it.
                SharedPrefUtils.updateString("lineup_stations_map", new Gson().toJson(response, LineUpStations.class));
                if(mTaskListener != null) {
                    mTaskListener.onTaskSucceeded(97, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both keys are cleared on failure; getRecommendationRequest then omits
                // station_ids and getOnTvEventList finds no stations.
                SharedPrefUtils.remove("lineup_stations_id");
                SharedPrefUtils.remove("lineup_stations_map");
                if(mTaskListener != null) {
                    mTaskListener.onTaskFailed(97, error);
                }
            }
        });
        mRequestQueue.add(lineUpStations);
    }

    /**
     * POSTs a paged schedule query with start_time, window, per_page and page in a JSON body and
     * reports the StationSchedule under id 96. refreshUI is not sent to the server; it is copied
     * onto the reply for the listener to read.
     */
    public void getStationSchedule(long startTime, int window, int perPage, int page, final boolean refreshUI){
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(Urls.getLiveTVStationScheduleUrl());
        urlBuffer.append("?api_key=YOUR_API_KEY");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start_time", startTime);
            jsonObject.put("window", window);
            jsonObject.put("per_page", perPage);
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Type mBrowseWrapType = new TypeToken<StationSchedule>() {}.getType();
        GsonRequestHelper<StationSchedule> browseCategory = new GsonRequestHelper<StationSchedule>(Request.Method.POST, urlBuffer.toString(),
                mBrowseWrapType, jsonObject, new Response.Listener<StationSchedule>() {
            @Override
            public void onResponse(StationSchedule response) {
                if(mTaskListener != null) {
                    // refreshUI is set only when a listener exists, since without one the reply is
                    // discarded.
                    response.refreshUI = refreshUI;
                    mTaskListener.onTaskSucceeded(96, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mTaskListener != null) {
                    // The failure is wrapped in TVListingErrorData rather than passed as the raw
                    // VolleyError, unlike getUserLineupStations; no extra data is attached here.
                    TVListingErrorData errorData = new TVListingErrorData();
                    errorData.error = error;
                    mTaskListener.onTaskFailed(96, errorData);
                }
            }
        });
        mRequestQueue.add(browseCategory);
    }

    /**
     * Loads the watch list by its slug URL and stores its items in the WatchListData singleton.
     * Nothing is reported to the listener on success or failure, so the result is read from
     * WatchListData afterwards.
     */
    public void getWatchListData(){
        String url = Urls.getSlugUrl(MyListPageTask.getWatchListId());
        Type type = new TypeToken<MyListItem>(){}.getType();
        GsonRequestHelper<MyListItem> getSingleList = new GsonRequestHelper<MyListItem>(url, type,
                new Response.Listener<MyListItem>() {
            @Override
            public void onResponse(MyListItem response) {
                // A null reply leaves the singleton's current list untouched.
                if (response != null) {
                    WatchListData.getInstance().setList(response.items);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure is only logged; whatever list WatchListData already held stays in place.
                LogUtils.e(TAG, " getWatchListData onErrorResponse " + error.getMessage());
            }
        });
        mRequestQueue.add(getSingleList);
    }

    /**
     * Delivers the screen config under id 92, from the preference cache while it is still fresh,
     * otherwise from the network.
     */
    public void getTVListingConfigData(){
        final TVListingConfig tvListingConfigData = getCachedResponse();
        // A cache hit is reported synchronously inside this call, before any request is queued; a
        // miss is reported later from a Volley callback.
        if(tvListingConfigData != null){
            if(mTaskListener != null) {
                mTaskListener.onTaskSucceeded(92, tvListingConfigData);
            }
        }else{
            String uri = "http://cdn.example/android/config_ontv.json";
            final Type mBrowseTVListingConfigType = new TypeToken<TVListingConfig>() {}.getType();
            // The reply is taken as a raw JSONObject rather than through GsonRequestHelper because
            // the version overrides are looked up as named keys of that object.
            JsonRequestHelper channelIcons = new JsonRequestHelper(uri, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Parsing, merging and caching all happen only when a listener is attached;
                    // without one the reply is dropped and nothing is cached.
                    if(mTaskListener != null) {
                        TVListingConfig baseTVListingConfig = null;
                        try {
                            // The top-level object is parsed as the base config; Gson ignores keys
                            // it cannot map, so version blocks can sit beside the base fields.
                            baseTVListingConfig = gson.fromJson(response.toString(), mBrowseTVListingConfigType);
                            // Version keys are applied in list order; each one present in the
                            // reply is parsed as its own TVListingConfig and its tiles are
                            // inserted into the base.
                            List<String> versions = Arrays.asList(new String[]{"1.5"});
                            for (int i = 0; i < versions.size(); i++) {
                                if (response.has(versions.get(i))) {
                                    JSONObject versionObject = response.getJSONObject(versions.get(i));
                                    TVListingConfig versionListingConfig = gson.fromJson(versionObject.toString(), mBrowseTVListingConfigType);
                                    baseTVListingConfig = mergeVersionConfig(baseTVListingConfig, versionListingConfig);
                                }
                            }
                        } catch (Exception e) {
                            // A parse or merge failure is only printed; whatever
                            // baseTVListingConfig holds at that point is still reported and
                            // cached.
                            e.printStackTrace();
                        }
                        mTaskListener.onTaskSucceeded(92, baseTVListingConfig);
                        // The merged config is written back so getCachedResponse can serve it on
                        // later calls until it expires.
                        SharedPrefUtils.updateTVListingConfigData(gson.toJson(baseTVListingConfig, mBrowseTVListingConfigType));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(mTaskListener != null) {
                        mTaskListener.onTaskFailed(92, error);
                    }
                }
            });
            // Volley's own HTTP cache is bypassed, so freshness is governed by the preference
            // cache checked in getCachedResponse.
            channelIcons.setShouldCache(false);
            channelIcons.setTag(REQUEST_TAG);
            mRequestQueue.add(channelIcons);
        }
    }

    /**
     * GETs one page of a browse category and reports it under id 91 with extraData attached.
     * Paging values go in the query string, and each remaining filter becomes a repeated
     * categories[] parameter.
     */
    public void getBrowseCategoryContents(String route, long startTime, int window, int  fullLength, int perPage, int page,
                                          ArrayList<String> filters, final Object extraData, boolean isHighPriority){
        StringBuffer urlBuffer = new StringBuffer();
        // Example: route "Shows" with filters ["Series", "Comedy"] requests the Series path and
        // adds only &categories[]=Comedy; route "Movies" with ["Series"] keeps the Series filter.
        if("Shows".equalsIgnoreCase(route)){
            urlBuffer.append(Urls.getTvListingBrowseUrl("Series"));
        }else{
            urlBuffer.append(Urls.getTvListingBrowseUrl(route));
        }
        urlBuffer.append("?api_key=YOUR_API_KEY");
        // start_time, window, full_length, per_page and page are appended as plain numbers, so
        // they need no encoding.
        urlBuffer.append("&start_time=" + startTime);
        urlBuffer.append("&window=" + window);
        urlBuffer.append("&full_length=" + fullLength);
        urlBuffer.append("&per_page=" + perPage);
        urlBuffer.append("&page=" + page);
        if(filters != null && filters.size() > 0){
            for (int i = 0; i < filters.size(); i++) {
                // a filter naming the route's own category is not sent
                if ("Shows".equalsIgnoreCase(route) && "Series".equalsIgnoreCase(filters.get(i))) {
                } else if ("Movies".equalsIgnoreCase(route) && "Movies".equalsIgnoreCase(filters.get(i))) {
                } else if ("Sports".equalsIgnoreCase(route) && "Sports".equalsIgnoreCase(filters.get(i))) {
                } else {
                    // Filter values are URL-encoded; for example, a filter "Reality TV" is sent as
                    // Reality+TV.
                    urlBuffer.append("&categories[]=" + URLEncoder.encode(filters.get(i)));
                }
            }
        }

        Type mBrowseWrapType = new TypeToken<BrowseTVListingCategoryData>() {}.getType();
        GsonRequestHelper<BrowseTVListingCategoryData> browseCategory = new GsonRequestHelper<BrowseTVListingCategoryData>(urlBuffer.toString(),
                mBrowseWrapType, new Response.Listener<BrowseTVListingCategoryData>() {
            @Override
            public void onResponse(BrowseTVListingCategoryData response) {
                if(mTaskListener != null) {
                    // extraData is returned untouched on both success and failure, letting the
                    // listener match the reply to the request that produced it.
                    response.extraData = extraData;
                    mTaskListener.onTaskSucceeded(91, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mTaskListener != null) {
                    TVListingErrorData errorData = new TVListingErrorData();
                    errorData.extraData = extraData;
                    errorData.error = error;
                    mTaskListener.onTaskFailed(91, errorData);
                }
            }
        });
        // High priority lets Volley dispatch this request ahead of normal-priority requests still
        // waiting in the queue; it has no effect on requests already running.
        if(isHighPriority) {
            browseCategory.setPriority(Request.Priority.HIGH);
        }
        browseCategory.setTag(REQUEST_TAG);
        mRequestQueue.add(browseCategory);
    }

    /**
     * Uses the same paging parameters as getBrowseCategoryContents but targets a numbered
     * collection, sends no filters and reports under id 93.
     */
    public void getCollectionContents(int collectionId, long startTime, int window, int  fullLength, int perPage, int page,
                                          final Object extraData, boolean isHighPriority){
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(Urls.getTvListingCategoryUrl(collectionId));
        urlBuffer.append("?api_key=YOUR_API_KEY");
        urlBuffer.append("&start_time=" + startTime);
        urlBuffer.append("&window=" + window);
        urlBuffer.append("&full_length=" + fullLength);
        urlBuffer.append("&per_page=" + perPage);
        urlBuffer.append("&page=" + page);


        Type mBrowseWrapType = new TypeToken<BrowseTVListingCategoryData>() {}.getType();
        GsonRequestHelper<BrowseTVListingCategoryData> browseCollection = new GsonRequestHelper<BrowseTVListingCategoryData>(urlBuffer.toString(),
                mBrowseWrapType, new Response.Listener<BrowseTVListingCategoryData>() {
            @Override
            public void onResponse(BrowseTVListingCategoryData response) {
                if(mTaskListener != null) {
                    response.extraData = extraData;
                    mTaskListener.onTaskSucceeded(93, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mTaskListener != null) {
                    TVListingErrorData errorData = new TVListingErrorData();
                    errorData.extraData = extraData;
                    errorData.error = error;
                    mTaskListener.onTaskFailed(93, errorData);
                }
            }
        });
        if(isHighPriority) {
            browseCollection.setPriority(Request.Priority.HIGH);
        }
        browseCollection.setTag(REQUEST_TAG);
        mRequestQueue.add(browseCollection);
    }

    /**
     * Fetches a user list and reshapes it into BrowseTVListingCategoryData under id 95, so the
     * listener can handle it like a browse page. Only the list groups whose type matches route are
     * kept.
     */
    public void getUserListContents(final String route, int userListId, long startTime, int window, int  fullLength, int perPage, int page,
                                          final Object extraData, boolean isHighPriority){
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(Urls.getTvListingUserListUrl(userListId));
        urlBuffer.append("?api_key=YOUR_API_KEY");
        urlBuffer.append("&start_time=" + startTime);
        urlBuffer.append("&window=" + window);
        urlBuffer.append("&full_length=" + fullLength);
        urlBuffer.append("&per_page=" + perPage);
        urlBuffer.append("&page=" + page);


        Type mBrowseWrapType = new TypeToken<TVListingWatchListData>() {}.getType();
        GsonRequestHelper<TVListingWatchListData> browseCollection = new GsonRequestHelper<TVListingWatchListData>(urlBuffer.toString(),
                mBrowseWrapType, new Response.Listener<TVListingWatchListData>() {
            @Override
            public void onResponse(TVListingWatchListData response) {
                if(mTaskListener != null) {
                    // A fresh result object is built even for a null reply; the listener then gets
                    // an empty event list with default start, window and total.
                    BrowseTVListingCategoryData browseTVListingCategoryData = new BrowseTVListingCategoryData();
                    browseTVListingCategoryData.extraData = extraData;
                    ArrayList<OnTvEvents> data = new ArrayList<OnTvEvents>();
                    if(response != null){
                        browseTVListingCategoryData.startTime = response.startTime;
                        browseTVListingCategoryData.window = response.window;
                        browseTVListingCategoryData.total = response.total;
                        if(response.items != null && response.items.size() > 0){
                            for (int i = 0; i < response.items.size(); i++) {
                                // The match ignores case. Example: route "movies" with groups of
                                // types "Movies" and "Shows" keeps only the Movies group, and each
                                // of its items' onTvEvents lists is appended in order, flattening
                                // them into one list.
                                if(route.equalsIgnoreCase(response.items.get(i).type)){
                                    ArrayList<TVListingWatchListTypeItems> listingWatchListTypeItemses = response.items.get(i).items;
                                    if(listingWatchListTypeItemses != null && listingWatchListTypeItemses.size() > 0){
                                        for (int j = 0; j < listingWatchListTypeItemses.size(); j++) {
                                            if(listingWatchListTypeItemses.get(j).onTvEvents != null) {
                                                data.addAll(listingWatchListTypeItemses.get(j).onTvEvents);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Events are concatenated without removing duplicates, so an event listed
                    // under two items appears twice.
                    browseTVListingCategoryData.onTvEvents = data;
                    mTaskListener.onTaskSucceeded(95, browseTVListingCategoryData);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mTaskListener != null) {
                    TVListingErrorData errorData = new TVListingErrorData();
                    errorData.extraData = extraData;
                    errorData.error = error;
                    mTaskListener.onTaskFailed(95, errorData);
                }
            }
        });
        if(isHighPriority) {
            browseCollection.setPriority(Request.Priority.HIGH);
        }
        browseCollection.setTag(REQUEST_TAG);
        mRequestQueue.add(browseCollection);
    }

    /**
     * POSTs a genre query with the paging fields and the genre list in a JSON body and reports
     * under id 94.
     */
    public void getTMSGenreContents(long startTime, int window, int  fullLength, int perPage, int page,
                                          ArrayList<String> filters, final Object extraData, boolean isHighPriority){
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(Urls.getTvListingGenresUrl());
        urlBuffer.append("?api_key=YOUR_API_KEY");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start_time", startTime);
            jsonObject.put("window", window);
            jsonObject.put("full_length", fullLength);
            jsonObject.put("per_page", perPage);
            jsonObject.put("page", page);

            // Example: filters ["Sports", "Drama"] send genres ["Drama"]; ["Sports"] alone still
            // sends an empty genres array, while a null or empty list sends no genres key at all.
            if(filters != null && filters.size() > 0){
                JSONArray classifierArray = new JSONArray();
                for (int i = 0; i < filters.size(); i++) {
                    // "Sports" is not sent as a genre
                    if ("Sports".equalsIgnoreCase(filters.get(i))) {
                    } else {
                        classifierArray.put(filters.get(i));
                    }
                }
                jsonObject.put("genres", classifierArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Type mBrowseWrapType = new TypeToken<BrowseTVListingCategoryData>() {}.getType();
        // Unlike the browse and collection calls, this one sends its parameters as a POST body
        // rather than in the URL.
        GsonRequestHelper<BrowseTVListingCategoryData> browseGenres = new GsonRequestHelper<BrowseTVListingCategoryData>(Request.Method.POST, urlBuffer.toString(),
                mBrowseWrapType, jsonObject, new Response.Listener<BrowseTVListingCategoryData>() {
            @Override
            public void onResponse(BrowseTVListingCategoryData response) {
                if(mTaskListener != null) {
                    response.extraData = extraData;
                    mTaskListener.onTaskSucceeded(94, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mTaskListener != null) {
                    TVListingErrorData errorData = new TVListingErrorData();
                    errorData.extraData = extraData;
                    errorData.error = error;
                    mTaskListener.onTaskFailed(94, errorData);
                }
            }
        });
        if(isHighPriority) {
            browseGenres.setPriority(Request.Priority.HIGH);
        }
        browseGenres.setTag(REQUEST_TAG);
        mRequestQueue.add(browseGenres);
    }

    /**
     * Starts the "for you" flow: two discovery queries, whats_on and linear, feed one
     * ResponseMerger, which then resolves metadata and reports id 98. A null forYouNext means a
     * first page; otherwise each branch continues from its own next token, or is marked done when
     * that token is null.
     */
    public void getForYouData(long startTime, int window, String route, int limit, ForYouNext forYouNext, Object extraData, boolean isHighPriority){
        // The same route-derived type serves as the discovery item-type filter and, in
        // ResponseMerger, as the substring that item id spaces must contain.
        String uri = JSONUtil.getFanTVDataType(route);
        // The window becomes an end time; for example, startTime 1000 and window 3600 ask for
        // airings with airing_time from 1000 to 4600 inclusive.
        JSONObject requestObject = getRecommendationRequest(startTime, (startTime + window), uri, limit);
        // A new merger is made for each call, so replies from different pages are not combined
        // with each other.
        ResponseMerger responseMerger = new ResponseMerger(extraData);
        if(forYouNext == null) {
            discoverRecommendation(requestObject, "whats_on", null, null, uri, isHighPriority, responseMerger);
            discoverRecommendation(requestObject, "linear", null, null, uri, isHighPriority, responseMerger);
        }else{
            if(forYouNext.whatsOnNext != null) {
                discoverRecommendation(requestObject, "whats_on", forYouNext.whatsOnNext, forYouNext.whatsOnQueryContext, uri, isHighPriority, responseMerger);
            }else{
                // A finished branch is fed an empty response at once, so the merger waits only for
                // the branch that still has pages. If both tokens are null, both calls happen here
                // and the merger sends a multi-get with an empty items array.
                responseMerger.onResponseReceived(new DiscoverResponse(), "whats_on", JSONUtil.getFanTVDataType(route));
            }
            if(forYouNext.linearTVNext != null) {
                discoverRecommendation(requestObject, "linear", forYouNext.linearTVNext, forYouNext.linearTVQueryContext, uri, isHighPriority, responseMerger);
            }else {
                responseMerger.onResponseReceived(new DiscoverResponse(), "linear", JSONUtil.getFanTVDataType(route));
            }
        }
    }
    /**
     * Holds the two discovery replies of one getForYouData call until both have arrived, then
     * builds a single multi-get request from their airings.
     */
    private class ResponseMerger {
        private DiscoverResponse whatsOnResponse = null;
        private DiscoverResponse linearTVResponse = null;
        private Object extraData;
        public ResponseMerger(Object extraData){
            this.extraData = extraData;
        }
        /**
         * Synchronized because the two replies come from separate callbacks; the merge runs only
         * on the call that fills the second slot. A failed branch arrives as an empty
         * DiscoverResponse, so a failure still completes the pair.
         */
        public synchronized void onResponseReceived(DiscoverResponse response, String recommendationType, String uri){
            try{
                if("whats_on".equals(recommendationType)){
                    whatsOnResponse =  response;
                }else if("linear".equals(recommendationType)){
                    linearTVResponse = response;
                }
                // Both slots stay set after merging, so a further call would merge and request
                // again; getForYouData makes at most one call per branch on each merger.
                if(whatsOnResponse != null && linearTVResponse != null) {
                    JSONArray itemArray = new JSONArray();
                    HashMap<String, String> airingsMap = new HashMap<String, String>();
                    ArrayList<String> airingsList = new ArrayList<String>();
                    // whats_on is read first, so when both branches list the same airing, it is
                    // mapped to the whats_on program.
                    if (whatsOnResponse.results != null && whatsOnResponse.results.items != null && !whatsOnResponse.results.items.isEmpty()) {
                        ArrayList<DiscoverItem> discoverItems = whatsOnResponse.results.items;
                        if (discoverItems != null && !discoverItems.isEmpty()) {
                            for (DiscoverItem discoverItem : discoverItems) {
                                // Items whose id space does not contain uri are dropped; contains
                                // is a substring test, not an equality check.
                                if (discoverItem.id.space.contains(uri)) {
                                    // Keys use the space##key form that multiGet and
                                    // getOnTvEventList also build, so all three look entries up by
                                    // the same string.
                                    String key = discoverItem.id.space + "##" + discoverItem.id.key;
                                    if (discoverItem.airings != null && !discoverItem.airings.isEmpty()) {
                                        for (IdObject idObject : discoverItem.airings) { //airings
                                            String airingKey = idObject.space + "##" + idObject.key;
                                            // Each new airing adds two entries to items: the
                                            // airing id, then its program id. Example: a program
                                            // with airings a1 and a2 adds a1, program, a2,
                                            // program; a later item repeating a2 adds nothing. A
                                            // program id can therefore appear more than once.
                                            if (!airingsMap.containsKey(airingKey)) {
                                                airingsMap.put(airingKey, key);
                                                // airingsList keeps first-seen order, which becomes
                                                // the order of the final event list.
                                                airingsList.add(airingKey);
                                                JSONObject airingJson = new JSONObject();
                                                airingJson.put("id", JSONUtil.getUserIdObject(idObject));
                                                itemArray.put(airingJson);
                                                JSONObject programIDJson = new JSONObject();
                                                programIDJson.put("id", JSONUtil.getUserIdObject(discoverItem.id));
                                                itemArray.put(programIDJson);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The linear branch is collected the same way and shares airingsMap, so
                    // airings already taken from whats_on are skipped.
                    if (linearTVResponse.results != null && linearTVResponse.results.items != null && !linearTVResponse.results.items.isEmpty()) {
                        ArrayList<DiscoverItem> discoverItems = linearTVResponse.results.items;
                        if (discoverItems != null && !discoverItems.isEmpty()) {
                            for (DiscoverItem discoverItem : discoverItems) {
                                if (discoverItem.id.space.contains(uri)) {
                                    String key = discoverItem.id.space + "##" + discoverItem.id.key;
                                    if (discoverItem.airings != null && !discoverItem.airings.isEmpty()) {
                                        for (IdObject idObject : discoverItem.airings) { //airings
                                            String airingKey = idObject.space + "##" + idObject.key;
                                            if (!airingsMap.containsKey(airingKey)) {
                                                airingsMap.put(airingKey, key);
                                                airingsList.add(airingKey);
                                                JSONObject airingJson = new JSONObject();
                                                airingJson.put("id", JSONUtil.getUserIdObject(idObject));
                                                itemArray.put(airingJson);
                                                JSONObject programIDJson = new JSONObject();
                                                programIDJson.put("id", JSONUtil.getUserIdObject(discoverItem.id));
                                                itemArray.put(programIDJson);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The next tokens and query contexts of both branches are bundled into
                    // ForYouNext for the caller to pass back when asking for the following page.
                    String whatsOnNext = null;
                    String linearTVNext = null;
                    if(whatsOnResponse.results != null) {
                        whatsOnNext = whatsOnResponse.results.next;
                    }
                    if(linearTVResponse.results != null) {
                        linearTVNext = linearTVResponse.results.next;
                    }
                    ForYouNext forYouNext = new ForYouNext(whatsOnNext, linearTVNext, whatsOnResponse.queryContext, linearTVResponse.queryContext);

                    JSONObject requestObject = new JSONObject();
                    requestObject.put("items", itemArray);
                    // The maps travel into the multi-get callbacks, which use them to pair each
                    // airing with its program's metadata.
                    multiGet(requestObject, airingsMap, airingsList, extraData, forYouNext);
                }
            }catch (Exception e){
                // An exception while merging is only printed; no multi-get is sent and the
                // listener gets no id 98 call for this page.
                e.printStackTrace();
            }
        }
    }
    /**
     * First metadata round: POSTs the airing and program ids, indexes every reply by space##key,
     * and collects the season and series ids of episode replies. With none collected it builds the
     * events at once; otherwise secondaryMultiGet fetches them and finishes. Both paths report
     * under id 98.
     */
    private void multiGet(JSONObject jsonObject, final HashMap<String, String> airingsMap, final ArrayList<String> airingsList,
                          final Object extraData, final ForYouNext forYouNext){
        Type type = new TypeToken<ArrayList<MetadataResponse>>() {}.getType();
        GsonRequestHelper<ArrayList<MetadataResponse>> multiGet = new GsonRequestHelper<ArrayList<MetadataResponse>>(Request.Method.POST,
                Urls.getMultigetUrl(), type, jsonObject,
                new Response.Listener<ArrayList<MetadataResponse>>() {
                    @Override
                    public void onResponse(ArrayList<MetadataResponse> metadataResponses) {
                        if(mTaskListener != null) {
                            HashMap<String, MetadataResponse> responseHashMap = new HashMap<String, MetadataResponse>();
                            JSONArray jsonArray = new JSONArray();

                            if(metadataResponses != null && !metadataResponses.isEmpty()){
                                for (MetadataResponse metadataResponse : metadataResponses) {
                                    String key = metadataResponse.id.space + "##" + metadataResponse.id.key;
                                    responseHashMap.put(key, metadataResponse);

                                    if(metadataResponse.data != null){
                                        try {
                                            // Only replies in the episodes space, compared without
                                            // case, add season and series ids, so those are
                                            // fetched only for episodes.
                                            if ("episodes".equalsIgnoreCase(metadataResponse.id.space)) {
                                                if(metadataResponse.data.season != null && metadataResponse.data.season.id != null){
                                                    JSONObject object = new JSONObject();
                                                    object.put("id", JSONUtil.getUserIdObject(metadataResponse.data.season.id));
                                                    jsonArray.put(object);
                                                }
                                                if(metadataResponse.data.series != null && metadataResponse.data.series.id != null){
                                                    JSONObject object = new JSONObject();
                                                    object.put("id", JSONUtil.getUserIdObject(metadataResponse.data.series.id));
                                                    jsonArray.put(object);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // An empty array means no episode needed extra data, so the second
                            // round is skipped and season and series lookups find nothing.
                            if (jsonArray.length() == 0) {
                                BrowseTVListingCategoryData browseTVListingCategoryData = new BrowseTVListingCategoryData();
                                browseTVListingCategoryData.onTvEvents = getOnTvEventList(airingsList, airingsMap, responseHashMap);
                                browseTVListingCategoryData.forYouNext = forYouNext;
                                browseTVListingCategoryData.extraData = extraData;
                                mTaskListener.onTaskSucceeded(98, browseTVListingCategoryData);
                            } else {
                                try {
                                    JSONObject seasonSeriesObject = new JSONObject();
                                    seasonSeriesObject.put("items", jsonArray);
                                    // responseHashMap is passed on so the second round adds to the
                                    // first round's entries instead of starting over.
                                    secondaryMultiGet(seasonSeriesObject, airingsMap, airingsList, responseHashMap, extraData, forYouNext);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mTaskListener != null) {
                    TVListingErrorData errorData = new TVListingErrorData();
                    errorData.extraData = extraData;
                    errorData.error = error;
                    mTaskListener.onTaskFailed(98, errorData);
                }
            }
        });
        // Both metadata rounds run at high priority regardless of the isHighPriority value given
        // to getForYouData.
        multiGet.setPriority(Request.Priority.HIGH);
        multiGet.setTag(REQUEST_TAG);
        mRequestQueue.add(multiGet);
    }

    /**
     * Second metadata round for season and series ids; its replies are added to responseHashMap
     * and the events are then built as in multiGet's direct path. On failure id 98 is reported
     * with the error, and the first round's results are not delivered.
     */
    private void secondaryMultiGet(JSONObject jsonObject, final HashMap<String, String> airingsMap, final ArrayList<String> airingsList, final HashMap<String, MetadataResponse> responseHashMap,
                                   final Object extraData, final ForYouNext forYouNext){
        Type type = new TypeToken<ArrayList<MetadataResponse>>() {}.getType();
        GsonRequestHelper<ArrayList<MetadataResponse>> multiGet = new GsonRequestHelper<ArrayList<MetadataResponse>>(Request.Method.POST,
                Urls.getMultigetUrl(), type, jsonObject,
                new Response.Listener<ArrayList<MetadataResponse>>() {
                    @Override
                    public void onResponse(ArrayList<MetadataResponse> metadataResponses) {
                        if(mTaskListener != null) {
                            if(metadataResponses != null && !metadataResponses.isEmpty()){
                                for (MetadataResponse metadataResponse : metadataResponses) {
                                    String key = metadataResponse.id.space + "##" + metadataResponse.id.key;
                                    responseHashMap.put(key, metadataResponse);
                                }
                            }
                            BrowseTVListingCategoryData browseTVListingCategoryData = new BrowseTVListingCategoryData();
                            // Events built here can use season and series metadata, which episodes
                            // need to get past getOnTvEvent.
                            browseTVListingCategoryData.onTvEvents = getOnTvEventList(airingsList, airingsMap, responseHashMap);
                            browseTVListingCategoryData.forYouNext = forYouNext;
                            browseTVListingCategoryData.extraData = extraData;
                            mTaskListener.onTaskSucceeded(98, browseTVListingCategoryData);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mTaskListener != null) {
                    TVListingErrorData errorData = new TVListingErrorData();
                    errorData.extraData = extraData;
                    errorData.error = error;
                    mTaskListener.onTaskFailed(98, errorData);
                }
            }
        });
        multiGet.setPriority(Request.Priority.HIGH);
        multiGet.setTag(REQUEST_TAG);
        mRequestQueue.add(multiGet);
    }

    /**
     * Turns the first-seen airing list into events, each joined with its program, its lineup
     * station, and, where fetched, the season and series of its program. Airings that cannot be
     * paired or built are left out, so the result can be shorter than airingsList.
     */
    private ArrayList<OnTvEvents> getOnTvEventList(ArrayList<String> airingsList, HashMap<String, String> airingsMap, HashMap<String, MetadataResponse> responseHashMap) {
        ArrayList<OnTvEvents> eventsList = new ArrayList<OnTvEvents>();

        HashMap<String, OnTvStation> stationHashMap = new HashMap<String, OnTvStation>();
        // Reads the lineup stored by getUserLineupStations; if it was never stored or was cleared,
        // the map stays empty and no airing finds its station.
        LineUpStations lineUpStations = new Gson().fromJson(SharedPrefUtils.getString("lineup_stations_map", null), LineUpStations.class);
        if(lineUpStations != null && lineUpStations.stations != null && !lineUpStations.stations.isEmpty()){
            for (OnTvStation station : lineUpStations.stations) {
                if(station.newId != null){
                    // Station keys use newId in space##key form, the same form as the station id
                    // carried in airing metadata.
                    String stationKey = station.newId.space + "##" + station.newId.key;
                    stationHashMap.put(stationKey, station);
                }
            }
        }

        if(airingsList != null && !airingsList.isEmpty()){
            for (String airing : airingsList) {
                String program = airingsMap.get(airing);
                // An airing or program missing from the metadata reply gives a null response here.
                // Such an airing is skipped, the same as one whose event cannot be built.
                MetadataResponse airingResponse = responseHashMap.get(airing);
                MetadataResponse programResponse = responseHashMap.get(program);
                if(airingResponse == null || programResponse == null){
                    continue;
                }
                OnTvStation stationResponse = null;
                MetadataResponse seriesResponse = null;
                MetadataResponse seasonResponse = null;
                // The station comes only from the cached lineup, not from the metadata reply; an
                // airing on a station outside the lineup keeps stationResponse null.
                if(airingResponse.data != null && airingResponse.data.station != null && airingResponse.data.station.id != null){
                    String stationKey = airingResponse.data.station.id.space + "##" + airingResponse.data.station.id.key;
                    stationResponse = stationHashMap.get(stationKey);
                }

                // Series and season are looked up from the program, not the airing; for programs
                // without them both stay null.
                if(programResponse.data != null && programResponse.data.series != null && programResponse.data.series.id != null) {
                    String seriesKey = programResponse.data.series.id.space+"##"+programResponse.data.series.id.key;
                    seriesResponse = responseHashMap.get(seriesKey);
                }
                if(programResponse.data != null && programResponse.data.season != null && programResponse.data.season.id != null) {
                    String seasonKey = programResponse.data.season.id.space+"##"+programResponse.data.season.id.key;
                    seasonResponse = responseHashMap.get(seasonKey);
                }

                // getOnTvEvent returns null for any event it cannot build, and those are skipped.
                OnTvEvents onTvEvents =  getOnTvEvent(airingResponse, programResponse, stationResponse, seriesResponse, seasonResponse);
                if(onTvEvents != null) {
                    eventsList.add(onTvEvents);
                }
            }
        }
        return eventsList;
    }

    /**
     * Builds an OnTvEvents from the airing, program, station, series and season metadata.
     * Images fall back from program to season to series.
     * @return the event, or null if the program has no data or building fails
     */
    private OnTvEvents getOnTvEvent(MetadataResponse airingsResponse, MetadataResponse programResponse, OnTvStation stationResponse,
                                    MetadataResponse seriesResponse, MetadataResponse seasonResponse) {
        OnTvEvents onTvEvents = null;
        // Any failure inside, such as a null station or series or a non-numeric id, lands in the
        // catch and yields null, which getOnTvEventList treats as a skip.
        try {
            onTvEvents = new OnTvEvents();
            if (airingsResponse.data != null) {
                // Start and end times are cast to int; with no airing data both keep the defaults
                // of OnTvEvents.
                onTvEvents.eventStartTime = (int) airingsResponse.data.startTime;
                onTvEvents.eventEndTime = (int) airingsResponse.data.endTime;
            }

            onTvEvents.tmsId = airingsResponse.id.key;
            // The lineup station's id must parse as an integer; a null station throws here, so
            // airings without a lineup station are dropped.
            onTvEvents.stationId = Integer.parseInt(stationResponse.id);
            onTvEvents.station = stationResponse;

            OnTvProgram onTvProgram = new OnTvProgram();

            OnTvFhLink fhLink = new OnTvFhLink();
            // fhLink first points at the program itself; for episodes it is later replaced on the
            // program by a series link.
            fhLink.fhId = Integer.parseInt(programResponse.id.key);
            fhLink.fhType = JSONUtil.getFhType(programResponse.id.space);
            onTvProgram.fhLink = fhLink;

            if (programResponse.data != null) {
                onTvProgram.title = programResponse.data.title;
                onTvProgram.description = programResponse.data.synopsis;
                onTvProgram.originalAirDate = programResponse.data.originalAirDate;
                onTvProgram.runtime = "" + programResponse.data.runtime;
                onTvProgram.programType = programResponse.data.type;
                if (programResponse.data.images != null) {

                    LiveTvEventImages liveTvEventImages = new LiveTvEventImages();

                    // getLiveTvEventImage returns null for a null response, so when there is no
                    // season or series reply the lookup simply falls through to the next source.
                    String image = getLiveTvEventImage(programResponse, true);
                    if(image == null || image.isEmpty()){
                        image = getLiveTvEventImage(seasonResponse, true);
                    }
                    if(image == null || image.isEmpty()){
                        image = getLiveTvEventImage(seriesResponse, true);
                    }
                    if(image != null){
                        liveTvEventImages.program_logo = new ProgramLogo();
                        liveTvEventImages.program_logo.hash = image;
                    }
                    // The showcard image uses the poster-first lists instead of the backdrop-first
                    // ones, with the same source order.
                    image = getLiveTvEventImage(programResponse, false);
                    if(image == null || image.isEmpty()){
                        image = getLiveTvEventImage(seasonResponse, false);
                    }
                    if(image == null || image.isEmpty()){
                        image = getLiveTvEventImage(seriesResponse, false);
                    }
                    if(image != null){
                        liveTvEventImages.showcard_logo = new ShowcardLogo();
                        liveTvEventImages.showcard_logo.hash = image;
                    }

                    // Images are attached only when the program itself has an images object;
                    // otherwise no season or series image is looked at.
                    onTvProgram.liveTvEventImages = liveTvEventImages;
                }
                /**
                 * checking if the type is episode,
                 */
                if ("tv/episodes".equals(fhLink.fhType)) {
                    /**
                     * constructing the episodeMetadata to display
                     */
                    OnTvEpisodeInfo onTvEpisodeInfo = new OnTvEpisodeInfo();
                    // The episode number comes from the program and the season number from the
                    // season reply; a missing season reply throws here and the event is dropped.
                    onTvEpisodeInfo.episodeNumber = programResponse.data.episodeNumber;
                    onTvEpisodeInfo.seasonNumber = seasonResponse.data.seasonNumber;
                    // The episode title is captured before onTvProgram.title is overwritten with
                    // the series title below.
                    onTvEpisodeInfo.title = onTvProgram.title;

                    // Example: episode "Pilot" of series "Show A" ends with program title "Show A"
                    // and episode info title "Pilot"; if the series has no data the program keeps
                    // "Pilot".
                    if (seriesResponse.data != null) {
                        onTvProgram.title = seriesResponse.data.title;
                    }
                    onTvEpisodeInfo.fhLink = fhLink;
                    onTvProgram.onEpisodeInfo = onTvEpisodeInfo;
                    OnTvFhLink seriesFhLink = new OnTvFhLink();
                    // The program's link is switched to the series, so the episode link remains
                    // only in onTvEpisodeInfo.
                    seriesFhLink.fhId = Integer.parseInt(seriesResponse.id.key);
                    seriesFhLink.fhType = JSONUtil.getFhType(seriesResponse.id.space);
                    onTvProgram.fhLink = seriesFhLink;
                }
                onTvEvents.program = onTvProgram;
            } else {
                // A program with no data yields no event.
                onTvEvents = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            onTvEvents = null;
        }
        return onTvEvents;
    }


    /**
     * Builds the discovery body used by both branches: personalized, limited to limit items, tied
     * to this device's and user's profile ids, and constrained to one item type and an inclusive
     * airing-time range.
     */
    private JSONObject getRecommendationRequest(long startTime, long endTime, String filter, int limit) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("personalized", true);
            jsonObject.put("limit", limit);
            IdObject deviceProfileId = new IdObject("fantv", "device",
                    DeviceUtils.getInstance().getUniquePsuedoID());
            IdObject userProfileId = new IdObject("fantv", "user", DeviceUtils.getInstance().getAnalyticsId());
            JSONArray profileIdsArray = new JSONArray();
            profileIdsArray.put(JSONUtil.getUserIdObject(deviceProfileId));
            profileIdsArray.put(JSONUtil.getUserIdObject(userProfileId));
            jsonObject.put("profile_ids", profileIdsArray);

            // The three constraints sit under intersection_of, so an item must satisfy all of
            // them.
            JSONArray filtersArray = new JSONArray();
            filtersArray.put(JSONUtil.getConstraintObject("itemtype", "eq", filter));
            filtersArray.put(JSONUtil.getConstraintObject("airing_time", "ge", "" + startTime));
            filtersArray.put(JSONUtil.getConstraintObject("airing_time", "le", "" + endTime));
            JSONObject intersectionOfObject = new JSONObject();
            intersectionOfObject.put("intersection_of", filtersArray);

            JSONObject filtersObject = new JSONObject();
            filtersObject.put("constraint", intersectionOfObject);
            jsonObject.put("filters", filtersObject);

            Type mLineupStationsIdType = new TypeToken<ArrayList<IdObject>>() {}.getType();
            // Station ids cached by getUserLineupStations narrow the results to the user's lineup;
            // when they are absent or empty the key is omitted and no station filter applies.
            ArrayList<IdObject> idObjects = new Gson().fromJson(SharedPrefUtils.getString("lineup_stations_id", null), mLineupStationsIdType);
            if (idObjects != null && !idObjects.isEmpty()) {
                JSONArray stationIdsArray = new JSONArray();
                for (IdObject idObject : idObjects) {
                    stationIdsArray.put(JSONUtil.getUserIdObject(idObject));
                }
                jsonObject.put("station_ids", stationIdsArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Sends one discovery branch and forwards its reply, or an empty response on error, to the
     * merger. The passed body object is changed in place with the branch type and paging fields
     * before the request is built.
     */
    private void discoverRecommendation(JSONObject jsonObject, final String recommendationType, String next, String queryContext
            , final String uri, boolean isHighPriority, final ResponseMerger responseMerger){
        try {
            jsonObject.put("recommendation_type", recommendationType);
            // org.json removes a key when put is given null, so a first page sends no next or
            // query_context field.
            jsonObject.put("next", next);
            jsonObject.put("query_context", queryContext);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Type mDiscoverResponseType = new TypeToken<DiscoverResponse>() {}.getType();
        GsonRequestHelper<DiscoverResponse> dataRequest = new GsonRequestHelper<DiscoverResponse>(Request.Method.POST, Urls.getDiscoverRecommendationUrl(), mDiscoverResponseType, jsonObject,
                new Response.Listener<DiscoverResponse>() {
                    @Override
                    public void onResponse(DiscoverResponse discoverResponse) {
                        if(mTaskListener != null) {
                            // With no listener the merger is not fed, so the flow stops here
                            // without a multi-get.
                            responseMerger.onResponseReceived(discoverResponse, recommendationType, uri);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mTaskListener != null) {
                    // An error becomes an empty response so the merger can still complete, using
                    // the other branch's items alone.
                    responseMerger.onResponseReceived(new DiscoverResponse(), recommendationType, uri);
                }
            }
        }
        );
        if(isHighPriority) {
            dataRequest.setPriority(Request.Priority.HIGH);
        }
        dataRequest.setTag(REQUEST_TAG);
        mRequestQueue.add(dataRequest);
    }

    /**
     * Returns the cached config while it is fresh, else null. A cached time of -1 or missing data
     * means nothing is cached, and a parse failure is printed and also gives null.
     */
    private TVListingConfig getCachedResponse(){
        TVListingConfig tvListingConfigData = null;
        try{
            long lastDeletedCachedTime = SharedPrefUtils.getTVListingConfigDataCachedTime();
            String data = SharedPrefUtils.getTVListingConfigData();
            if(-1L != lastDeletedCachedTime && data != null){
                long timeDiff = System.currentTimeMillis()-lastDeletedCachedTime;
                // cached config expires after 12 hours
                if(timeDiff > 43200000L){
                    return null;
                }
                tvListingConfigData = new Gson().fromJson(data, TVListingConfig.class);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return tvListingConfigData;
    }

    /**
     * Inserts each tile of the version's Movies, Shows and Sports sections into the base section
     * of the same name, at the tile's own index. Sections with other names are ignored, and the
     * base object is changed and returned.
     */
    private TVListingConfig mergeVersionConfig(TVListingConfig baseTVListingConfig, TVListingConfig versionTVListingConfig){
        int movieIndex = -1, showIndex = -1, sportsIndex = -1;
        try {
            // If a name repeats in the base, the last matching section receives the tiles.
            for (int i = 0; i < baseTVListingConfig.sections.size(); i++) {
                if("Movies".equalsIgnoreCase(baseTVListingConfig.sections.get(i).name)){
                    movieIndex = i;
                }else if("Shows".equalsIgnoreCase(baseTVListingConfig.sections.get(i).name)){
                    showIndex = i;
                }else if("Sports".equalsIgnoreCase(baseTVListingConfig.sections.get(i).name)){
                    sportsIndex = i;
                }
            }
            // Tiles go in version order, so each index refers to the list as already changed by
            // earlier inserts. Example: base tiles [A, B] with version tiles X at 0 and Y at 2
            // give [X, A, Y, B].
            for (TVListingSection tvListingSection : versionTVListingConfig.sections) {
                if("Movies".equalsIgnoreCase(tvListingSection.name)){
                    for (TVListingTile tile : tvListingSection.tiles) {
                        // add(index, tile) shifts later tiles right; an index beyond the list
                        // size, or a base lacking this section (index -1), throws, and the catch
                        // returns the base as merged up to that point.
                        baseTVListingConfig.sections.get(movieIndex).tiles.add(tile.index, tile);
                    }
                }else if("Shows".equalsIgnoreCase(tvListingSection.name)){
                    for (TVListingTile tile : tvListingSection.tiles) {
                        baseTVListingConfig.sections.get(showIndex).tiles.add(tile.index, tile);
                    }
                }else if("Sports".equalsIgnoreCase(tvListingSection.name)){
                    for (TVListingTile tile : tvListingSection.tiles) {
                        baseTVListingConfig.sections.get(sportsIndex).tiles.add(tile.index, tile);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseTVListingConfig;
    }

    /**
     * Cancels queued and running requests tagged REQUEST_TAG; Volley delivers neither success nor
     * failure for a cancelled request, so a merger waiting on a cancelled discovery branch never
     * completes.
     */
    public void cancelAllRequests() {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return REQUEST_TAG.equals(request.getTag());
            }
        });
    }

    /**
     * Returns the id key of the first matching image of the response.
     * @param metadataResponse MetadataResponse The response to read the image ids from.
     * @param isBackdropImage boolean true - looks in backdrops, then generic, then tvstills;
     *                               false - looks in posters, then generic, then tvstills
     * @return the image key, or null if none is found
     */
    public String getLiveTvEventImage(MetadataResponse metadataResponse, boolean isBackdropImage){
        // A null response, data or images object throws inside the try and yields null, which is
        // how callers fall back past a missing season or series. Only the first entry of the
        // chosen list is used.
        try {
            if (isBackdropImage) {
                if (metadataResponse.data.images.backdrops != null && !metadataResponse.data.images.backdrops.isEmpty()) {
                    return metadataResponse.data.images.backdrops.get(0).id.key;
                } else if (metadataResponse.data.images.generic != null && !metadataResponse.data.images.generic.isEmpty()) {
                    return metadataResponse.data.images.generic.get(0).id.key;
                } else if (metadataResponse.data.images.tvstills != null && !metadataResponse.data.images.tvstills.isEmpty()) {
                    return metadataResponse.data.images.tvstills.get(0).id.key;
                }
            } else {
                if (metadataResponse.data.images.posters != null && !metadataResponse.data.images.posters.isEmpty()) {
                    return metadataResponse.data.images.posters.get(0).id.key;
                } else if (metadataResponse.data.images.generic != null && !metadataResponse.data.images.generic.isEmpty()) {
                    return metadataResponse.data.images.generic.get(0).id.key;
                } else if (metadataResponse.data.images.tvstills != null && !metadataResponse.data.images.tvstills.isEmpty()) {
                    return metadataResponse.data.images.tvstills.get(0).id.key;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
