package tv.fan.mobile.servercommunication.tasks;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.mylist.CreateListError;
import tv.fan.mobile.models.mylist.MyListItem;
import tv.fan.mobile.models.mylist.ParameterizedListItem;
import tv.fan.mobile.models.mylist.UserList;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.utils.GsonRequestHelper;
import tv.fan.mobile.utils.JsonRequestHelper;
import tv.fan.mobile.utils.PersonalizationEventManager;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.TileDataGsonRequestHelper;
import tv.fan.mobile.utils.WatchListData;

public class MyListPageTask {
    /**
     * Obtained from VolleyHelper.getInstance() in the constructor; every request built here is
     * added to it.
     */
    private RequestQueue mRequestQueue;
    /**
     * May be null; a callback that checks it drops its result when it is.
     */
    private ServerTaskListener mTaskListener;
    public MyListPageTask(ServerTaskListener serverTaskListener) {
        mRequestQueue = VolleyHelper.getInstance().getRequestQueue();
        mTaskListener = serverTaskListener;
    }

    /**
     * Sends the given JSON body with the given HTTP method to url. On success the parsed item is
     * not passed on: the lists are fetched again and delivered as task 29 through
     * customListProcess.
     */
    public void doCustomListOperation(JSONObject jsonArray, String url, int method){
        Type type=new TypeToken<MyListItem>(){} .getType();

        GsonRequestHelper listProcess= new GsonRequestHelper<MyListItem>(method, url, type, jsonArray,  new com.android.volley.Response.Listener<MyListItem>() {
            @Override
            public void onResponse(MyListItem response) {
                String url = Urls.getAllListIdUrl(SharedPrefUtils.getString("user_public_id", ""));
                customListProcess(url, 29);
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure is reported as task 25 with the server's error body
                CreateListError createListError = null;
                // Volley leaves networkResponse null when no response arrived, for example on a
                // timeout or a lost connection, so there is no body to parse then.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // The body bytes are decoded with the platform default charset. A
                        // malformed body is caught below and leaves createListError null, so an
                        // empty CreateListError is reported instead.
                        createListError = new Gson().fromJson(new String(error.networkResponse.data), CreateListError.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                if (mTaskListener != null) {
                    mTaskListener.onTaskFailed(25, createListError != null ? createListError : new CreateListError());
                }
            }
        });

        mRequestQueue.add(listProcess);
    }

    /**
     * Fetches every list of the user and reports them as task 28 before scanning them. The
     * listener therefore sees the result before Im_fan_list_id is updated.
     */
    public void getAllList(String url) {
        Type type=new TypeToken<ArrayList<MyListItem>>(){} .getType();

        GsonRequestHelper getAllList=new GsonRequestHelper<ArrayList<MyListItem>>(url, type, new com.android.volley.Response.Listener<ArrayList<MyListItem>>() {
            @Override
            public void onResponse(ArrayList<MyListItem> response) {
                if(mTaskListener!=null){
                    mTaskListener.onTaskSucceeded(28, response);
                }
                if (response.size()>0) {
                    for (MyListItem item: response) {
                        if (item.name.contains("I'm a Fan")) {
                            SharedPrefUtils.updateInt("Im_fan_list_id", item.slug);
                            break;
                        }
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                if(mTaskListener!=null){
                    mTaskListener.onTaskFailed(28, error);
                }

            }
        });

        mRequestQueue.add(getAllList);
    }

    /**
     * Fetches one list and reports it, or the Volley error, as task 27.
     */
    public void getSingleList(String url) {
        Type type=new TypeToken<MyListItem>(){} .getType();

        GsonRequestHelper getSingleList=new GsonRequestHelper<MyListItem>(url, type, new com.android.volley.Response.Listener<MyListItem>() {
            @Override
            public void onResponse(MyListItem response) {
                if(mTaskListener!=null){
                    mTaskListener.onTaskSucceeded(27, response);
                }
            }
        }, new com.android.volley.Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                if(mTaskListener!=null){
                    mTaskListener.onTaskFailed(27, error);
                }
            }
        });

        mRequestQueue.add(getSingleList);
    }

    /**
     * A generic list-array fetch. The caller picks the task id, so the same request serves the
     * refresh after a list change (29) and after an item change (70).
     */
    public void customListProcess(String url, final int taskId){
        Type type=new TypeToken<ArrayList<MyListItem>>(){} .getType();

        GsonRequestHelper contentDetailsRequest=new GsonRequestHelper<ArrayList<MyListItem>>(url, type, new com.android.volley.Response.Listener<ArrayList<MyListItem>>() {
            @Override
            public void onResponse(ArrayList<MyListItem> response) {
                if(mTaskListener!=null){
                    mTaskListener.onTaskSucceeded(taskId, response);
                }
            }
        }, new com.android.volley.Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                if(mTaskListener!=null){
                    mTaskListener.onTaskFailed(taskId, error);
                }
            }
        });

