/*
 * Posts viewer activity events (ratings, additions, removals, views) to the personalization
 * service and runs a multi-step fetch of personalized recommendations, passing results to a
 * ServerTaskListener under numeric codes. The recommendation path starts in
 * getRecommendedTileData, which launches two independent chains. One downloads a partner mapping.
 * The other loads the program source catalogue, from a six-hour preference cache or the network,
 * and then the user's preferences. Each chain sets its own flag and calls the private
 * getDiscoverRecommendation, which goes on only once both flags are set, turns the collected
 * source ids into partner ids and posts one discover request per content type. multiGet then
 * fetches metadata for the items of the stored discover reply, so it needs that reply first, and
 * cancelRecommendedForYouCall drops every request tagged for this path.
 */
package tv.fan.mobile.servercommunication.tasks;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.discover.DiscoverItem;
import tv.fan.mobile.models.discover.DiscoverResponse;
import tv.fan.mobile.models.discover.MetadataResponse;
import tv.fan.mobile.models.metadata.IdObject;
import tv.fan.mobile.models.response.EventResponse;
import tv.fan.mobile.models.settings.AvailableSource;
import tv.fan.mobile.models.settings.ProgramSources;
import tv.fan.mobile.models.settings.UserService;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.GsonRequestHelper;
import tv.fan.mobile.utils.JSONUtil;
import tv.fan.mobile.utils.JsonArrayRequestHelper;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;

/**
 * Holds state that the recommendation chain fills across several asynchronous callbacks. The
 * mapping, the id set, the flags and the cached ott array are never cleared or reset in this
 * class, so one instance keeps them across repeated calls.
 */
public class PersonalizationTask {
    private final String TAG = "PersonalizationTask";
    private RequestQueue mRequestQueue;
    private ServerTaskListener mTaskListener;
    /**
     * Maps a source id to a partner id, both stored as decimal strings of the integers read from
     * the mapping feed; a repeated source id keeps the last partner seen.
     */
    private HashMap<String, String> mSourceToPartnerMapping;
    /**
     * Union of source ids gathered from every service the user may use; because it is a set, an id
     * offered by two services appears once.
     */
    private Set<String> mSourceIdSet;
    private ProgramSources mProgramSources;
    /**
     * Completion flags for the two parallel chains; the discover step runs only when both are
     * true.
     */
    private boolean isPartnerMappingReceived, isSourceIdReceived;
    /**
     * Last discover reply for each content type, kept so multiGet can ask for metadata of exactly
     * those items.
     */
    private DiscoverResponse mMovieDiscoverResponse, mShowDiscoverResponse;
    private int mRecommendedDataPageLimit;
    /**
     * Built lazily on the first pass where both flags are set, then reused for every later
     * discover request of this instance.
     */
    private JSONArray mOttServicesJSONArray = null;
    /**
     * Null means both movie and series recommendations are requested.
     */
    private String mContentType;
    /**
     * Put on every request of the recommendation path so cancelRecommendedForYouCall can drop them
     * together; event posts carry no tag.
     */
    private String REQUEST_TAG = "recommended_for_you";

    /**
     * Takes the request queue from VolleyHelper. The event methods check the listener for null,
     * but the recommendation path calls it directly, so that path needs a non-null listener.
     */
    public PersonalizationTask(ServerTaskListener taskListener) {
        mRequestQueue = VolleyHelper.getInstance().getRequestQueue();
        mSourceToPartnerMapping = new HashMap<>();
        mSourceIdSet = new HashSet<>();
        mTaskListener = taskListener;
    }

