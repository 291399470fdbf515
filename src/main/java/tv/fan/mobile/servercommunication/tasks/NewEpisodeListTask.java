/*
 * Builds JSON request bodies that describe TV episodes and seasons, posts them through one shared
 * Volley request queue, and passes each parsed result or error to a listener, tagged with a
 * numeric task id. Each public request method starts one asynchronous request and returns at once,
 * so callers learn the outcome only through the listener callbacks. Most bodies are an "items"
 * array of objects holding a type and an id. The content/multi/get endpoint returns episode and
 * season details, and separate endpoints set, read and count the seen status.
 */
package tv.fan.mobile.servercommunication.tasks;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.episode.MoreSeasonData;
import tv.fan.mobile.models.episode.MoreSeasonDetails;
import tv.fan.mobile.models.episode.NewListObject;
import tv.fan.mobile.models.episode.SeasonEpisodeList;
import tv.fan.mobile.models.episode.SeasonNew;
import tv.fan.mobile.models.episode.SeenStatus;
import tv.fan.mobile.models.response.SeenResponse;
import tv.fan.mobile.models.season.SeasonDetails;
import tv.fan.mobile.models.season.SeasonListObject;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.utils.GsonRequestHelper;
import tv.fan.mobile.utils.JsonRequestHelper;
import tv.fan.mobile.utils.PersonalizationEventManager;
import tv.fan.mobile.utils.ResourceUtils;

public class NewEpisodeListTask {

    /**
     * Listener that can listen to task finished event
     */
    private ServerTaskListener mTaskListener;
    /**
     * Taken once from the VolleyHelper singleton; every request method in this class adds its
     * request to this queue.
     */
    private RequestQueue mRequestQueue;

    /**
     * The listener may be null for the methods whose callbacks check for null. addSeenStatus,
     * getSeenStatus and the getSeasonDetails(MoreSeasonData) success path call it without a check,
     * so those need a non-null listener.
     */
    public NewEpisodeListTask(ServerTaskListener vListener) {
        mRequestQueue = VolleyHelper.getInstance().getRequestQueue();
        mTaskListener = vListener;
    }