        mRequestQueue.add(contentDetailsRequest);
    }
    public void deleteUserList(String id){
        String deleteUserListUrl=ResourceUtils.getBaseUrl() + Urls.DELETE_CUSTOM_LIST;
        // The list id fills the placeholder in the DELETE_CUSTOM_LIST pattern through
        // String.format. No body is sent, and both outcomes are reported as task 64.
        JsonRequestHelper deleteRequest=new JsonRequestHelper(Request.Method.DELETE, String.format(deleteUserListUrl, id), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(mTaskListener!=null){
                    mTaskListener.onTaskSucceeded(64, response);
                }
            }
        } ,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if(mTaskListener!=null){
                    mTaskListener.onTaskFailed(64, error);
                }

            }
        });

        mRequestQueue.add(deleteRequest);

    }


    /**
     * Posts the item references to the multi-get endpoint and wraps the returned tiles in a
     * UserList titled with name and typed with contentType. When jsonArray is null nothing is sent
     * and no callback ever runs.
     */
    public void getDetails(JSONObject jsonArray, final int taskID, String contentType, String name){

        Type type = new TypeToken<ArrayList<TileDetails>>(){} .getType();
        if (jsonArray != null) {
            String contentDetailsUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";


            TileDataGsonRequestHelper contentDetailsRequest = new TileDataGsonRequestHelper<ArrayList<TileDetails>>(Request.Method.POST, contentDetailsUrl, type, jsonArray, new com.android.volley.Response.Listener<ArrayList<TileDetails>>() {
                @Override
                public void onResponse(ArrayList<TileDetails> response) {
                    UserList data = new UserList();
                    data.mTitle = name;
                    data.mType = contentType;
                    // With an empty response mTileData stays unset and mPath becomes "". With
                    // tiles, the cover path is the first backdrop image of the first tile only.
                    if (response.size() > 0) {
                        data.mTileData = response;
                        // If the first tile has no backdrop images, mPath keeps whatever default
                        // UserList gives it.
                        if (response.get(0).tileData.contentImages.backDropImages != null && response.get(0).tileData.contentImages.backDropImages.size() > 0) {
                            data.mPath = response.get(0).tileData.contentImages.backDropImages.get(0);
                        }
                    }else {
                        data.mPath = "";
                    }
                    mTaskListener.onTaskSucceeded(taskID, data);
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mTaskListener != null) {
                        mTaskListener.onTaskFailed(taskID, error);
                    }
                }
            });
            mRequestQueue.add(contentDetailsRequest);
        }
    }

    /**
     * Same endpoint as the overload above, but the raw tile list is passed straight to the
     * listener.
     */
    public void getDetails(JSONObject jsonArray, final int taskId){
        Type type = new TypeToken<ArrayList<TileDetails>>(){} .getType();

        String contentdetailsUrl = ResourceUtils.getBaseUrl() +"/content/multi/get";

        TileDataGsonRequestHelper contentDetailsRequest = new TileDataGsonRequestHelper<ArrayList<TileDetails>>(Request.Method.POST, contentdetailsUrl, type, jsonArray, new com.android.volley.Response.Listener<ArrayList<TileDetails>>() {
            @Override
            public void onResponse(ArrayList<TileDetails> response) {
                if (mTaskListener != null) {
                    mTaskListener.onTaskSucceeded(taskId, response);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mTaskListener != null) {
                    mTaskListener.onTaskFailed(taskId, error);
                }
            }
        });
        mRequestQueue.add(contentDetailsRequest);
    }

    /**
     * POST adds the tile to the list named by mSlug, and any other method is treated as a removal
     * in the success handler. The URL carries slug, tile type and tile id, so the body is an empty
     * JSON object.
     */
    public void updateItemList(final UserList data, int method){
        JSONObject jobjet=new JSONObject();
        GsonRequestHelper addItemToList= new GsonRequestHelper<MyListItem>(method, Urls.addItemToListl(data.mSlug, data.mTileType, data.mTileId), MyListItem.class, jobjet, new Response.Listener<MyListItem>() {
            @Override
            public void onResponse(MyListItem response) {
                String url = Urls.getAllListIdUrl(SharedPrefUtils.getString("user_public_id", ""));
                // Refreshes the lists as task 70 so the listener sees the changed contents, since
                // this request itself reports nothing to the listener.
                customListProcess(url, 70);
                // Compares the list slug with the stored watch list id, which defaults to 0. Only
                // then is the local WatchListData copy updated to match the server.
                if (data.mSlug == getWatchListId()) {
                    if (Request.Method.POST == method) {
                        WatchListData.getInstance().addDataEntry(data.mTileId, data.mTileType);
                    }else {
                        WatchListData.getInstance().removeDataEntry(data.mTileId);
                    }
                }
                // Every successful change, on any list, is also recorded as a personalization
                // event.
                if (Request.Method.POST == method) {
                    PersonalizationEventManager.getInstance().addedToList(data.mTileId, data.mTileType, data.mSlug);
                }else {
                    PersonalizationEventManager.getInstance().removedFromList(data.mTileId, data.mTileType, data.mSlug);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only printed; the listener is not told.
                error.printStackTrace();

            }
        });
        mRequestQueue.add(addItemToList);

    }

    // Requests the details in batches of at most 30 items
    public void getOverViewDetails(ArrayList<ParameterizedListItem> arrayList, final int taskID){
        // A JSONException from put stops the remaining batches, but any batch already handed to
        // getDetails stays queued.
        try {
        int noOfIterations;
        int size=arrayList.size();
        // With fewer than 30 items a single request is sent. An empty list still sends one
        // request, with a body lacking "items", because the key is only put inside the loop.
        if (size<30) {

          JSONObject jsonObject = new JSONObject();
          JSONArray jarray= new JSONArray();
          for(int currentIteartion=0; currentIteartion<arrayList.size(); currentIteartion++){
              ParameterizedListItem data=arrayList.get(currentIteartion);
              JSONObject jobject=new JSONObject();
              jobject.put("id", data.id);
              jobject.put("type", data.type);
              jarray.put(jobject);
              // Putting the same array again on each pass only replaces the key with the same
              // reference, so the body ends up holding all the items.
              jsonObject.put("items",jarray );
          }
          getDetails(jsonObject, taskID);
        }else {
            // Example: 75 items give 75/30 = 2 full batches, indexes 0–29 and 30–59. Exactly 30
            // items give one full batch and no remainder.
            noOfIterations=(size/30);
            for (int currentIteration=1; currentIteration<=noOfIterations; currentIteration++){
                JSONObject jsonObject = new JSONObject();
                JSONArray jarray= new JSONArray();

                for(int current=(currentIteration-1)*30; current<30*currentIteration; current++) {
                    ParameterizedListItem data=arrayList.get(current);
                    JSONObject jobject=new JSONObject();
                    jobject.put("id", data.id);
                    jobject.put("type", data.type);
                    jarray.put(jobject);
                    jsonObject.put("items",jarray );

                }
                getDetails(jsonObject, taskID);
            }
            // For 75 items the remainder is 75 % 30 = 15, sent as indexes 60–74. Each batch has
            // its own callback under the same taskID, so the listener may receive several separate
            // results.
            int remainingObjects=size%30;

            if (remainingObjects>0) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jarray = new JSONArray();
                for (int current = (size- remainingObjects); current <size; current++) {
                    ParameterizedListItem data = arrayList.get(current);
                    JSONObject jobject = new JSONObject();
                    jobject.put("id", data.id);
                    jobject.put("type", data.type);
                    jarray.put(jobject);
                    jsonObject.put("items", jarray);

                }
                getDetails(jsonObject, taskID);
            }

        }
        }catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns 0 when no watch list id has been stored. updateItemList compares slugs with this
     * value.
     */
    public static int getWatchListId() {
        return SharedPrefUtils.getInt("watch_list_id", 0);
    }

    public static int getImFanListId() {
        return SharedPrefUtils.getInt("Im_fan_list_id", -1);
    }
}
