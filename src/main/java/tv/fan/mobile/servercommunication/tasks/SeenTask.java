/*
 * Sends POST requests that read and change whether items are marked seen, and that fetch seen
 * counts for a series. Each method builds a JSON body, wraps it in a GsonRequestHelper that parses
 * the reply into the given type, and adds it to the queue shared through VolleyHelper. Results
 * arrive later through the ServerTaskListener given to the constructor, tagged with a fixed
 * numeric task id per method so one listener can tell the replies apart. Apart from the queue and
 * the listener, no state is shared, so the methods can be called in any order.
 */
package tv.fan.mobile.servercommunication.tasks;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.episode.SeasonNew;
import tv.fan.mobile.models.episode.SeenStatus;
import tv.fan.mobile.models.response.SeenResponse;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.utils.GsonRequestHelper;
import tv.fan.mobile.utils.PersonalizationEventManager;
import tv.fan.mobile.utils.ResourceUtils;

public class SeenTask {
    /**
     * Every request from this class goes to the one queue VolleyHelper shares, so these requests
     * run alongside those of other tasks.
     */
    private RequestQueue mRequestQueue = VolleyHelper.getInstance()
            .getRequestQueue();
    /**
     * Receives every result and is set once in the constructor. Only getSeenNumber checks it for
     * null, so the other methods need a non-null listener.
     */
    private ServerTaskListener mTaskListener;

    public SeenTask(ServerTaskListener serverTaskListener) {
        mTaskListener = serverTaskListener;
    }

