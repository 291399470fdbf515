/*
 * Builds Volley requests for search-related calls and reports each outcome to one
 * ServerTaskListener under an integer task id. A text search runs in two steps: getSearchQuery
 * fetches the SearchResult, and its success handler passes it to getSearchTileDetails. That method
 * gathers every referenced id and POSTs them to the content multi-get endpoint; only that second
 * reply, or a failure of either step, reaches the listener. The task id is chosen from the request
 * type before the first call and carried through both steps, so the listener can tell a new list
 * from an appended page or a fold. The lineup and single-item calls are one request each.
 */
package tv.fan.mobile.servercommunication.tasks;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.constants.SearchRequestType;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.search.IdData;
import tv.fan.mobile.models.search.Item;
import tv.fan.mobile.models.search.SearchMultiGetResult;
import tv.fan.mobile.models.search.SearchRequest;
import tv.fan.mobile.models.search.SearchResult;
import tv.fan.mobile.models.search.SeasonInfo;
import tv.fan.mobile.models.settings.LineUp;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.utils.GsonRequestHelper;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.TileDataGsonRequestHelper;

/**
 * Lineup search by zip code (39), text and voice search (39 for a query or a followed next link,
 * 83 for a next page, 80 for a fold's contents) and season posters (84). Search results are
 * delivered together with the tile details of every id they mention. The methods may be called
 * from background threads; they only add requests to the queue.
 */
public class SearchPageTask {
    private RequestQueue mRequestQueue = VolleyHelper.getInstance().getRequestQueue();
    /**
     * May be null; every callback checks it, so a task without a listener still sends its requests
     * and drops the replies.
     */
    private ServerTaskListener mTaskListener;

    public SearchPageTask(ServerTaskListener serverTaskListener) {
        mTaskListener = serverTaskListener;
    }

