/*
 * Fetches and changes a person's detail-page data over Volley: the person record, images and
 * credits, fan status, and tile details for the programs in the person's credits. Each public
 * method builds a JSON request, queues it on the shared RequestQueue and returns at once. Results
 * arrive later through ServerTaskListener as an integer code plus a payload. Credit entries follow
 * a two-step path. getPDPData or getPersonCreditData parse them in getCreditsDetails, which fills
 * mCreditsDataHashMap by media id and reports code 121 with type/id pairs. The caller then passes
 * those pairs back into getProgramCreditDetails, which joins the returned tiles with the stored
 * credits.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.mylist.MyListItem;
import tv.fan.mobile.models.mylist.ParameterizedListItem;
import tv.fan.mobile.models.pdp.Credits;
import tv.fan.mobile.models.pdp.CreditsData;
import tv.fan.mobile.models.pdp.CreditsDetails;
import tv.fan.mobile.models.pdp.Person;
import tv.fan.mobile.models.pdp.PersonImage;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.utils.GsonRequestHelper;
import tv.fan.mobile.utils.JsonArrayRequestHelper;
import tv.fan.mobile.utils.JsonRequestHelper;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.TileDataGsonRequestHelper;

public class PDPDetailPageTask
{
    /**
     * Every request in this class goes onto this one queue from the VolleyHelper singleton, so
     * callbacks run whenever Volley delivers them, not inside the calling method.
     */
    private RequestQueue mRequestQueue = VolleyHelper.getInstance().getRequestQueue();
    /**
     * One Gson instance is reused for every model parse here: Credits, PersonImage and Person.
     */
    private Gson mGson = new Gson();
    public static final int CREDITS_PAGINATION = 7;
    private ServerTaskListener mTaskListener;
    /**
     * Maps a media id to its credit entry. getCreditsDetails fills it and getProgramCreditDetails
     * reads it to attach credits to tiles. Nothing in this class removes entries, so it
     * accumulates across every credits response this instance receives. A repeated media id
     * overwrites the earlier entry.
     */
    final HashMap<Integer, CreditsData> mCreditsDataHashMap = new HashMap<>();

    /**
     * Several callbacks call the listener without a null check, so a non-null listener is
     * expected.
     */
    public PDPDetailPageTask(ServerTaskListener taskListener)
    {
        mTaskListener = taskListener;
    }

    /**
     * Sends one multi-get for person details, images and credits. Outcomes reach the listener
     * under these codes: person 48, images 50, credits 121 (through getCreditsDetails), network
     * error 55. An exception while building or queueing the request is reported as failure 48 with
     * a null payload.
     */
    public void getPDPData(int id)
    {
        try
        {
            JSONArray requestItems = getPDPFullRequestParams(id);
            // The array is empty only if the very first put in getPDPFullRequestParams threw. In
            // that case nothing is sent and the listener hears nothing.
            if (requestItems.length() != 0)
            {
                JSONObject requestParams = new JSONObject();
                String contentDetailsUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";
                requestParams.put("items", requestItems);
                // The body is {"items": [...]}, and the response is read as a JSON array whose
                // entries are told apart by their "field" key.
                JsonArrayRequestHelper contentDetails = new JsonArrayRequestHelper(Request.Method.POST, contentDetailsUrl, requestParams, new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                        try
                        {
                            JSONArray mainArray = new JSONArray(response.toString());
                            for (int i = 0; i < mainArray.length(); i++)
                            {
                                JSONObject jsonObject = mainArray.getJSONObject(i);
                                if (jsonObject.has("field"))
                                {
                                    String type = jsonObject.getString("field");
                                    // Matching uses contains, so any field value containing
                                    // "images" or "credits" is routed there. Entries whose field
                                    // matches neither are skipped without a callback.
                                    if (type.contains("images"))
                                    {
                                        mTaskListener.onTaskSucceeded(50, getPersonImages(jsonObject.toString()));
                                    }
                                    else if (type.contains("credits"))
                                    {
                                        getCreditsDetails(jsonObject);
                                    }
                                }
                                else
                                {
                                    // Entries without a "field" carry the person details themselves
                                    mTaskListener.onTaskSucceeded(48, getPersonDetails(jsonObject.toString()));
                                }
                            }

                        } catch (JSONException e)
                        {
                            // A JSONException here ends the loop. Entries before it have already
                            // been reported; later entries are dropped, and no failure callback is
                            // made.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        mTaskListener.onTaskFailed(55, error);
                    }
                });
                mRequestQueue.add(contentDetails);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // The failure code here is 48, the same as the person-details success code, so only
            // the succeeded/failed method tells the two apart.
            mTaskListener.onTaskFailed(48, null);
        }
    }

    /**
     * Checks whether the user is a fan of the person with this id. The result is reported under
     * the caller-supplied checkPersonFan code, for both success and failure.
     */
    public void searchInFan(final int id, final int checkPersonFan)
    {
        String fanActionUrl = ResourceUtils.getBaseUrl() + Urls.FAN_ACTION;
        // The fan-action URL is formatted with the literal "person" first and the id second, so
        // the constant's placeholders must accept a string then an integer in that order.
        JsonRequestHelper searchInFan = new JsonRequestHelper(Request.Method.GET,
                                                              String.format(fanActionUrl, "person", id),
                                                              null,
                                                              new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                boolean value = false;
                try
                {
                    // If "fan" is missing or not a boolean, the exception leaves value false, and
                    // the call is still reported as a success with false.
                    value = response.getBoolean("fan");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                mTaskListener.onTaskSucceeded(checkPersonFan, value);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                mTaskListener.onTaskFailed(checkPersonFan, error);
            }
        });
        mRequestQueue.add(searchInFan);
    }

    /**
     * Marks the content as a fan item by POSTing an empty JSON body. Success (code 52) requires
     * the returned list to contain this id. For example, id 42 with returned item ids [7, 42]
     * succeeds, while [7] alone reports failure 52 with a null payload.
     */
    public void addInFan(final int id, String contentType)
    {
        String iAmAFanUrl = ResourceUtils.getBaseUrl() + Urls.I_AM_FAN;
        // The anonymous TypeToken subclass captures the generic target type, so Gson can build a
        // MyListItem from the response.
        Type type = new TypeToken<MyListItem>()
        {
        }.getType();
        JSONObject requestParams = new JSONObject();
        GsonRequestHelper addToFanList = new GsonRequestHelper<MyListItem>(Request.Method.POST, String.format(iAmAFanUrl,
                                                                                                               contentType, id), type, requestParams,
                                                                           new Response.Listener<MyListItem>()
        {
            @Override
            public void onResponse(MyListItem response)
            {
                ArrayList<ParameterizedListItem> items = response.items;

                for (int i = 0; i < items.size(); i++)
                {
                    if (items.get(i).id == id)
                    {
                        if (mTaskListener != null)
                        {
                            mTaskListener.onTaskSucceeded(52, response);
                        }
                        // Returning here stops the failure call after the loop from also firing
                        // once a match has been reported.
                        return;
                    }
                }
                mTaskListener.onTaskFailed(52, null);
            }
        }, new Response.ErrorListener()
                                                                           {
                                                                               @Override
                                                                               public void onErrorResponse(VolleyError error)
                                                                               {
                                                                                   if (mTaskListener != null)
                                                                                   {
                                                                                       mTaskListener.onTaskFailed(52, error);
                                                                                   }
                                                                               }
                                                                           }
                                                                          );
        mRequestQueue.add(addToFanList);
    }

    /**
     * Removes the fan mark with a DELETE to the same URL pattern addInFan uses, formatted as type
     * then id. The raw JSON response is reported as success 53; a network error is reported as
     * failure 53.
     */
    public void deleteFan(int id, String type)
    {
        String iAmAFanUrl = ResourceUtils.getBaseUrl() + Urls.I_AM_FAN;

        JSONObject requestParams = new JSONObject();
        JsonRequestHelper deleteFanList = new JsonRequestHelper(Request.Method.DELETE, String.format(iAmAFanUrl, type, id), requestParams,
                                                                new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                mTaskListener.onTaskSucceeded(53, response);
            }
        }, new Response.ErrorListener()
                                                                {
                                                                    @Override
                                                                    public void onErrorResponse(VolleyError error)
                                                                    {
                                                                        error.printStackTrace();
                                                                        mTaskListener.onTaskFailed(53, error);
                                                                    }
                                                                }
                                                               );
        mRequestQueue.add(deleteFanList);
    }

    /**
     * Fetches a single page of credits for the person. The id string is parsed before any try
     * block, so a non-numeric id throws NumberFormatException to the caller. Parsed credits are
     * reported as code 121 through getCreditsDetails; a network error is reported as failure 18.
     */
    public void getPersonCreditData(String id, final int page)
    {
        JSONArray requestItems = getPDPRequestParams(Integer.parseInt(id), page);

        // getPDPRequestParams returns an empty array only if its first put threw; then no request
        // is sent.
        if (requestItems.length() != 0)
        {
            JSONObject requestParams = new JSONObject();
            try
            {
                requestParams.put("items", requestItems);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            String contentDetailsUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";
            JsonArrayRequestHelper creditData = new JsonArrayRequestHelper(Request.Method.POST, contentDetailsUrl, requestParams,
                                                                           new Response.Listener<JSONArray>()
            {
                @Override
                public void onResponse(JSONArray response)
                {
                    try
                    {
                        JSONArray mainArray = new JSONArray(response.toString());
                        for (int i = 0; i < mainArray.length(); i++)
                        {
                            JSONObject jsonObject = mainArray.getJSONObject(i);
                            // Unlike getPDPData, this uses getString. An entry without "field"
                            // throws, which ends the loop through the catch below.
                            if (jsonObject.getString("field").contains("credits"))
                            {
                                getCreditsDetails(jsonObject);
                            }
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener()
                                                                           {
                                                                               @Override
                                                                               public void onErrorResponse(VolleyError error)
                                                                               {
                                                                                   mTaskListener.onTaskFailed(18, error);
                                                                               }
                                                                           });
            mRequestQueue.add(creditData);
        }
    }

    /**
     * Parses one credits entry into Credits. It then builds a {"type", "id"} item from each
     * credit's media, stores the credit under its media id, and reports all items as code 121.
     * When data is null, nothing is stored and no callback happens.
     */
    private void getCreditsDetails(JSONObject s)
    {
        Type creditsType = new TypeToken<Credits>()
        {
        }.getType();
        Credits credits = mGson.fromJson(s.toString(), creditsType);
        ArrayList<CreditsData> creditsDatas = credits.data;
        if (creditsDatas != null)
        {
            JSONArray creditItems = new JSONArray();
            try
            {
                // Collect type/id pairs for the detail request and remember each credit by media id
                for (int i = 0; i < creditsDatas.size(); i++)
                {
                    CreditsData creditsData = creditsDatas.get(i);
                    JSONObject creditItem = new JSONObject();
                    creditItem.put("type", creditsData.media.type);
                    creditItem.put("id", creditsData.media.id);
                    mCreditsDataHashMap.put(creditsData.media.id, creditsData);
                    creditItems.put(creditItem);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // This is still reported if the loop stopped early on a JSONException, with only the
            // items collected up to that point.
            mTaskListener.onTaskSucceeded(121, creditItems);
        }
    }

    /**
     * Maps the images entry straight onto PersonImage through Gson. Keys with no matching model
     * field are left out.
     */
    private PersonImage getPersonImages(String jsonObject)
    {
        Type type = new TypeToken<PersonImage>()
        {
        }.getType();
        PersonImage personImages = mGson.fromJson(jsonObject, type);
        return personImages;
    }

    /**
     * Maps an entry that has no "field" key onto Person through Gson.
     */
    private Person getPersonDetails(String s)
    {
        Type type = new TypeToken<Person>()
        {
        }.getType();
        Person person = mGson.fromJson(s, type);
        return person;
    }

    /**
     * Builds three items for the same person id, in this order: the bare record, the images field,
     * and the credits field. Credits ask for per_page 1000, so this single call can return up to
     * 1000 credits, while getPDPRequestParams pages instead.
     */
    private JSONArray getPDPFullRequestParams(int id)
    {
        JSONArray requestItems = new JSONArray();
        JSONObject object;
        try
        {
            object = new JSONObject();
            object.put("type", "person");
            object.put("id", id);
            requestItems.put(object);

            JSONObject imageObject = new JSONObject();
            imageObject.put("type", "person");
            imageObject.put("id", id);
            imageObject.put("field", "images");
            requestItems.put(imageObject);

            JSONObject creditsObject = new JSONObject();
            creditsObject.put("type", "person");
            creditsObject.put("id", id);
            creditsObject.put("per_page", 1000);
            creditsObject.put("field", "credits");
            requestItems.put(creditsObject);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return requestItems;
    }

    /**
     * Builds a single credits item that names a page and sets no per_page, for the paged path in
     * getPersonCreditData.
     */
    private JSONArray getPDPRequestParams(int id, int page)
    {
        JSONArray requestItems = new JSONArray();
        JSONObject object;
        try
        {
            object = new JSONObject();
            object.put("type", "person");
            object.put("id", id);
            object.put("page", page);
            object.put("field", "credits");
            requestItems.put(object);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return requestItems;
    }

    /**
     * Requests tile details for a window of the items from code 121, starting at
     * currentItemPosition. For example, with 20 items, position 0 sends items 0 to 13, position 14
     * sends items 14 to 19, and position 20 sends nothing. Success reports code 49 with
     * CreditsDetails in response order. Failure reports code 49 with mediaType as the payload.
     */
    public void getProgramCreditDetails(int currentItemPosition, JSONArray creditItems, final String mediaType)
    {
        JSONArray jsonArray = new JSONArray();
        JSONObject requestJsonObject = new JSONObject();

        try
        {
            // Request at most 14 credit items starting at the current position
            for (int i = currentItemPosition, count = 0; i < creditItems.length() && count < 14; i++, count++)
                jsonArray.put(creditItems.get(i));
            requestJsonObject.put("items", jsonArray);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // An empty window means no request is sent and no callback follows, so the caller must not
        // wait for one.
        if (jsonArray.length() != 0)
        {
            String contentDetailsUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";
            // The list TypeToken lets the request helper deserialize the response as
            // ArrayList<TileDetails>.
            Type type = new TypeToken<ArrayList<TileDetails>>()
            {
            }.getType();

            TileDataGsonRequestHelper similarMovieContentDetails = new TileDataGsonRequestHelper<ArrayList<TileDetails>>(Request.Method.POST,
                                                                                                                         contentDetailsUrl,
                                                                                                                         type,
                                                                                                                         requestJsonObject,
                                                                                                                         new Response.
                                                                                                                                 Listener<ArrayList<TileDetails>>()
                                                                                                                         {
                                                                                                                             @Override
                                                                                                                             public void onResponse(ArrayList<TileDetails> response)
                                                                                                                             {
                                                                                                                                 if (mTaskListener != null)
                                                                                                                                 {
                                                                                                                                     // A null or empty tile list is reported as failure code 49
                                                                                                                                     // with mediaType as the payload, the same as a
                                                                                                                                     // network error, so callers can tell which media
                                                                                                                                     // type failed.
                                                                                                                                     if (response == null || response.isEmpty())
                                                                                                                                     {
                                                                                                                                         mTaskListener.onTaskFailed(49, mediaType);
                                                                                                                                     }
                                                                                                                                     else
                                                                                                                                     {
                                                                                                                                         ArrayList<CreditsDetails> creditsDetailList = new ArrayList<>();
                                                                                                                                         for (int i = 0; i < response.size(); i++)
                                                                                                                                         {
                                                                                                                                             CreditsDetails creditsDetails = new CreditsDetails();
                                                                                                                                             creditsDetails.mTileDetails = response.get(i);
                                                                                                                                             // The credit is looked up by the tile's id. If no
                                                                                                                                             // earlier credits response handled by this instance
                                                                                                                                             // stored that media id, mCreditsData stays null.
                                                                                                                                             creditsDetails.mCreditsData = mCreditsDataHashMap.get(creditsDetails.mTileDetails.id);
                                                                                                                                             // Since i always equals the list's current size,
                                                                                                                                             // add(i, ...) appends, keeping the response order.
                                                                                                                                             creditsDetailList.add(i, creditsDetails);
                                                                                                                                         }
                                                                                                                                         mTaskListener.onTaskSucceeded(49, creditsDetailList);
                                                                                                                                     }
                                                                                                                                 }
                                                                                                                             }
                                                                                                                         }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if (mTaskListener != null)
                    {
                        // Network errors also report mediaType rather than the VolleyError,
                        // matching the empty-response case above.
                        mTaskListener.onTaskFailed(49, mediaType);
                    }
                }
            });
            // Queued asynchronously; the method returns before any listener call.
            mRequestQueue.add(similarMovieContentDetails);
        }
    }
}