    /**
     * Requests details for the given episodes and reports the ArrayList<MoreSeasonDetails> under
     * the caller's taskId. If the list is null or empty, no request is sent and the listener is
     * never called.
     */
    public void getEpisodeData(ArrayList<SeasonEpisodeList> mCurrentSeasonList, final int taskId) {
        final JSONArray curListItems = getDetailRequestParams(mCurrentSeasonList);
        // An empty array means the input list was null or empty. Returning here sends nothing, so
        // no success or failure callback follows.
        if (curListItems.length() == 0)
            return;

        JSONObject jsonBody = new JSONObject();
        // If this put throws, the stack trace is printed and the request is still sent, with a
        // body that has no "items".
        try {
            jsonBody.put("items", curListItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
        // MoreSeasonDetails elements instead of untyped maps.
        Type collectionType = new TypeToken<ArrayList<MoreSeasonDetails>>() {
        }.getType();
        String contentDetailsUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";
        GsonRequestHelper<ArrayList<MoreSeasonDetails>> getEpisodeData = new GsonRequestHelper<>(Request.Method.POST, contentDetailsUrl, collectionType,
                jsonBody, new Response.Listener<ArrayList<MoreSeasonDetails>>() {
            @Override
            public void onResponse(ArrayList<MoreSeasonDetails> response) {

                if (mTaskListener != null) {
                    mTaskListener.onTaskSucceeded(taskId, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError vError) {
                if (mTaskListener != null) mTaskListener.onTaskFailed(taskId, vError);

            }
        });
        mRequestQueue.add(getEpisodeData);
    }

    /**
     * Adds one item per list entry; every item asks for page 1, with per_page set to the whole
     * list size. Example: ids 10, 11 and 12 give three items such as
     * {"page":1,"type":"tv/episode","id":10,"per_page":3}. A null list returns an empty array. A
     * JSONException part way through keeps the items added before it.
     */
    private JSONArray getDetailRequestParams(ArrayList<SeasonEpisodeList> mCurrentSeasonList) {
        JSONArray JsonItemsArray = new JSONArray();
        if (mCurrentSeasonList != null) {
            try {
                int length = mCurrentSeasonList.size();
                for (int i = 0; i < length; i++) {
                    JSONObject jObject = new JSONObject();
                    jObject.put("page", 1);
                    jObject.put("type", "tv/episode");
                    jObject.put("id", mCurrentSeasonList.get(i).id);
                    jObject.put("per_page", length);
                    JsonItemsArray.put(jObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return JsonItemsArray;
    }

    /**
     * Asks for details of several seasons at once and reports the result under task 75 through
     * getSeasonDetails(JSONObject, int). The request is sent only after every item has been built.
     */
    public void getFullSeasonDetails(ArrayList<MoreSeasonData> mMoreSeasonDataList) {
        JSONArray jsonItemsArray = new JSONArray();
        JSONObject jsonBody = new JSONObject();
        try {
            for (MoreSeasonData moreSeasonData : mMoreSeasonDataList) {
                JSONObject jObject = new JSONObject();
                jObject.put("type", "tv/season");
                // The string id is parsed, so "12" becomes 12. A non-numeric id throws
                // NumberFormatException, which the JSONException handler does not catch, so it
                // reaches the caller and nothing is sent.
                jObject.put("id", Integer.parseInt(moreSeasonData.id));
                jsonItemsArray.put(jObject);
            }
            jsonBody.put("items", jsonItemsArray);
            getSeasonDetails(jsonBody, 75);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Marks one episode as seen or unseen. On success the listener gets task 34. When seenStatus
     * is true, a PersonalizationEventManager viewed event is also logged with the episode id,
     * "tv/episode", 0L and the given duration.
     */
    public void addSeenStatus(int mEpisodeId, final boolean seenStatus, final int duration) {
        try {
            final JSONObject jsonBody = new JSONObject();
            jsonBody.put("id_type", "fh");
            jsonBody.put("item_type", "tv/episode");
            jsonBody.put("id", mEpisodeId);
            jsonBody.put("seen", seenStatus);

            // A final copy of the id that the anonymous success listener captures for the
            // personalization event.
            final int erpId = mEpisodeId;
            String addSeenurl = ResourceUtils.getBaseUrl() + Urls.ADD_SEEN_STATUS;
            GsonRequestHelper<SeenResponse> addToSeenList = new GsonRequestHelper<>(Request.Method.POST, addSeenurl, SeenResponse.class,
                    jsonBody, new Response.Listener<SeenResponse>() {
                @Override
                public void onResponse(SeenResponse Response) {
                    // Passes the request body, not the parsed SeenResponse, so the listener sees
                    // which id and seen flag were sent.
                    mTaskListener.onTaskSucceeded(34, jsonBody);
                    if (seenStatus)
                        PersonalizationEventManager.getInstance().viewedVoD(erpId, "tv/episode", 0L, duration);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError vError) {
                    // The error is printed here and also forwarded to the listener under task 34.
                    vError.printStackTrace();
                    mTaskListener.onTaskFailed(34, vError);
                }
            });
            mRequestQueue.add(addToSeenList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Asks for the seen status of each listed episode. The listener gets task 76 only when the
     * response list is non-empty. An empty response or any error produces no callback.
     */
    public void getSeenStatus(ArrayList<NewListObject> mEpisodelist) {
        Type collectionType = new TypeToken<ArrayList<SeenStatus>>() {
        }.getType();
        String getSeenStatusUrl = ResourceUtils.getBaseUrl() + Urls.GET_SEEN_STATUS;
        GsonRequestHelper<ArrayList<SeenStatus>> checkSeenStatus = new GsonRequestHelper<>(Request.Method.POST, getSeenStatusUrl, collectionType,
                getSeenObject(mEpisodelist), new Response.Listener<ArrayList<SeenStatus>>() {
            @Override
            public void onResponse(ArrayList<SeenStatus> checkStatusResponse) {
                Log.e("Result", "" + checkStatusResponse.size());
                if (checkStatusResponse.size() > 0)
                    mTaskListener.onTaskSucceeded(76, checkStatusResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError vError) {

            }
        });
        mRequestQueue.add(checkSeenStatus);
    }


    /**
     * Builds {"items":[{"id_type":"fh","item_type":"tv/episode","id":...}, ...]}, the same item
     * shape addSeenStatus sends but without the seen flag. An empty list gives "items":[].
     */
    private JSONObject getSeenObject(ArrayList<NewListObject> mEpisodelist) {
        JSONArray jsonArray = new JSONArray();
        JSONObject itemObj = new JSONObject();
        try {
            for (NewListObject seasonEpisodeList : mEpisodelist) {
                JSONObject mainObj = new JSONObject();
                mainObj.put("id_type", "fh");
                mainObj.put("item_type", "tv/episode");
                mainObj.put("id", seasonEpisodeList.id);
                jsonArray.put(mainObj);
            }
            itemObj.put("items", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemObj;
    }

    /**
     * Requests a single season's details, reported under task 74 through
     * getSeasonDetails(JSONObject, int).
     */
    public void getSingleSeasonDetails(int id) {
        JSONArray jsonItemsArray = new JSONArray();
        JSONObject jsonBody = new JSONObject();

        try {
            JSONObject jObject = new JSONObject();
            jObject.put("type", "tv/season");
            jObject.put("id", id);
            jsonItemsArray.put(jObject);
            jsonBody.put("items", jsonItemsArray);
            getSeasonDetails(jsonBody, 74);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by tasks 74 and 75. A successful but empty response list produces no callback at all.
     * Errors are always forwarded under the same taskId.
     */
    private void getSeasonDetails(JSONObject jsonBody, final int taskId) {
        Type collectionType = new TypeToken<ArrayList<SeasonDetails>>() {
        }.getType();
        String contentDetailsUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";
        GsonRequestHelper<ArrayList<SeasonDetails>> getSeasonDetails = new GsonRequestHelper<>(Request.Method.POST, contentDetailsUrl, collectionType,
                jsonBody, new Response.Listener<ArrayList<SeasonDetails>>() {
            @Override
            public void onResponse(ArrayList<SeasonDetails> seasonResponse) {
                if (mTaskListener != null && seasonResponse.size() > 0)
                    mTaskListener.onTaskSucceeded(taskId, seasonResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError vError) {
                if (mTaskListener != null) mTaskListener.onTaskFailed(taskId, vError);

            }
        });
        mRequestQueue.add(getSeasonDetails);
    }


    /**
     * Builds the same season body that getSeenNumber sends, but includes every season with no cap
     * of 30, and returns it instead of sending a request.
     */
    public JSONObject getSeenNumberObject(ArrayList<SeasonListObject> mSeasonlist) {
        JSONArray jsonItemsArray = new JSONArray();
        JSONObject jsonBody = new JSONObject();
        try {
            for (SeasonListObject moreSeasonData : mSeasonlist) {
                JSONObject jObject = new JSONObject();
                jObject.put("type", "tv/season");
                jObject.put("id", moreSeasonData.id);
                jsonItemsArray.put(jObject);
            }
            jsonBody.put("items", jsonItemsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }


    /**
     * Fetches a series-wide seen table and reports under task 32 the episode ids stored for this
     * season. If no key matches, an empty list is still reported. A missing "episodes_table"
     * raises a JSONException that is only printed, so no callback follows.
     */
    public void getSeenStatusOld(final MoreSeasonData mMoreSeason) {
        String seriesSeenStatusUrl = ResourceUtils.getBaseUrl() + Urls.GET_SEEN_STATUS_FOR_SERIES;
        // The body is null; the HTTP method and parameters are chosen inside JsonRequestHelper.
        JsonRequestHelper seenItRequest = new JsonRequestHelper(seriesSeenStatusUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ArrayList<Integer> keyList = new ArrayList<>();
                    JSONObject episodes_table = response.getJSONObject("episodes_table");
                    Iterator<String> keys = episodes_table.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Keys are compared case-insensitively, and the lists of all matching keys
                        // are merged. Example: with {"5":[101,102],"6":[201]} and id "5", keyList
                        // becomes [101,102].
                        if (key.equalsIgnoreCase(mMoreSeason.id)) {
                            List<Integer> list = new Gson().fromJson(episodes_table.getJSONArray(key).toString(), new TypeToken<List<Integer>>() {
                            }.getType());
                            keyList.addAll(list);
                        }
                    }
                    if (mTaskListener != null)
                        mTaskListener.onTaskSucceeded(32, keyList);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError vError) {
                if (mTaskListener != null) mTaskListener.onTaskFailed(32, vError);

            }
        });
        mRequestQueue.add(seenItRequest);
    }


    public void getSeenNumber(ArrayList<SeasonListObject> mSeasonlist) {
        JSONArray jsonItemsArray = new JSONArray();
        JSONObject jsonBody = new JSONObject();
        // Request at most the first 30 seasons
        int length = Math.min(30, mSeasonlist.size());
        try {
            for (int i = 0; i < length; i++) {
                SeasonListObject moreSeasonData = mSeasonlist.get(i);
                JSONObject jObject = new JSONObject();
                jObject.put("type", "tv/season");
                jObject.put("id", moreSeasonData.id);
                jsonItemsArray.put(jObject);
            }

            jsonBody.put("items", jsonItemsArray);
            // Sent only after the body is complete; a JSONException skips the request and produces
            // no callback.
            episodeSeasonCount(jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the season items to the seen-count endpoint and reports the ArrayList<SeasonNew> under
     * task 33. Unlike getSeasonDetails(JSONObject, int), an empty list is still reported.
     */
    private void episodeSeasonCount(JSONObject jsonBody) {
        Type collectionType = new TypeToken<ArrayList<SeasonNew>>() {
        }.getType();
        String getSeenCountUrl = ResourceUtils.getBaseUrl() + Urls.GET_SEEN_COUNT;
        GsonRequestHelper<ArrayList<SeasonNew>> getEpisodeSeenNumber = new GsonRequestHelper<>(Request.Method.POST, getSeenCountUrl, collectionType,
                jsonBody, new Response.Listener<ArrayList<SeasonNew>>() {
            @Override
            public void onResponse(ArrayList<SeasonNew> arrayList) {
                if (mTaskListener != null) mTaskListener.onTaskSucceeded(33, arrayList);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError vError) {
                if (mTaskListener != null) mTaskListener.onTaskFailed(33, vError);

            }
        });
        mRequestQueue.add(getEpisodeSeenNumber);
    }

    /**
     * Requests details of every episode in the season. It then reports under task 73 only one
     * MoreSeasonDetails: the one nearest the end of the response that has an originalAirDate. If
     * no entry has an air date, no callback is made.
     */
    public void getSeasonDetails(MoreSeasonData moreSeasonData) {
        JSONArray jsonItemsArray = new JSONArray();
        JSONObject jsonBody = new JSONObject();
        try {
            for (SeasonEpisodeList seasonEpisodeList : moreSeasonData.episodes) {
                JSONObject jObject = new JSONObject();
                jObject.put("type", "tv/episode");
                jObject.put("id", seasonEpisodeList.id);
                jsonItemsArray.put(jObject);
            }
            jsonBody.put("items", jsonItemsArray);
            Type collectionType = new TypeToken<ArrayList<MoreSeasonDetails>>() {
            }.getType();
            String contentDetailsUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";
            GsonRequestHelper<ArrayList<MoreSeasonDetails>> getLastSeasonDetails = new GsonRequestHelper<>(Request.Method.POST, contentDetailsUrl, collectionType,
                    jsonBody, new Response.Listener<ArrayList<MoreSeasonDetails>>() {
                @Override
                public void onResponse(ArrayList<MoreSeasonDetails> arrayList) {
                    // Report the last episode that has an air date
                    Collections.reverse(arrayList);
                    for (int i = 0; i < arrayList.size(); i++) {
                        MoreSeasonDetails moreSeasonDetails = arrayList.get(i);
                        if (moreSeasonDetails.data.originalAirDate != null) {
                            mTaskListener.onTaskSucceeded(73, arrayList.get(i));
                            // Stops after the first match, so at most one success callback is made
                            // per response.
                            break;
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (mTaskListener != null)
                        mTaskListener.onTaskFailed(73, volleyError);

                }
            });
            mRequestQueue.add(getLastSeasonDetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