    /**
     * Fetches the lineups of a zip code; the reply is a bare array of LineUp.
     */
    public void getProviderDetails(String url) {
        // A TypeToken keeps the ArrayList element type that erasure would lose, so Gson builds
        // LineUp objects rather than maps.
        Type type = new TypeToken<ArrayList<LineUp>>() {
        }.getType();
        GsonRequestHelper providerRequest = new GsonRequestHelper<ArrayList<LineUp>>(url, type,
                new Response.Listener<ArrayList<LineUp>>() {
                    @Override
                    public void onResponse(ArrayList<LineUp> response) {
                        if (mTaskListener != null) {
                            mTaskListener.onTaskSucceeded(39, response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mTaskListener != null) {
                    mTaskListener.onTaskFailed(39, error);
                }
            }
        });
        mRequestQueue.add(providerRequest);
    }

    /**
     * GETs the search url with the request's fields as query parameters, then the tile details of
     * the result's ids, and reports a SearchMultiGetResult holding the same request object.
     */
    public void getSearchQuery(String url, final SearchRequest searchRequest) {
        // Computed once, so the search reply, the details reply and either failure are all
        // reported under the same id.
        final int taskId = getTaskId(searchRequest);
        // Parameters whose value is null or empty are left out; e.g. a request with only a query
        // set adds just query=<text>, after any parameters the url already has.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendParameter(builder, "query", searchRequest.getQuery());
        appendParameter(builder, "next", searchRequest.getNext());
        appendParameter(builder, "context", searchRequest.getContext());
        appendParameter(builder, "detail_context", searchRequest.getDetailContext());
        appendParameter(builder, "sources", searchRequest.getSources());
        appendParameter(builder, "availability", searchRequest.getAvailability());
        appendParameter(builder, "extra_parameter_data", searchRequest.getExtraParameterData());

        GsonRequestHelper searchRequestHelper = new GsonRequestHelper<SearchResult>(builder.build().toString(),
                SearchResult.class,
                new Response.Listener<SearchResult>() {
                    @Override
                    public void onResponse(SearchResult response) {
                        // Success is not reported here; the result first needs its tile details,
                        // fetched in a second request.
                        getSearchTileDetails(taskId, searchRequest, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mTaskListener != null) {
                    mTaskListener.onTaskFailed(taskId, error);
                }
            }
        });
        mRequestQueue.add(searchRequestHelper);
    }

    /**
     * Fetches the details of one item, e.g. a season for its poster, and reports them with the
     * view that should show the image.
     */
    public void getMutiGetRequest(String type, int id, final NetworkImageView imageView) {
        // The body has the same {"items":[{"type","id"}]} shape as the search multi-get, here with
        // a single entry.
        JSONObject requestJsonObject = new JSONObject();
        JSONArray requestItems = new JSONArray();
        try {
            JSONObject item = new JSONObject();
            item.put("type", type);
            item.put("id", id);
            requestItems.put(item);
            requestJsonObject.put("items", requestItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Type listType = new TypeToken<ArrayList<TileDetails>>() {
        }.getType();
        String contentDetailsUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";
        TileDataGsonRequestHelper seasonRequest = new TileDataGsonRequestHelper<>(
                Request.Method.POST, contentDetailsUrl, listType, requestJsonObject,
                new Response.Listener<ArrayList<TileDetails>>() {
                    @Override
                    public void onResponse(ArrayList<TileDetails> response) {
                        if (mTaskListener != null) {
                            // SeasonInfo pairs the reply with the image view, so the listener
                            // knows which view the poster belongs to when several are pending.
                            mTaskListener.onTaskSucceeded(84, new SeasonInfo(imageView, response));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mTaskListener != null) {
                    mTaskListener.onTaskFailed(84, error);
                }
            }
        });
        mRequestQueue.add(seasonRequest);
    }

    /**
     * Multi-gets every id the result refers to (items, hero clusters, their airings and game
     * teams), keyed by id. A result without ids is reported at once with an empty map.
     */
    private void getSearchTileDetails(final int taskId, final SearchRequest searchRequest,
                                      final SearchResult searchResult) {
        // Keyed by id so each id is requested once, in first-seen order; e.g. two items whose
        // airings both carry id 7 put one entry for 7 in the body.
        LinkedHashMap<Integer, IdData> ids = new LinkedHashMap<>();
        if (searchResult != null) {
            collectIds(searchResult.items, ids);
            collectIds(searchResult.clusters, ids);
        }

        // With no ids there is nothing to fetch, so the listener gets an empty details map without
        // a second request, also when the result itself is null.
        if (ids.isEmpty()) {
            if (mTaskListener != null) {
                mTaskListener.onTaskSucceeded(taskId, new SearchMultiGetResult(searchRequest,
                        searchResult, new HashMap<Integer, TileDetails>()));
            }
            return;
        }

        JSONObject requestJsonObject = new JSONObject();
        JSONArray requestItems = new JSONArray();
        try {
            for (IdData idData : ids.values()) {
                JSONObject item = new JSONObject();
                item.put("type", idData.type);
                item.put("id", idData.id);
                requestItems.put(item);
            }
            requestJsonObject.put("items", requestItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Type type = new TypeToken<ArrayList<TileDetails>>() {
        }.getType();
        String contentDetailsUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";
        TileDataGsonRequestHelper detailsRequest = new TileDataGsonRequestHelper<>(
                Request.Method.POST, contentDetailsUrl, type, requestJsonObject,
                new Response.Listener<ArrayList<TileDetails>>() {
                    @Override
                    public void onResponse(ArrayList<TileDetails> response) {
                        // Turns the reply list into a map by id for lookup from the result's
                        // items; null entries are skipped and a repeated id keeps the later entry.
                        HashMap<Integer, TileDetails> tileDetailsMap = new HashMap<>();
                        if (response != null) {
                            for (TileDetails tileDetails : response) {
                                if (tileDetails != null) {
                                    tileDetailsMap.put(tileDetails.id, tileDetails);
                                }
                            }
                        }
                        if (mTaskListener != null) {
                            mTaskListener.onTaskSucceeded(taskId, new SearchMultiGetResult(searchRequest,
                                    searchResult, tileDetailsMap));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mTaskListener != null) {
                    // A details failure is reported as a failure of the whole search, and the
                    // search result already parsed is not delivered.
                    mTaskListener.onTaskFailed(taskId, error);
                }
            }
        });
        mRequestQueue.add(detailsRequest);
    }

    /**
     * Gathers the id of each item plus its airings and, for games, the home and away teams; null
     * lists and null items are skipped.
     */
    private void collectIds(ArrayList<Item> items, LinkedHashMap<Integer, IdData> ids) {
        if (items == null) {
            return;
        }
        for (Item item : items) {
            if (item == null) {
                continue;
            }
            addId(item.id, ids);
            if (item.airings != null) {
                for (IdData airing : item.airings) {
                    addId(airing, ids);
                }
            }
            if (item.game != null) {
                addId(item.game.home_team, ids);
                addId(item.game.away_team, ids);
            }
        }
    }

    /**
     * The first IdData seen for an id wins; a later one with the same id but another type is not
     * added.
     */
    private void addId(IdData idData, LinkedHashMap<Integer, IdData> ids) {
        if (idData != null && !ids.containsKey(idData.id)) {
            ids.put(idData.id, idData);
        }
    }

    private void appendParameter(Uri.Builder builder, String key, String value) {
        if (value != null && value.length() > 0) {
            builder.appendQueryParameter(key, value);
        }
    }

    /**
     * Only NEXT_PAGE_REQUEST and MULTI_FOLD_REQUEST get their own ids; any other type, null
     * included, falls back to 39.
     */
    private int getTaskId(SearchRequest searchRequest) {
        if (SearchRequestType.NEXT_PAGE_REQUEST.equals(searchRequest.getRequestType())) {
            return 83;
        } else if (SearchRequestType.MULTI_FOLD_REQUEST.equals(searchRequest.getRequestType())) {
            return 80;
        }
        // A query and a followed next link (NEXT_REQUEST) both start a new result list.
        return 39;
    }
}