    /**
     * Asks whether one item is seen. The body is
     * {"items":[{"id_type":"fh","item_type":contentType,"id":contentId}]}, and the reply is parsed
     * as a list of SeenStatus.
     */
    public void getSeenStatus(final int contentId, final String contentType) {
        final JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("id_type", "fh");
            mainObject.put("item_type", contentType);
            mainObject.put("id", contentId);
            jsonArray.put(mainObject);
            object.put("items", jsonArray);

            // The anonymous TypeToken subclass keeps the generic ArrayList<SeenStatus> type, which
            // a plain class literal would lose to erasure, so Gson can build the list elements.
            Type type = new TypeToken<ArrayList<SeenStatus>>() {
            }.getType();
            final String getSeenStatusUrl = ResourceUtils.getBaseUrl()
                    + Urls.GET_SEEN_STATUS;
            final GsonRequestHelper checkSeenStatus = new GsonRequestHelper<>(
                    Request.Method.POST, getSeenStatusUrl, type, object,
                    new Response.Listener<ArrayList<SeenStatus>>() {

                        @Override
                        public void onResponse(ArrayList<SeenStatus> response) {
                            // An empty list produces no callback, and neither does a failed
                            // request, so the caller hears back only when at least one status
                            // arrived.
                            if (response.size() > 0) {
                                mTaskListener.onTaskSucceeded(
                                        32,
                                        response);
                            }
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are ignored.
                        }
                    });
            mRequestQueue.add(checkSeenStatus);
        } catch (JSONException e) {
            // Only the JSON building can land here. In that case no request is queued and the
            // listener is never called.
            e.printStackTrace();
        }
    }

    /**
     * Marks or unmarks one item with a flat body (no "items" wrapper) that adds the "seen" flag.
     * The duration is not sent to the server; it only feeds the viewing event below.
     */
    public void addSeenStatus(final int contentId, final String contentType,
                              final boolean seenStatus, final int duration) {
        try {
            JSONObject object = new JSONObject();
            object.put("id_type", "fh");
            object.put("item_type", contentType);
            object.put("id", contentId);
            object.put("seen", seenStatus);

            final String addSeenurl = ResourceUtils.getBaseUrl()
                    + Urls.ADD_SEEN_STATUS;
            final GsonRequestHelper addToSeenList = new GsonRequestHelper<>(
                    Request.Method.POST, addSeenurl, SeenResponse.class, object,
                    new Response.Listener<SeenResponse>() {

                        @Override
                        public void onResponse(SeenResponse response) {
                            // The listener gets the request body under id 34, not the parsed
                            // SeenResponse, so callers read back the id, type and flag they sent.
                            mTaskListener.onTaskSucceeded(
                                    34, object);
                            // A viewing event is recorded only when marking as seen, never when
                            // unmarking. The third argument is always the literal 0L.
                            if(seenStatus) {
                                PersonalizationEventManager.getInstance()
                                        .viewedVoD(contentId, contentType, 0L, duration);
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Unlike the status queries, a failed update is passed on, under the same id
                    // 34 that success uses.
                    mTaskListener.onTaskFailed(
                            34, error);
                }
            });
            mRequestQueue.add(addToSeenList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same body, URL and empty-list rule as getSeenStatus. Only the task id differs (46),
     * so a caller can tell the next-episode answer apart from the main one.
     */
    public void getNextEpisodeSeenStatus(final int contentId,
                                         final String contentType) {
        final JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("id_type", "fh");
            mainObject.put("item_type", contentType);
            mainObject.put("id", contentId);
            jsonArray.put(mainObject);
            object.put("items", jsonArray);

            final String getSeenStatusUrl = ResourceUtils.getBaseUrl()
                    + Urls.GET_SEEN_STATUS;

            Type type = new TypeToken<ArrayList<SeenStatus>>() {
            }.getType();
            final GsonRequestHelper checkSeenStatus = new GsonRequestHelper<>(
                    Request.Method.POST, getSeenStatusUrl, type, object,
                    new Response.Listener<ArrayList<SeenStatus>>() {

                        @Override
                        public void onResponse(ArrayList<SeenStatus> response) {
                            if (response.size() > 0) {
                                mTaskListener
                                        .onTaskSucceeded(
                                                46,
                                                response);
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are ignored.
                }
            });
            mRequestQueue.add(checkSeenStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same body and event rule as addSeenStatus. Here results use id 47, and success
     * passes the parsed SeenResponse rather than the request body.
     */
    public void addNextSeenEpisode(final int contentId,
                                   final String contentType, final boolean seenStatus, final int duration) {
        try {
            JSONObject object = new JSONObject();
            object.put("id_type", "fh");
            object.put("item_type", contentType);
            object.put("id", contentId);
            object.put("seen", seenStatus);

            final String addSeenUrl = ResourceUtils.getBaseUrl()
                    + Urls.ADD_SEEN_STATUS;
            final GsonRequestHelper addToSeenList = new GsonRequestHelper<>(
                    Request.Method.POST, addSeenUrl, SeenResponse.class, object,
                    new Response.Listener<SeenResponse>() {

                        @Override
                        public void onResponse(SeenResponse response) {
                            mTaskListener
                                    .onTaskSucceeded(
                                            47,
                                            response);
                            if(seenStatus) {
                                PersonalizationEventManager.getInstance()
                                        .viewedVoD(contentId, contentType, 0L, duration);
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    mTaskListener
                            .onTaskFailed(
                                    47,
                                    error);
                }
            });
            mRequestQueue.add(addToSeenList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests seen counts for one series. The single item uses a "type" key with the value
     * "tv/series" instead of the id_type/item_type pair used above, and the reply is parsed as a
     * list of SeasonNew.
     */
    public void getSeenNumber(int id) {
        JSONArray requestItems = new JSONArray();
        JSONObject requestParams = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("type", "tv/series");
            object.put("id", id);
            requestItems.put(object);
            requestParams.put("items", requestItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Type type = new TypeToken<ArrayList<SeasonNew>>() {
        }.getType();
        final String getSeenCountUrl = ResourceUtils.getBaseUrl()
                + Urls.GET_SEEN_COUNT;
        final GsonRequestHelper getEpisodeSeenNumber = new GsonRequestHelper<>(
                Request.Method.POST, getSeenCountUrl, type, requestParams,
                new Response.Listener<ArrayList<SeasonNew>>() {

                    @Override
                    public void onResponse(ArrayList<SeasonNew> response) {
                        // Both outcomes are delivered under id 33, and only when a listener is
                        // set. An empty list is delivered too, unlike the seen-status queries.
                        if (mTaskListener != null) {
                            mTaskListener.onTaskSucceeded(
                                    33,
                                    response);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mTaskListener != null) {
                    mTaskListener.onTaskFailed(
                            33, error);
                }
            }
        });
        mRequestQueue.add(getEpisodeSeenNumber);
    }

}