    /**
     * Posts a rating event for item_id. The first event carries the device id under user_id; when
     * user_id is given, a second copy carries the signed-in user instead, so one call can send two
     * events. Reports code 101 to the listener on success or failure.
     */
    public void ratedEvent(IdObject device_id, final IdObject user_id, IdObject item_id,
                           float r) {

        JSONObject event_post_body = new JSONObject();
        JSONArray event_array = new JSONArray();

        try {
            JSONObject rated_post_body = getRequestPostBody(device_id, item_id, null, "rated");
            // The rating is sent as given, with no range check.
            rated_post_body.put("rating", r);
            event_array.put(rated_post_body);

            if (user_id != null) {
                // Copies by reserializing the first event, so changing the copy leaves the first
                // event intact; put then replaces the device user_id with the signed-in user.
                JSONObject rated_with_user_id_post_body = new JSONObject(rated_post_body.toString());
                rated_with_user_id_post_body.put("user_id", JSONUtil.getUserIdObject(user_id));
                event_array.put(rated_with_user_id_post_body);
            }

            event_post_body.put("events", event_array);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // The anonymous TypeToken subclass captures the generic type so Gson can parse the reply.
        Type eventType = new TypeToken<EventResponse>() {
        }.getType();
        GsonRequestHelper<EventResponse> rated_event_request = new GsonRequestHelper<>(
                Request.Method.POST, Urls.getPersonalizationEventUrl(), eventType, event_post_body,
                new Response.Listener<EventResponse>() {
                    @Override
                    public void onResponse(EventResponse response) {
                        /*If listener is alive*/
                        if (mTaskListener != null) {
                            mTaskListener.onTaskSucceeded(101, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        /*If listener is alive*/
                        if (mTaskListener != null) {
                            mTaskListener.onTaskFailed(101, error);
                        }
                    }
                }
        );
        // Queued without a tag, so cancelRecommendedForYouCall leaves it running.
        mRequestQueue.add(rated_event_request);
    }

    /**
     * Uses the same two-event pattern as ratedEvent, with event_type added_to and a target string
     * instead of a rating; reports code 102.
     */
    public void addedToEvent(IdObject device_id, final IdObject user_id, IdObject item_id,
                             String target) {

        JSONObject event_post_body = new JSONObject();
        JSONArray event_array = new JSONArray();

        try {
            JSONObject rated_post_body = getRequestPostBody(device_id, item_id, null, "added_to");
            rated_post_body.put("target", target);
            event_array.put(rated_post_body);

            if (user_id != null) {
                JSONObject rated_with_user_id_post_body = new JSONObject(rated_post_body.toString());
                rated_with_user_id_post_body.put("user_id", JSONUtil.getUserIdObject(user_id));
                event_array.put(rated_with_user_id_post_body);
            }

            event_post_body.put("events", event_array);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        Type eventType = new TypeToken<EventResponse>() {
        }.getType();
        GsonRequestHelper<EventResponse> added_to_event_request = new GsonRequestHelper<>(
                Request.Method.POST, Urls.getPersonalizationEventUrl(), eventType, event_post_body,
                new Response.Listener<EventResponse>() {
                    @Override
                    public void onResponse(EventResponse response) {
                        /*If listener is alive*/
                        if (mTaskListener != null) {
                            mTaskListener.onTaskSucceeded(102, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        /*If listener is alive*/
                        if (mTaskListener != null) {
                            mTaskListener.onTaskFailed(102, error);
                        }
                    }
                }
        );
        mRequestQueue.add(added_to_event_request);
    }

    /**
     * Mirror of addedToEvent with event_type removed_from, reporting code 103.
     */
    public void removedFromEvent(IdObject device_id, final IdObject user_id, IdObject item_id,
                                 String target) {

        JSONObject event_post_body = new JSONObject();
        JSONArray event_array = new JSONArray();

        try {
            JSONObject rated_post_body = getRequestPostBody(device_id, item_id, null, "removed_from");
            rated_post_body.put("target", target);
            event_array.put(rated_post_body);

            if (user_id != null) {
                JSONObject rated_with_user_id_post_body = new JSONObject(rated_post_body.toString());
                rated_with_user_id_post_body.put("user_id", JSONUtil.getUserIdObject(user_id));
                event_array.put(rated_with_user_id_post_body);
            }

            event_post_body.put("events", event_array);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        Type eventType = new TypeToken<EventResponse>() {
        }.getType();
        GsonRequestHelper<EventResponse> removed_event_request = new GsonRequestHelper<>(
                Request.Method.POST, Urls.getPersonalizationEventUrl(), eventType, event_post_body,
                new Response.Listener<EventResponse>() {
                    @Override
                    public void onResponse(EventResponse response) {
                        /*If listener is alive*/
                        if (mTaskListener != null) {
                            mTaskListener.onTaskSucceeded(103, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        /*If listener is alive*/
                        if (mTaskListener != null) {
                            mTaskListener.onTaskFailed(103, error);
                        }
                    }
                }
        );
        mRequestQueue.add(removed_event_request);
    }

    /**
     * Uses the same two-event pattern with event_type viewed_vod, a position and a duration,
     * reporting code 104.
     */
    public void viewedVoDEvent(IdObject device_id, final IdObject user_id, IdObject item_id,
                               long position, long duration) {

        JSONObject event_post_body = new JSONObject();
        JSONArray event_array = new JSONArray();

        try {
            JSONObject rated_post_body = getRequestPostBody(device_id, item_id, null, "viewed_vod");
            rated_post_body.put("position", position);
            // Duration is multiplied by 60 before sending while position goes out unchanged; for
            // example, duration 45 is sent as 2700. viewedProgramEvent sends its duration as is.
            rated_post_body.put("duration", duration * 60);
            event_array.put(rated_post_body);

            if (user_id != null) {
                JSONObject rated_with_user_id_post_body = new JSONObject(rated_post_body.toString());
                rated_with_user_id_post_body.put("user_id", JSONUtil.getUserIdObject(user_id));
                event_array.put(rated_with_user_id_post_body);
            }

            event_post_body.put("events", event_array);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        Type eventType = new TypeToken<EventResponse>() {
        }.getType();
        GsonRequestHelper<EventResponse> viewed_vod_request = new GsonRequestHelper<>(
                Request.Method.POST, Urls.getPersonalizationEventUrl(), eventType, event_post_body,
                new Response.Listener<EventResponse>() {
                    @Override
                    public void onResponse(EventResponse response) {
                        /*If listener is alive*/
                        if (mTaskListener != null) {
                            mTaskListener.onTaskSucceeded(104, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        /*If listener is alive*/
                        if (mTaskListener != null) {
                            mTaskListener.onTaskFailed(104, error);
                        }
                    }
                }
        );
        mRequestQueue.add(viewed_vod_request);
    }

    /**
     * The only event builder that passes a channel id, so its events also carry channel_id;
     * reports code 105.
     */
    public void viewedProgramEvent(IdObject device_id, final IdObject user_id, IdObject item_id,
                                   IdObject channel_id, long position, long duration) {

        JSONObject event_post_body = new JSONObject();
        JSONArray event_array = new JSONArray();

        try {
            JSONObject rated_post_body = getRequestPostBody(device_id, item_id, channel_id, "viewed_program");
            rated_post_body.put("position", position);
            rated_post_body.put("duration", duration);
            event_array.put(rated_post_body);

            if (user_id != null) {
                JSONObject rated_with_user_id_post_body = new JSONObject(rated_post_body.toString());
                rated_with_user_id_post_body.put("user_id", JSONUtil.getUserIdObject(user_id));
                event_array.put(rated_with_user_id_post_body);
            }

            event_post_body.put("events", event_array);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        Type eventType = new TypeToken<EventResponse>() {
        }.getType();
        GsonRequestHelper<EventResponse> viewed_program_request = new GsonRequestHelper<>(
                Request.Method.POST, Urls.getPersonalizationEventUrl(), eventType, event_post_body,
                new Response.Listener<EventResponse>() {
                    @Override
                    public void onResponse(EventResponse response) {
                        /*If listener is alive*/
                        if (mTaskListener != null) {
                            mTaskListener.onTaskSucceeded(105, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        /*If listener is alive*/
                        if (mTaskListener != null) {
                            mTaskListener.onTaskFailed(105, error);
                        }
                    }
                }
        );
        mRequestQueue.add(viewed_program_request);
    }

    /**
     * Builds the event object shared by all five event methods. Each id becomes an object with
     * source, space and key. A null argument just omits its key, so an event may lack user_id,
     * item_id or channel_id.
     */
    private JSONObject getRequestPostBody(IdObject device_id, IdObject item_id,
                                          IdObject channel_id, String event_type) {
        JSONObject post_body = new JSONObject();
        try {
            if (device_id != null) {
                JSONObject user_id_obj = new JSONObject();
                user_id_obj.put("source", device_id.source);
                user_id_obj.put("space", device_id.space);
                user_id_obj.put("key", device_id.key);
                // The device id is stored under user_id; callers that also have a signed-in user
                // add a second event in which this key is overwritten.
                post_body.put("user_id", user_id_obj);
            }

            if (item_id != null) {
                JSONObject item_id_obj = new JSONObject();
                item_id_obj.put("source", item_id.source);
                item_id_obj.put("space", item_id.space);
                item_id_obj.put("key", item_id.key);
                post_body.put("item_id", item_id_obj);
            }

            if (channel_id != null) {
                JSONObject channel_id_obj = new JSONObject();
                channel_id_obj.put("source", channel_id.source);
                channel_id_obj.put("space", channel_id.space);
                channel_id_obj.put("key", channel_id.key);
                post_body.put("channel_id", channel_id_obj);
            }

            if (event_type != null) {
                post_body.put("event_type", event_type);
            }

            // Timestamp is whole seconds since the epoch, truncated by integer division: 1,234,567
            // ms becomes 1234.
            post_body.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return post_body;
    }

    /*To get recommended data. Like top picks for you*/
    public void getRecommendedTileData(String content_type, int recommended_data_limit) {
        // Stores the limit and type before starting either chain, since both are read later inside
        // the discover step.
        mRecommendedDataPageLimit = recommended_data_limit;
        mContentType = content_type;
        // The two chains run in parallel, and whichever finishes second triggers the discover
        // request. If the partner or sources download fails, the listener gets -1, that flag stays
        // unset and no discover request follows.
        getPartnerMappingData();
        getSourceIdData();
    }

    /*Get Recommended for you data*/
    /*1: Get partner mapping data to create list of ott services*/
    private void getPartnerMappingData() {
        String partner_mapping_url = "http://cdn.example/partner_mappings.json";
        JsonArrayRequestHelper partner_data_request = new JsonArrayRequestHelper(Request.Method.GET,
                partner_mapping_url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Each entry needs integer from and to fields. An entry missing either
                        // throws inside the loop, is printed and skipped, so the rest still load.
                        // An empty array leaves the mapping empty but still sets the flag.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                int from = object.getInt("from");
                                int to = object.getInt("to");
                                mSourceToPartnerMapping.put(Integer.toString(from), Integer.toString(to));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Set only after the loop, so the discover step always sees the finished
                        // map.
                        isPartnerMappingReceived = true;
                        getDiscoverRecommendation();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Code -1 marks failure of either setup download.
                        mTaskListener.onTaskFailed(-1, error);
                    }
                }
        );
        partner_data_request.setTag(REQUEST_TAG);
        mRequestQueue.add(partner_data_request);
    }

    /*2: Get Source id data, to create the list of services from userpreference*/
    private void getSourceIdData() {
        // Loads the program source catalogue, preferring a copy cached in shared preferences for
        // six hours, then continues with the user preference request.
        Type sourcesType = new TypeToken<ProgramSources>() {
        }.getType();

        // A missing timestamp defaults to 0, so the age check fails and the network is used.
        Long source_timestamp = SharedPrefUtils.getLong("sources_list_timestamp", 0L);
        // 360 minutes = 6 hours
        if (System.currentTimeMillis() - source_timestamp < 60 * 60 * 6 * 1000) {
            // Six hours is 21,600,000 ms, so a copy saved two hours ago is reused and one saved
            // seven hours ago is fetched again. A null or empty cached string also falls through
            // to the network.
            String sourcesJsonStr = SharedPrefUtils.getString("sources_list", null);
            if (sourcesJsonStr != null && !sourcesJsonStr.isEmpty()) {
                mProgramSources = new Gson().fromJson(sourcesJsonStr, sourcesType);

                // Returns at once so the network request below is skipped.
                getUserPreferenceData();
                return;
            }
        }

        String sources_url = ResourceUtils.getBaseUrl() + Urls.PROGRAM_SOURCES;
        GsonRequestHelper<ProgramSources> source_list_request_helper =
                new GsonRequestHelper<>(sources_url, sourcesType,
                        new Response.Listener<ProgramSources>() {
                            @Override
                            public void onResponse(ProgramSources response) {
                                // Saves the time and the JSON together, so the next call within
                                // six hours can skip the download.
                                SharedPrefUtils.updateLong("sources_list_timestamp",
                                        System.currentTimeMillis());
                                SharedPrefUtils.updateString("sources_list",
                                        new Gson().toJson(response, sourcesType));
                                // Must be set before getUserPreferenceData, because
                                // createSourceIdSet reads it.
                                mProgramSources = response;
                                getUserPreferenceData();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                mTaskListener.onTaskFailed(-1, error);
                            }
                        });
        source_list_request_helper.setTag(REQUEST_TAG);
        mRequestQueue.add(source_list_request_helper);
    }

    /**
     * Fetches the user's service preferences. Success and failure both lead to createSourceIdSet,
     * so a preference error only removes the exclusion filter rather than stopping
     * recommendations.
     */
    private void getUserPreferenceData() {
        Type service_type = new TypeToken<UserService>() {
        }.getType();
        String user_service_url = ResourceUtils.getBaseUrl() + "/user/preferences";
        GsonRequestHelper<UserService> get_user_service_request = new GsonRequestHelper<>(
                user_service_url, service_type,
                new Response.Listener<UserService>() {
                    @Override
                    public void onResponse(UserService response) {
                        createSourceIdSet(response, false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        createSourceIdSet(null, true);
                    }
                });
        get_user_service_request.setTag(REQUEST_TAG);
        mRequestQueue.add(get_user_service_request);
    }

    /**
     * Collects source ids from every public service the user has not excluded, following each
     * service's availability sources into the availableSource map. When exception is true, us is
     * null and short-circuit evaluation skips the exclusion test. Needs mProgramSources to be set.
     * Example: a public service with sources a and b, where a lists ids 1 and 2 and b has no
     * entry, adds 1 and 2.
     */
    private void createSourceIdSet(UserService us, boolean exception) {
        Set<String> serviceKey = mProgramSources.service.keySet();
        ArrayList<String> serviceData = new ArrayList<>();
        // Copies the keys into a list for indexed iteration; the order follows the map's key set.
        serviceData.addAll(serviceKey);

        for (int i = 0; i < serviceData.size(); i++) {
            String key = serviceData.get(i);
            /*Skip service, if it's available in exculded service list in us object. Except for exception */
            if (!exception && us.usersExcludedServices.contains(key)) continue;

            /*Skip service, if visibility in not public*/
            if (!mProgramSources.service.get(key).isPublic) continue;

            /*Skip Null or empty Source*/
            if (mProgramSources.service.get(key).availabilitySource.size() <= 0) continue;

            ArrayList<String> availabilitySource = mProgramSources.service.get(key).availabilitySource;
            for (String s : availabilitySource) {
                // Availability names missing from availableSource, or with null or empty id lists,
                // are skipped.
                AvailableSource available_source = mProgramSources.availableSource.get(s);
                if (available_source == null || available_source.sourceId == null ||
                        available_source.sourceId.size() <= 0) continue;
                mSourceIdSet.addAll(available_source.sourceId);
            }
        }

        // Sets the flag even if no id was found, so recommendations still go ahead with an empty
        // service list.
        isSourceIdReceived = true;
        getDiscoverRecommendation();
    }


    /**
     * Acts as the barrier for the two chains and returns until both flags are true. Then, once per
     * instance, each collected source id is looked up in the partner mapping. Ids without a
     * partner are dropped, and each match becomes a fantv sources id object. Example: source ids 7
     * and 9 with a mapping from 7 to 12 yield one entry with key 12.
     */
    private void getDiscoverRecommendation() {
        if (!isPartnerMappingReceived || !isSourceIdReceived) return;

        if (mOttServicesJSONArray == null) {
            mOttServicesJSONArray = new JSONArray();
            Iterator<String> iterator = mSourceIdSet.iterator();
            while (iterator.hasNext()) {
                String sourceId = iterator.next();
                String partnerId = mSourceToPartnerMapping.get(sourceId);
                if (partnerId == null || partnerId.isEmpty()) continue;
                IdObject sourcePartnerId = new IdObject("fantv", "sources", partnerId);
                mOttServicesJSONArray.put(JSONUtil.getUserIdObject(sourcePartnerId));
            }
        }

        // A set content type yields one request. Otherwise two requests go out, movie and series,
        // and each is answered separately through the listener.
        if (mContentType != null) {
            getDiscoverRecommendation(mContentType, null);
        } else {
            getDiscoverRecommendation("movie", null);
            getDiscoverRecommendation("series", null);
        }

    }

    /*Get Discover Recommendation*/
    public void getDiscoverRecommendation(final String dataType, final String next) {

        JSONObject postBodyObject = new JSONObject();
        try {
            postBodyObject.put("personalized", true);
            postBodyObject.put("recommendation_type", "non_linear");
            // Stays 0 if getRecommendedTileData was never called first, since the field is set
            // only there.
            postBodyObject.put("limit", mRecommendedDataPageLimit);

            /*create filter Object*/
            JSONObject filtersObject = new JSONObject();
            JSONObject constraintsObject = new JSONObject();
            constraintsObject.put("key", "itemtype");
            constraintsObject.put("operator", "eq");
            constraintsObject.put("value", dataType);

            filtersObject.put("constraint", constraintsObject);
            postBodyObject.put("filters", filtersObject);

            /*create user_array Object*/
            JSONArray userArray = new JSONArray();
            IdObject deviceIdObject = new IdObject("fantv", "device",
                    DeviceUtils.getInstance().getUniquePsuedoID());
            // The device profile always comes first; a signed-in user adds a second profile built
            // from the analytics id.
            userArray.put(JSONUtil.getUserIdObject(deviceIdObject));

            if (AuthenticationTask.isSignIn(null)) {
                /*Make Array of stationIds*/
                JSONArray stationArray;
                // Stored station ids are read as a JSON array string; when none are stored, the
                // station_ids key is left out.
                String stationIdsJsonStr = SharedPrefUtils.getString("lineup_stations_id", null);
                if (stationIdsJsonStr != null) {
                    stationArray = new JSONArray(stationIdsJsonStr);
                    postBodyObject.put("station_ids", stationArray);
                }

                IdObject user_id_object = new IdObject("fantv", "user",
                        DeviceUtils.getInstance().getAnalyticsId());
                userArray.put(JSONUtil.getUserIdObject(user_id_object));
            }

            postBodyObject.put("profile_ids", userArray);
            // Called directly before the barrier has run, mOttServicesJSONArray is still null, and
            // org.json then leaves the ott_services key out.
            postBodyObject.put("ott_services", mOttServicesJSONArray);

            if (next != null) {
                postBodyObject.put("next", next);
            }

            Type discoverType = new TypeToken<DiscoverResponse>() {
            }.getType();
            GsonRequestHelper<DiscoverResponse> recommended_request = new GsonRequestHelper<>(
                    Request.Method.POST, Urls.getDiscoverRecommendationUrl(), discoverType,
                    postBodyObject,
                    new Response.Listener<DiscoverResponse>() {
                        @Override
                        public void onResponse(DiscoverResponse response) {
                            // Any type other than movie, such as series, is stored in the show
                            // slot that multiGet reads.
                            if (dataType.equals("movie")) {
                                mMovieDiscoverResponse = response;
                            } else {
                                mShowDiscoverResponse = response;
                            }

                            if (response != null && response.results != null
                                    && response.results.items != null && !response.results.items.isEmpty()) {
                                mTaskListener.onTaskSucceeded(135, response);
                            } else {
                                mTaskListener.onTaskFailed(135, dataType);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            mTaskListener.onTaskFailed(135, dataType);
                        }
                    }
            );

            recommended_request.setTag(REQUEST_TAG);
            mRequestQueue.add(recommended_request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests metadata for every item of the last discover reply for dataType, reporting code
     * 136. It relies on that reply having arrived. If the reply is null or lacks results, the
     * exception is caught, the body has no items and the request is still sent.
     */
    public void multiGet(final String dataType) {
        JSONObject jsonObject = new JSONObject();
        try {
            DiscoverResponse discoverResponse = dataType.equals("movie") ?
                    mMovieDiscoverResponse : mShowDiscoverResponse;
            JSONArray itemsArray = new JSONArray();

            for (int i = 0; i < discoverResponse.results.items.size(); i++) {
                try {
                    DiscoverItem discoverItem = discoverResponse.results.items.get(i);
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("id", JSONUtil.getUserIdObject(discoverItem.id));
                    itemsArray.put(itemObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            jsonObject.put("items", itemsArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Type metadataType = new TypeToken<ArrayList<MetadataResponse>>() {
        }.getType();
        GsonRequestHelper<ArrayList<MetadataResponse>> multiGet_request = new GsonRequestHelper<>(
                Request.Method.POST, Urls.getMultigetUrl(), metadataType, jsonObject,
                new Response.Listener<ArrayList<MetadataResponse>>() {
                    @Override
                    public void onResponse(ArrayList<MetadataResponse> response) {
                        // A null or empty list counts as failure and reports the dataType string.
                        if (response != null && !response.isEmpty()) {
                            mTaskListener.onTaskSucceeded(136, response);
                        } else {
                            mTaskListener.onTaskFailed(136, dataType);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        mTaskListener.onTaskFailed(136, dataType);
                    }
                }
        );
        multiGet_request.setTag(REQUEST_TAG);
        mRequestQueue.add(multiGet_request);
    }

    /**
     * Cancels every request in the queue tagged with REQUEST_TAG, which covers all steps of the
     * recommendation path but no event posts. Cancelled requests deliver no response, so a chain
     * cut midway leaves its flag unset and nothing more is reported.
     */
    public void cancelRecommendedForYouCall() {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return REQUEST_TAG.equals(request.getTag());
            }
        });
    }
}
