/*
 * Loads tile content in two ways. A deep link is fetched with GET as raw JSON, and its "items"
 * array is handed to the listener under id 2. A caller-built list of ids is POSTed to the
 * multi-get endpoint and parsed into TileDetails under the caller's task id. getCDPData feeds the
 * second path: it slices one page of ids out of a larger array and sends it under task id 3.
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

import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.utils.JsonRequestHelper;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.utils.TileDataGsonRequestHelper;

public class TileDetailPageTask {
    private RequestQueue mRequestQueue = VolleyHelper.getInstance().getRequestQueue();
    private ServerTaskListener mServerTaskListener;
    /**
     * Holds the "items" array of the latest deep-link reply; each reply overwrites it.
     */
    private JSONArray mItemsJSONArray;

    public TileDetailPageTask (ServerTaskListener serverTaskListener) {
        mServerTaskListener = serverTaskListener;
    }

    public void getTileDetails(String deepLink) {
        // The deep link is appended to the base URL without its "/3.1" segment.
        String url = ResourceUtils.getBaseUrl().replace("/3.1", "")
                + deepLink;
        // The null body makes this a plain GET, and the reply stays a raw JSONObject instead of
        // being parsed with Gson.
        final JsonRequestHelper getTileItems = new JsonRequestHelper(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without "items" is reported to the listener as a failure.
                            // Success uses the listener without a null check.
                            mItemsJSONArray = response.getJSONArray("items");
                            // Both success and failure of the deep-link request use id 2.
                            mServerTaskListener.onTaskSucceeded(2,
                                    mItemsJSONArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mServerTaskListener != null) {
                                mServerTaskListener.onTaskFailed(2, new VolleyError(e));
                            }
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mServerTaskListener != null) {
                    mServerTaskListener.onTaskFailed(2, error);
                }
            }
        });

        mRequestQueue.add(getTileItems);
    }

    /**
     * POSTs the caller's body to the base URL plus "/content/multi/get" and parses the reply as
     * ArrayList<TileDetails>. Results are delivered under the caller's taskId, so several batches
     * can be told apart.
     */
    public void getTileDetails(JSONObject requestJsonObject, final int taskId, boolean isHighPriority) {

        Type type = new TypeToken<ArrayList<TileDetails>>() {
        }.getType();
        String contentDetailsUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";
        final TileDataGsonRequestHelper getTileItemsDetails = new TileDataGsonRequestHelper<>(
                Request.Method.POST, contentDetailsUrl, type, requestJsonObject,
                new Response.Listener<ArrayList<TileDetails>>() {

                    @Override
                    public void onResponse(ArrayList<TileDetails> callback) {
                        if (mServerTaskListener != null) {
                            mServerTaskListener.onTaskSucceeded(taskId, callback);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mServerTaskListener != null) {
                    mServerTaskListener.onTaskFailed(taskId, error);
                }
            }
        });
        // The flag can only raise the priority; otherwise the request keeps the helper's default.
        if (isHighPriority) {
            getTileItemsDetails.setPriority(Request.Priority.HIGH);
        }
        mRequestQueue.add(getTileItemsDetails);

    }

    /**
     * Sends one page of ids. The result of getPaginationCount is used as an exclusive end index.
     * For example, position 10 with a result of 20 sends the ids at indexes 10 through 19 under
     * task id 3.
     */
    public void getCDPData(int currentItemPosition, JSONArray totalContentIds) {

        final int currentPageCount = TextUtils.getPaginationCount(
                currentItemPosition, totalContentIds.length());
        JSONObject requestJsonObject = new JSONObject();
        JSONArray requestItems = new JSONArray();
        try {
            int index = currentItemPosition;
            // If the end is not above the start, the loop runs zero times and the check below
            // sends nothing.
            while (index < currentPageCount) {
                requestItems.put(totalContentIds.get(index));
                index++;
            }
            requestJsonObject.put("items", requestItems);

            if (requestItems.length() > 0) {
                getTileDetails(requestJsonObject, 3, false);
            }
        } catch (JSONException e) {
            // An index past the end of the array makes get throw, so the whole page is dropped
            // with no request and no callback.
            e.printStackTrace();
        }
    }
}
