/*
 * Fetches the detail data for a title page from the content service and hands every result to one
 * ServerTaskListener. Each success or failure carries a numeric task id so the listener can tell
 * results apart. Most detail fetches batch several items into one POST to the multi-get endpoint.
 * Each response handler then sends each returned element to a parser by its "field" or "type"
 * value. The TileDetails constructor supplies the type and id for title requests, and the
 * OnTvEvents constructor supplies the program link for getProgramInfoData. The cast page counter
 * is the one piece of state carried from call to call. Every request goes on the shared Volley
 * queue, so callbacks arrive later and asynchronously.
 */
package tv.fan.mobile.servercommunication.tasks;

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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.ImageType;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.JSONHelper;
import tv.fan.mobile.helper.ReviewHelper;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.cdp.BackDropImages;
import tv.fan.mobile.models.cdp.CDPDetails;
import tv.fan.mobile.models.cdp.CastAndCrew;
import tv.fan.mobile.models.cdp.CastCrew;
import tv.fan.mobile.models.cdp.Clips;
import tv.fan.mobile.models.cdp.Person;
import tv.fan.mobile.models.cdp.ReviewObject;
import tv.fan.mobile.models.cdp.Reviews;
import tv.fan.mobile.models.cdp.SimilarMovies;
import tv.fan.mobile.models.episode.Episode;
import tv.fan.mobile.models.episode.EpisodeDetails;
import tv.fan.mobile.models.episode.MoreSeason;
import tv.fan.mobile.models.episode.MoreSeasonData;
import tv.fan.mobile.models.episode.MoreSeasonDetails;
import tv.fan.mobile.models.episode.SeasonEpisodeList;
import tv.fan.mobile.models.metadata.FanTVItem;
import tv.fan.mobile.models.metadata.IdObject;
import tv.fan.mobile.models.metadata.movie.MovieMetadata;
import tv.fan.mobile.models.metadata.series.SeriesMetadata;
import tv.fan.mobile.models.mylist.MyListItem;
import tv.fan.mobile.models.mylist.ParameterizedListItem;
import tv.fan.mobile.models.ontv.OnTv;
import tv.fan.mobile.models.ontv.OnTvData;
import tv.fan.mobile.models.ontv.OnTvEvents;
import tv.fan.mobile.models.ontv.OnTvFhLink;
import tv.fan.mobile.models.ontv.OnTvList;
import tv.fan.mobile.models.ontv.OnTvListItem;
import tv.fan.mobile.models.ontv.OnTvProgram;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.GsonRequestHelper;
import tv.fan.mobile.utils.JSONUtil;
import tv.fan.mobile.utils.JsonArrayRequestHelper;
import tv.fan.mobile.utils.JsonRequestHelper;
import tv.fan.mobile.utils.PersonalizationEventManager;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.utils.TileDataGsonUtil;
import tv.fan.mobile.utils.WatchListData;

/**
 * Each public method queues its requests and returns at once. Results reach the caller only
 * through mTaskListener, so no field should be read right after a call in the hope of finding
 * data.
 */
public class CDPDetailPageTask
{
    /**
     * Replaced with a new instance at the start of each getCDPData call. That instance is passed
     * to the listener under task id 18 once every element of the detail response has been handled.
     */
    private CDPDetails mCdpDetails;

    /**
     * Rebuilt inside each episode response before cast, crew and the episode tile are filled, so
     * one getEpisodeData result never carries parts of an earlier one.
     */
    private EpisodeDetails mEpisodeDetails;

    private ServerTaskListener mTaskListener;

    /**
     * One shared Gson for the plain model classes. Tile payloads use the instance from
     * TileDataGsonUtil instead.
     */
    private Gson mGson = new Gson();

    /**
     * Source of the type and id for the detail, cast, crew and similar-items requests. Only the
     * second constructor sets it, and getDetailRequestParams may rewrite its type from a movie
     * type to "film".
     */
    private TileDetails mTileData;

    /**
     * The cast page last requested. It starts at 1 because the first detail batch already asks for
     * page 1. getCastAndCrew increments it before each further request and uses the same number as
     * the crew page.
     */
    private int mCastPage = 1;

    /**
     * Taken from the VolleyHelper singleton, so every instance of this class queues on the same
     * queue.
     */
    private RequestQueue mRequestQueue;

    /**
     * Set only by the third constructor. getProgramInfoData reads the linked program's id and type
     * from it.
     */
    private OnTvEvents mOntvEvents;

    /**
     * Leaves mTileData and mOntvEvents null. This form therefore suits methods that take their ids
     * as arguments, such as getClipDetails, getEpisodeData, the season and review fetches and the
     * watch-list methods.
     */
    public CDPDetailPageTask(ServerTaskListener taskListener)
    {
        mRequestQueue = VolleyHelper.getInstance().getRequestQueue();
        mTaskListener = taskListener;
    }

    /**
     * Required for getCDPData and getCastAndCrew, because both read the tile's type and id.
     */
    public CDPDetailPageTask(ServerTaskListener taskListener, TileDetails tileData)
    {
        mTileData = tileData;
        mRequestQueue = VolleyHelper.getInstance().getRequestQueue();
        mTaskListener = taskListener;
    }

    /**
     * Required for getProgramInfoData, which reads the linked program from the stored event.
     */
    public CDPDetailPageTask(ServerTaskListener taskListener, OnTvEvents onTvEvents)
    {
        mRequestQueue = VolleyHelper.getInstance().getRequestQueue();
        mTaskListener = taskListener;
        mOntvEvents = onTvEvents;
    }

    /**
     * Sends two independent requests: the batched detail multi-get built by
     * getDetailRequestParams, and a personalized similar-items request. The batch is built first,
     * so a movie tile's type is already "film" when getSimilarMoviesRequestParams checks it for
     * "tv". The two requests answer in no fixed order, and each reports under its own task ids.
     */
    public void getCDPData()
    {
        JSONArray requestItems = getDetailRequestParams();
        mCdpDetails = new CDPDetails();
        // An empty batch means no item could be built. Returning here sends nothing, and it also
        // skips the similar-items request further down.
        if(requestItems.length() == 0) {
        	return;
        }
        JSONObject requestParams = new JSONObject();
        try
        {
            requestParams.put("items", requestItems);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The multi-get endpoint returns a JSON array with one element for each requested item.
        String contentDetailUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";

        JsonArrayRequestHelper getCdpData = new JsonArrayRequestHelper(Request.Method.POST,
                contentDetailUrl,
                requestParams,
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
                                // Elements with a "field" key answer one of the per-field items of
                                // the batch. Elements without one are whole content records:
                                // either the next-air episode or the main title record.
                                if (jsonObject.has("field"))
                                {
                                    String field = JSONHelper.getString(jsonObject, "field");
                                    if (field.equalsIgnoreCase("Cast"))
                                    {
                                        // The cast page goes out under id 4. doCastParsing keeps
                                        // every entry that has a person name, up to the 20
                                        // requested per page.
                                        mTaskListener.onTaskSucceeded(4,
                                                doCastParsing(jsonObject.toString()));
                                    }
                                    else if (field.equalsIgnoreCase("Crew"))
                                    {
                                        // Crew is reported under id 5 with doCrewParsing's
                                        // first-load cap switched on. The same crew JSON is then
                                        // parsed a second time so the first director's name can be
                                        // reported under id 12.
                                        mTaskListener.onTaskSucceeded(5,
                                                doCrewParsing(jsonObject.toString(), true));
                                        getDirectorName(jsonObject.toString());
                                    }
                                    else if (field.equalsIgnoreCase("external_ratings"))
                                    {
                                        try
                                        {
                                            // A ratings element with no "data" array, or one that
                                            // fails to parse, is reported as a failure under id 6.
                                            // The loop then goes on to the remaining elements.
                                            mTaskListener.onTaskSucceeded(6,
                                                    getReview(jsonObject.getJSONArray("data").toString()));
                                        }
                                        catch (Exception e)
                                        {
                                            mTaskListener.onTaskFailed(6,
                                                    null);
                                        }
                                    }
                                    else if (field.equalsIgnoreCase("images"))
                                    {
                                        // Images are reported under id 7. A missing "data" object
                                        // throws JSONException, which ends the whole loop through
                                        // the outer catch, so the id 18 callback is skipped as
                                        // well.
                                        mTaskListener.onTaskSucceeded(7,
                                                getBackDrop(jsonObject.getJSONObject("data").toString()));
                                    }
                                    else if (field.equalsIgnoreCase("seasons"))
                                    {
                                        // Seasons are reported under id 11 only when the element's
                                        // type contains "tv". The element must carry a "type" key,
                                        // or getString throws and the loop ends.
                                        if (jsonObject.getString("type").contains("tv"))
                                        {
                                            mTaskListener.onTaskSucceeded(11,
                                                    getSeasonParsing(jsonObject.toString()));
                                        }
                                    }
                                }
                                else if (JSONHelper.getString(jsonObject, "type").equalsIgnoreCase("tv/episode"))
                                {
                                    // A field-less element of type "tv/episode" is the next-air
                                    // episode item that getDetailRequestParams adds for running
                                    // series. It is parsed with the plain Gson and reported under
                                    // id 72.
                                    MoreSeasonDetails tileDetails = mGson.fromJson(jsonObject.toString(),
                                            MoreSeasonDetails.class);
                                    mTaskListener.onTaskSucceeded(72, tileDetails);

                                    // In some cases no episode is available so can't request it.
                                    Episode episode = tileDetails.data.previous;
                                    // getLastEpisodeDetails fetches the previous episode
                                    // separately and reports it later under id 73.
                                    if(episode != null) getLastEpisodeDetails(episode.id);
                                }
                                else
                                {
                                    // Any other field-less element, which is normally the main
                                    // title record, becomes a TileDetails reported under id 17.
                                    mTaskListener.onTaskSucceeded(17,
                                            getTileDetails(jsonObject.toString()));
                                }

                            }

                            // Sent after every element has been handled, so the listener can treat
                            // id 18 as the end of the detail response. A JSONException skips it,
                            // and no failure callback is sent in that case.
                            mTaskListener.onTaskSucceeded(18, mCdpDetails);

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A network or server error on the batch comes back as one failure under
                        // id 18. None of the per-field ids fire in that case.
                        mTaskListener.onTaskFailed(18, error);
                    }
                });

        mRequestQueue.add(getCdpData);

        // Built and queued straight after the detail request, without waiting for its answer.
        JSONObject similarRequestParams = getSimilarMoviesRequestParams();
        if (similarRequestParams == null || similarRequestParams.length() == 0)
        {
            return;
        }

        String similarUrl = Urls.getFanAPISimilarMoviesUrl();

        JsonRequestHelper getSimilarData = new JsonRequestHelper(Request.Method.POST,
                similarUrl,
                similarRequestParams,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        JSONObject results = null;
                        try
                        {
                            results = response.getJSONObject("results");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // If "results" is absent, results stays null. The listener then receives
                        // whatever parseSimilarMovies returns for null under id 67.
                        SimilarMovies similarMovies = parseSimilarMovies(results);
                        mTaskListener.onTaskSucceeded(67,
                                similarMovies);

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A failed similar-items request is reported under id 67, independent of
                        // how the detail batch fared.
                        mTaskListener.onTaskFailed(67,
                                error);
                    }
                });

        mRequestQueue.add(getSimilarData);
    }

    /**
     * Walks the seasons from last to first and returns the latest season that has a first air
     * date. For seasons S1 dated, S2 dated and S3 undated it returns S2. If no season has a date,
     * it falls back to the first element, which is why the caller must pass a non-empty list.
     */
    private MoreSeasonData getSeasonData(ArrayList<MoreSeasonData> data)
    {
        for (int i = data.size() - 1; i >= 0; i--)
        {
            MoreSeasonData season = data.get(i);
            if (season.firstAirDate != null) return season;

        }
        return data.get(0);
    }

    /**
     * Requests every episode of the chosen season in one multi-get. It then reports under id 73
     * the latest episode whose original air date is not in the future. A null or empty season list
     * sends no request.
     */
    public void getLastSeasonDetails(ArrayList<MoreSeasonData> data)
    {
        if (data != null && data.size() > 0)
        {
            MoreSeasonData moreSeasonData = getSeasonData(data);
            JSONArray requestItems = new JSONArray();
            JSONObject requestParams = new JSONObject();
            try
            {
                // moreSeasonData.episodes must be non-null. Each episode id becomes its own
                // "tv/episode" item in the batch.
                for (SeasonEpisodeList seasonEpisodeList : moreSeasonData.episodes)
                {
                    JSONObject object = new JSONObject();
                    object.put("type", "tv/episode");
                    object.put("id", seasonEpisodeList.id);
                    requestItems.put(object);
                }
                requestParams.put("items", requestItems);

                // The TypeToken keeps the generic list type, so GsonRequestHelper can deserialize
                // the response straight into MoreSeasonDetails objects.
                Type type = new TypeToken<ArrayList<MoreSeasonDetails>>()
                {
                }.getType();

                String contentDetailsUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";

                GsonRequestHelper getLastSeasonDetails = new GsonRequestHelper(
                        Request.Method.POST, contentDetailsUrl, type, requestParams,

                        new Response.Listener<ArrayList<MoreSeasonDetails>>()
                        {
                            @Override
                            public void onResponse(ArrayList<MoreSeasonDetails> response)
                            {
                                if (response != null)
                                {
                                    // After reversal the loop starts at what was the end of the
                                    // response. For a response listing episodes 1 to 10, where 9
                                    // and 10 air in the future, the first match is episode 8,
                                    // which is reported before the loop stops.
                                    Collections.reverse(response);
                                    for (int i = 0; i < response.size(); i++)
                                    {
                                        MoreSeasonDetails moreSeasonDetails = response.get(i);
                                        // Episodes with no air date are skipped. If every episode
                                        // is skipped or lies in the future, no callback is made at
                                        // all.
                                        if (moreSeasonDetails.data.originalAirDate != null)
                                        {
                                            // The air date is read with the pattern yyyy-MM-dd.
                                            // Only dates that DateHelper does not consider future
                                            // qualify.
                                            if (!DateHelper.isFuture("yyyy-MM-dd",
                                                    moreSeasonDetails.data.originalAirDate))
                                            {
                                                mTaskListener.onTaskSucceeded(73,
                                                        response.get(i));
                                                break;
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // A null response body is reported as a failure under id 73
                                    // with no error object.
                                    if (mTaskListener != null)
                                        mTaskListener.onTaskFailed(73,
                                                null);
                                }
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                if (mTaskListener != null)
                                    mTaskListener.onTaskFailed(73,
                                            error);
                            }
                        });

                mRequestQueue.add(getLastSeasonDetails);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches a single episode by id and reports the first returned record under id 73.
     * getLastSeasonDetails uses the same id, so the listener cannot tell which of the two produced
     * a given result.
     */
    public void getLastEpisodeDetails(int id)
    {
        JSONArray requestItems = new JSONArray();
        JSONObject requestParams = new JSONObject();
        JSONObject object = new JSONObject();
        try
        {
            object.put("type", "tv/episode");
            object.put("id", id);
            requestItems.put(object);
            requestParams.put("items", requestItems);
            Type type = new TypeToken<ArrayList<MoreSeasonDetails>>()
            {
            }.getType();

            String contentDetailsUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";

            GsonRequestHelper getLastEpisodeDetails = new GsonRequestHelper(
                    Request.Method.POST, contentDetailsUrl, type, requestParams,

                    new Response.Listener<ArrayList<MoreSeasonDetails>>()
                    {
                        @Override
                        public void onResponse(ArrayList<MoreSeasonDetails> response)
                        {
                            // An empty response list sends no callback, neither success nor
                            // failure.
                            if (mTaskListener != null && response.size() > 0)
                            {
                                mTaskListener.onTaskSucceeded(73,
                                        response.get(0));
                            }

                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            if (mTaskListener != null)
                                mTaskListener.onTaskFailed(73,
                                        error);
                        }
                    });

            mRequestQueue.add(getLastEpisodeDetails);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the next cast page, plus the same page number of crew, when the server's total is
     * larger than the number of entries held. For example, with total 150 and 20 held, page 2 is
     * requested with 20 per page.
     */
    public void getCastAndCrew(CDPDetails mCdpModel)
    {
        // A null or empty cast list sends nothing. The server total is read from the first entry,
        // because doCastParsing copies the same total onto every entry of a page.
        if (mCdpModel.cast != null)
        {
            int size = mCdpModel.cast.size();
            if (size == 0) return;
            if (mCdpModel.cast.get(0).total > size)
            {
                try
                {
                    // Incremented before the request is built, so the first call asks for page 2.
                    // Nothing in this class resets it, so each later call moves one page further.
                    mCastPage++;
                    JSONObject object = new JSONObject();
                    JSONArray requestItems = new JSONArray();
                    // mTileData must be set, and only the TileDetails constructor sets it.
                    object.put("type", mTileData.type);
                    object.put("id", mTileData.id);
                    object.put("field", "Cast".toLowerCase());
                    object.put("page", mCastPage);
                    // Matches the per_page of the first cast request, so page numbers stay in line
                    // with the entries already held.
                    object.put("per_page", 20);
                    requestItems.put(object);

                    // mCdpModel.crew must be non-null here. Crew is requested only while its total
                    // exceeds the number held. It uses 100 per page but takes the cast page
                    // number, so the crew page advances together with cast.
                    if (mCdpModel.crew.size() > 0)
                    {
                        if (mCdpModel.crew.get(0).total > mCdpModel.crew.size())
                        {
                            JSONObject crewPageItem = new JSONObject();
                            crewPageItem.put("type", mTileData.type);
                            crewPageItem.put("id", mTileData.id);
                            crewPageItem.put("field", "Crew".toLowerCase());
                            crewPageItem.put("page", mCastPage);
                            crewPageItem.put("per_page", 100);
                            requestItems.put(crewPageItem);
                        }
                    }
                    JSONObject requestParams = new JSONObject();
                    requestParams.put("items", requestItems);
                    // Both the cast and crew items go into one multi-get, whose results come back
                    // under ids 68 and 69.
                    getCastAadCrewData(requestParams);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Builds one multi-get for the items from currentItemPosition up to the index returned by
     * TextUtils.getPaginationCount. Null items and items with null ids are skipped. Each returned
     * "data" object is parsed as movie or series metadata according to the type argument, and the
     * list is reported under id 10.
     */
    public void getSimilarContentData(final int type,
                                      int currentItemPosition,
                                      ArrayList<FanTVItem> totalContentIds)
    {
        int currentPageCount = TextUtils.getPaginationCount(currentItemPosition,
                totalContentIds.size());
        JSONObject requestJsonObject = new JSONObject();
        JSONArray requestItems = new JSONArray();
        try
        {
            for (int index = currentItemPosition; index < currentPageCount; index++)
            {
                FanTVItem fanTVItem = totalContentIds.get(index);
                if (fanTVItem != null)
                {
                    if (fanTVItem.id != null)
                    {
                        JSONObject item = JSONUtil.getUserIdObject(fanTVItem.id);
                        JSONObject idObject = new JSONObject();
                        // Each request item is an object keyed by the item's own type. It holds
                        // the id object that JSONUtil.getUserIdObject builds from the item's id.
                        idObject.put(fanTVItem.type, item);
                        requestItems.put(idObject);
                    }
                }
            }

            requestJsonObject.put("items", requestItems);
            // If every item in the range was skipped, no request is sent and no callback fires.
            if (requestItems.length() > 0)
            {
                String contentDetailUrl = Urls.getMultigetUrl();

                JsonArrayRequestHelper similarMovieContentDetails = new JsonArrayRequestHelper(Request.Method.POST,
                        contentDetailUrl,
                        requestJsonObject,
                        new Response.Listener<JSONArray>()
                        {
                            @Override
                            public void onResponse(JSONArray response)
                            {
                                // An empty response array sends no callback.
                                if (response.length() > 0)
                                {
                                    ArrayList<Object> metadataList = new ArrayList<Object>();
                                    for (int index = 0; index < response.length(); index++)
                                    {
                                        try
                                        {
                                            JSONObject data = response.getJSONObject(index).getJSONObject("data");
                                            Object o = null;
                                            // 1 is a movie, 2 a series
                                            switch (type)
                                            {
                                                case 1:
                                                    Type type = new TypeToken<MovieMetadata>()
                                                    {
                                                    }.getType();
                                                    o = new Gson().fromJson(String.valueOf(data), type);
                                                    break;

                                                case 2:
                                                    Type type1 = new TypeToken<SeriesMetadata>()
                                                    {
                                                    }.getType();
                                                    o = new Gson().fromJson(String.valueOf(data), type1);
                                                    break;

                                            }

                                            // A type other than 1 or 2 leaves o null, and the null
                                            // is still added. Elements whose "data" object is
                                            // missing are dropped by the catch below, so the list
                                            // can be shorter than the response.
                                            metadataList.add(o);

                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    mTaskListener.onTaskSucceeded(10,
                                            metadataList);
                                }
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                mTaskListener.onTaskFailed(10, error);
                            }
                        });
                mRequestQueue.add(similarMovieContentDetails);
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Parses with the Gson instance provided by TileDataGsonUtil rather than the plain mGson.
     */
    private TileDetails getTileDetails(String object)
    {
        Type type = new TypeToken<TileDetails>()
        {
        }.getType();
        TileDetails tileDetails =
                TileDataGsonUtil.getInstance().getTileDataGson().fromJson(object.toString(), type);
        return tileDetails;
    }

    /**
     * Parses the whole seasons element, including its field and type keys, into MoreSeason with
     * the plain Gson.
     */
    private MoreSeason getSeasonParsing(String object)
    {
        Type type = new TypeToken<MoreSeason>()
        {
        }.getType();
        MoreSeason moreSeason = mGson.fromJson(object.toString(), type);
        return moreSeason;
    }

    /**
     * Queues up to two GET requests. Film types first get a trailer-clips request reported under
     * id 16. Every type then gets the general clips request reported under id 15. The two answer
     * independently.
     */
    public void getClipDetails(String contentType, int contentId)
    {
        Type type = new TypeToken<ArrayList<Clips>>()
        {
        }.getType();

        // For Movies request for trailer clips.
        if (contentType.contains("film"))
        {
            // Reassigning contentType here also changes the value used in the general clips URL
            // below, so both film requests use "films". Other types pass through unchanged.
            contentType = "films";
            String trailerClipsUrl = ResourceUtils.getBaseUrl() + Urls.TRAILER_CLIPS;
            // String.format fills the trailer URL template with the content type and the id, in
            // that order.
            GsonRequestHelper trailerRequest = new GsonRequestHelper<ArrayList<Clips>>(
                    String.format(trailerClipsUrl, contentType, contentId),
                    type,
                    new Response.Listener<ArrayList<Clips>>()
                    {
                        @Override
                        public void onResponse(ArrayList<Clips> response)
                        {
                            if (mTaskListener != null) mTaskListener.onTaskSucceeded(16,
                                    response);
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            if (mTaskListener != null)
                                mTaskListener.onTaskFailed(16,
                                        error);
                        }
                    });

            mRequestQueue.add(trailerRequest);
        }

        // All clips, films included.
        GsonRequestHelper getClipDetails = new GsonRequestHelper<ArrayList<Clips>>(
                String.format(ResourceUtils.getBaseUrl() + Urls.VIDEO_CLIPS,
                        contentType,
                        contentId),
                type,
                new Response.Listener<ArrayList<Clips>>()
                {
                    @Override
                    public void onResponse(ArrayList<Clips> response)
                    {
                        if (mTaskListener != null) mTaskListener.onTaskSucceeded(15,
                                response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (mTaskListener != null)
                            mTaskListener.onTaskFailed(15,
                                    error);
                    }
                });
        mRequestQueue.add(getClipDetails);
    }

    /**
     * Parses only the "data" object of the images element into BackDropImages.
     */
    private BackDropImages getBackDrop(String jsonObject)
    {
        Type type = new TypeToken<BackDropImages>()
        {
        }.getType();
        BackDropImages backdrop = mGson.fromJson(jsonObject, type);
        return backdrop;
    }

    /**
     * Turns a crew element into CastCrew rows. Each row copies the element's field, id, type and
     * total, and its role is the credit_as string followed by the entry's roles. When isFirstTime
     * is true, the loop stops once index minValue has been handled. With 30 entries minValue is
     * 20, so indices 0 to 20 are examined. With 5 entries minValue is 5 and the check never fires
     * before the end.
     */
    private ArrayList<CastCrew> doCrewParsing(String object, boolean isFirstTime)
    {
        CastAndCrew cast = mGson.fromJson(object.toString(), CastAndCrew.class);
        ArrayList<CastCrew> data = new ArrayList<>();
        String imageBasePath = Urls.resolveImageUrl(ImageType.PROFILE, "", "profile");
        if (cast.castAndCrew != null)
        {
            int minValue = Math.min(cast.castAndCrew.size(), 20);

            for (int i = 0; i < cast.castAndCrew.size(); i++)
            {
                CastCrew castCrew = new CastCrew();
                castCrew.field = cast.field;
                // cast.id is a string in the payload, so Integer.parseInt throws
                // NumberFormatException for a non-numeric id. Among the callers, only
                // getEpisodeData catches Exception around this call.
                castCrew.id = Integer.parseInt(cast.id);
                castCrew.type = cast.type;
                castCrew.total = cast.total;
                Person person = cast.castAndCrew.get(i).person;

                if (person != null)
                {
                    castCrew.personId = person.id;
                    castCrew.personName = person.name;
                    // Only the first profile image is used. imageName keeps the bare name, and
                    // imagePath adds the profile base path resolved above.
                    if (person.images != null && person.images.profiles != null && person.images.profiles.size() > 0)
                    {
                        castCrew.imageName = person.images.profiles.get(0);
                        castCrew.imagePath = imageBasePath + person.images.profiles.get(0);
                    }

                }

                if (cast.castAndCrew.get(i).roles != null && cast.castAndCrew.get(i).roles.size() > 0)
                {
                    // Roles ["Director", "Writer"] become the credit_as string followed by
                    // "Director, Writer".
                    castCrew.role = ResourceUtils.getString(R.string.credit_as) + android.text.TextUtils.join(
                            ", ", cast.castAndCrew.get(i).roles);
                }
                else
                {
                    castCrew.role = "";
                }

                // A row is built for every entry but kept only when its person name is non-null
                // and non-empty, so entries without a person are dropped.
                if (castCrew.personName != null &&
                        !castCrew.personName.isEmpty() &&
                        castCrew.personName.length() > 0)
                {
                    data.add(castCrew);
                }

                if (minValue == i && isFirstTime) return data;
            }
        }
        return data;
    }

    /**
     * Parses the crew element again and reports under id 12 the name of the first entry whose
     * roles include "Director". List.contains is case-sensitive, so only that exact spelling
     * matches. If no entry matches, nothing is reported.
     */
    private void getDirectorName(String object)
    {
        CastAndCrew cast = mGson.fromJson(object.toString(), CastAndCrew.class);
        if (cast.castAndCrew != null)
        {
            for (int i = 0; i < cast.castAndCrew.size(); i++)
            {
                if (cast.castAndCrew.get(i) != null &&
                        cast.castAndCrew.get(i).person != null &&
                        cast.castAndCrew.get(i).roles != null &&
                        cast.castAndCrew.get(i).roles.size() > 0 &&
                        cast.castAndCrew.get(i).roles.contains("Director") &&
                        mTaskListener != null)
                {
                    // Director entries with no person are skipped by the check above.
                    mTaskListener.onTaskSucceeded(12,
                            cast.castAndCrew.get(i).person.name);
                    return;
                }
            }
        }
    }

    // To do cast parsing.
    private ArrayList<CastCrew> doCastParsing(String object)
    {
        // Works like doCrewParsing, with three differences: it has no entry cap, it resolves the
        // image base path with "bio", and it builds the credit text from character names instead
        // of roles.
        CastAndCrew cast = mGson.fromJson(object.toString(), CastAndCrew.class);
        ArrayList<CastCrew> data = new ArrayList<>();
        String imageBasePath = Urls.resolveImageUrl(ImageType.PROFILE, "", "bio");
        if (cast.castAndCrew != null)
        {
            for (int i = 0; i < cast.castAndCrew.size(); i++)
            {
                CastCrew castCrew = new CastCrew();
                castCrew.field = cast.field;
                castCrew.id = Integer.parseInt(cast.id);
                castCrew.type = cast.type;
                castCrew.total = cast.total;
                Person person = cast.castAndCrew.get(i).person;

                if (person != null)
                {
                    if (person.images != null && person.images.profiles != null && person.images.profiles.size() > 0)
                    {
                        castCrew.imagePath = imageBasePath + person.images.profiles.get(0);
                        castCrew.imageName = person.images.profiles.get(0);
                    }
                    castCrew.personId = person.id;
                    castCrew.personName = person.name;
                }

                if (cast.castAndCrew.get(i).character_names != null &&
                        cast.castAndCrew.get(i).character_names.size() > 0)
                {
                    // Blank names are removed in place first, so ["", "Narrator"] yields the
                    // credit_as string followed by "Narrator". If the list held only blanks, role
                    // stays unset here.
                    cast.castAndCrew.get(i).character_names.removeAll(Arrays.asList(""));
                    if (cast.castAndCrew.get(i).character_names.size() > 0)
                    {
                        castCrew.role = ResourceUtils.getString(R.string.credit_as) + android.text.TextUtils.join(
                                ", ",
                                cast.castAndCrew.get(i).character_names);
                    }
                }
                else
                {
                    // A null or empty character list gives an empty role string.
                    castCrew.role = "";
                }

                if (castCrew.personName != null &&
                        !castCrew.personName.isEmpty() &&
                        castCrew.personName.length() > 0)
                {
                    data.add(castCrew);
                }

            }
        }
        return data;
    }

    /**
     * Deserializes the ratings "data" array into Reviews, and ReviewHelper reduces the list to one
     * ReviewObject. Every caller wraps this call in a catch that reports a failure under id 6.
     */
    private ReviewObject getReview(String object)
    {
        Type type = new TypeToken<ArrayList<Reviews>>()
        {
        }.getType();

        ArrayList<Reviews> reviewData = mGson.fromJson(object.toString(), type);
        ReviewObject reviewObject = ReviewHelper.getReviewDetails(reviewData);
        return reviewObject;
    }

    /**
     * Builds the batch for one title: the record itself, the first cast page, crew, external
     * ratings, images, then for tv types the seasons and possibly the next episode, and finally
     * program links, soundtracks and related apps. getCDPData has no branch for those last three
     * fields, so their elements pass through without any callback.
     */
    private JSONArray getDetailRequestParams()
    {
        JSONArray requestItems = new JSONArray();
        // The rewrite to "film" persists on mTileData. Later calls, including
        // getSimilarMoviesRequestParams, therefore see "film".
        if (mTileData.type.contains("movie")) {
        	mTileData.type = "film";
        }
        try
        {
            JSONObject detailsItem = new JSONObject();
            detailsItem.put("type", mTileData.type);
            detailsItem.put("id", mTileData.id);
            requestItems.put(detailsItem);

            JSONObject castItem = new JSONObject();
            castItem.put("type", mTileData.type);
            castItem.put("id", mTileData.id);
            // Only 20 cast entries per page are fetched at first. getCastAndCrew pages through the
            // rest 20 at a time.
            castItem.put("per_page", 20);
            castItem.put("page", 1);
            castItem.put("field", "Cast".toLowerCase());
            requestItems.put(castItem);

            JSONObject crewItem = new JSONObject();
            crewItem.put("type", mTileData.type);
            crewItem.put("id", mTileData.id);
            crewItem.put("field", "Crew".toLowerCase());
            crewItem.put("page", 1);
            // Crew asks for up to 500 entries at once, while cast pages by 20. doCrewParsing still
            // limits what is reported on this first load.
            crewItem.put("per_page", 500);
            requestItems.put(crewItem);

            JSONObject ratingsItem = new JSONObject();
            ratingsItem.put("type", mTileData.type);
            ratingsItem.put("id", mTileData.id);
            ratingsItem.put("field", "external_ratings");
            requestItems.put(ratingsItem);

            JSONObject imagesItem = new JSONObject();
            imagesItem.put("type", mTileData.type);
            imagesItem.put("id", mTileData.id);
            imagesItem.put("field", "images");
            requestItems.put(imagesItem);

            // Series are detected by the substring "tv", so any type that contains it gets the
            // seasons item, with up to 100 seasons.
            if (mTileData.type.contains("tv")) {
                JSONObject seasonsItem = new JSONObject();
                seasonsItem.put("type", mTileData.type);
                seasonsItem.put("id", mTileData.id);
                seasonsItem.put("per_page", 100);
                seasonsItem.put("field", "seasons");
                requestItems.put(seasonsItem);

                // The next-air episode is requested only when the series has an airing status that
                // does not contain "ended" and a next episode is known. mTileData.tileData must be
                // non-null for tv types.
                if(mTileData.tileData.airingStatus != null &&
                        !mTileData.tileData.airingStatus.contains("ended")) {
                    Episode nextEpisode = mTileData.tileData.nextAirEpisode;
                    if (nextEpisode != null)
                    {
                        JSONObject nextEpisodeItem = new JSONObject();
                        nextEpisodeItem.put("type", "tv/episode");
                        nextEpisodeItem.put("id", nextEpisode.id);
                        requestItems.put(nextEpisodeItem);
                    }

                }

            }
         
            JSONObject programLinksItem = new JSONObject();
            programLinksItem.put("type", mTileData.type);
            programLinksItem.put("id", mTileData.id);
            programLinksItem.put("field", "program_links");
            requestItems.put(programLinksItem);
            
            JSONObject soundtracksItem = new JSONObject();
            soundtracksItem.put("type", mTileData.type);
            soundtracksItem.put("id", mTileData.id);
            soundtracksItem.put("field", "soundtracks");
            requestItems.put(soundtracksItem);
            
            JSONObject relatedAppsItem = new JSONObject();
            relatedAppsItem.put("type", mTileData.type);
            relatedAppsItem.put("id", mTileData.id);
            relatedAppsItem.put("field", "related_apps");
            requestItems.put(relatedAppsItem);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return requestItems;
    }

    /**
     * Turns both film and movie types into "films" before building the listing URL.
     * makeOnTVListingCall also checks for that exact value to decide whether to keep film entries.
     */
    public void getOnTVListing(String contentType, int contentId)
    {
        if (contentType.contains("film") || contentType.contains("movie"))
        {
            contentType = "films";
        }
        makeOnTVListingCall(contentType, contentId);
    }

    /**
     * Fetches the on-TV schedule for a title and builds one OnTvList of display-ready entries.
     * Each entry gets a formatted start time, station, air date and, for episodes, season and
     * episode numbers. The list is reported under id 19.
     */
    private void makeOnTVListingCall(String contentType, final int contentId)
    {
        Type type = new TypeToken<OnTv>()
        {
        }.getType();
        GsonRequestHelper onTvListing = new GsonRequestHelper<OnTv>(
                Request.Method.GET,
                Urls.resolveOnTvUrl(contentType, String.valueOf(contentId)),
                type,
                null,

                new Response.Listener<OnTv>()
                {
                    @Override
                    public void onResponse(OnTv response)
                    {
                        // Times are shown in the user's saved time zone, or America/New_York when
                        // none is stored. Both calendars and both formatters use that zone.
                        String timeZone = SharedPrefUtils.getString("user_current_time_zone",
                                "America/New_York");

                        ArrayList<String> episodeIdList = new ArrayList<>();

                        OnTvList uniqueEpisodeList = new OnTvList();
                        uniqueEpisodeList.eventList = new ArrayList<>();

                        Calendar calendarEvent = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
                        Calendar calendarUser = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
                        SimpleDateFormat todayFormat = new SimpleDateFormat("hh:mm a",
                                DeviceUtils.getCurrentLocale());
                        todayFormat.setTimeZone(TimeZone.getTimeZone(timeZone));

                        SimpleDateFormat laterDateFormat = new SimpleDateFormat("MMM dd, hh:mm a",
                                DeviceUtils.getCurrentLocale());
                        laterDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));

                        ArrayList<OnTvData> onTvDataList = response.onTvData;
                        // Only the first event of each OnTvData is used. Entries with no events
                        // are skipped, and onTvEvents must be non-null.
                        for (int i = 0; i < onTvDataList.size(); i++)
                        {
                            OnTvData onTvData = onTvDataList.get(i);
                            if (onTvData.onTvEvents.size() > 0)
                            {
                                OnTvListItem listItem = new OnTvListItem();
                                OnTvEvents onTvEvent = onTvData.onTvEvents.get(0);
                                listItem.startTime = onTvEvent.eventStartTime;
                                listItem.endTime = onTvEvent.eventEndTime;
                                listItem.qualifiers = onTvEvent.qualifiers;

                                // Event start times are in seconds, so they are multiplied by
                                // 1000L to get milliseconds, and the long literal makes the
                                // product a long.
                                calendarEvent.setTimeInMillis(listItem.startTime * 1000L);
                                // Events falling today show the today_text string, a comma, and
                                // the time in the "hh:mm a" pattern. All other events use the "MMM
                                // dd, hh:mm a" pattern.
                                if (DateUtils.isToday(calendarEvent.getTimeInMillis()))
                                {
                                    listItem.displayTime = ResourceUtils.getString(R.string.today_text) + ", " +
                                            todayFormat.format(calendarEvent.getTime());

                                }
                                else
                                {
                                    listItem.displayTime = laterDateFormat.format(calendarEvent.getTime());
                                }

                                OnTvProgram onTvProgram = onTvEvent.program;
                                // The tmsId is the key for removing duplicates. A repeated id
                                // keeps only its first entry.
                                listItem.id = onTvEvent.tmsId;

                                if (onTvProgram != null)
                                {
                                    listItem.title = onTvProgram.title;
                                }
                                if (!episodeIdList.contains(listItem.id))
                                {
                                    listItem.onTvStation = onTvEvent.station;
                                    // A missing program or a null air date becomes the text "null".
                                    listItem.originalAirDate = (onTvProgram != null ? onTvProgram.originalAirDate : null) + "";
                                    // For episodes, an entry is listed only when its program
                                    // carries an fh link. The season and episode numbers are
                                    // stored as strings.
                                    if(onTvEvent.program != null && onTvProgram.onEpisodeInfo != null && onTvProgram.onEpisodeInfo.fhLink != null)
                                    {
                                        OnTvFhLink fhLink = onTvProgram.onEpisodeInfo.fhLink;
                                        listItem.episodeId = fhLink.fhId;
                                        listItem.episodeNumber = onTvProgram.onEpisodeInfo.episodeNumber + "";
                                        listItem.seasonNumber = onTvProgram.onEpisodeInfo.seasonNumber + "";

                                        // we should not show episodes with no fh id values in onTV
                                        if(listItem.episodeId != -1)
                                        {
                                            uniqueEpisodeList.eventList.add(listItem);
                                        }

                                    }
                                    // we should always show entries for films in onTV tab
                                    if(contentType.equalsIgnoreCase("films"))
                                    {
                                        uniqueEpisodeList.eventList.add(listItem);
                                    }

                                }
                                // The id is recorded after the check, so the first occurrence of
                                // each id is still processed.
                                episodeIdList.add(listItem.id);

                            }
                        }
                        // Sent once with the whole list, which may be empty.
                        mTaskListener.onTaskSucceeded(19, uniqueEpisodeList);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        mTaskListener.onTaskFailed(19, error);
                    }
                });

        mRequestQueue.add(onTvListing);
    }

    /**
     * POSTs an empty JSON body to the item URL built from the watch list id that MyListPageTask
     * provides. The item is added to WatchListData, id 20 is reported and a personalization event
     * is logged only after the server answers. A failed request leaves the local cache unchanged.
     */
    public void addToWatchList(final int id, final String type)
    {
        GsonRequestHelper addToWatchListReq = new GsonRequestHelper<MyListItem>(
                Request.Method.POST,
                Urls.addItemToListl(MyListPageTask.getWatchListId(), type, id),
                MyListItem.class,
                new JSONObject(),
                new Response.Listener<MyListItem>()
                {
                    @Override
                    public void onResponse(MyListItem response)
                    {
                        WatchListData.getInstance().addDataEntry(id, type);
                        mTaskListener.onTaskSucceeded(20, null);
                        PersonalizationEventManager.getInstance().addedToList(id, type, MyListPageTask.getWatchListId());
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        error.printStackTrace();
                        // Failure is reported under id 20 without the error object. The stack
                        // trace is printed instead.
                        mTaskListener.onTaskFailed(20, null);
                    }
                });
        mRequestQueue.add(addToWatchListReq);
    }

    /**
     * Uses the same URL builder as addToWatchList but sends DELETE. On success it removes the id
     * from WatchListData, reports id 21 and logs a personalization event.
     */
    public void removeFromWatchList(final int id, final String type)
    {
        GsonRequestHelper removeFromWatchListReq = new GsonRequestHelper<MyListItem>(
                Request.Method.DELETE,
                Urls.addItemToListl(MyListPageTask.getWatchListId(), type, id),
                MyListItem.class,
                new JSONObject(),
                new Response.Listener<MyListItem>()
                {
                    @Override
                    public void onResponse(MyListItem response)
                    {
                        WatchListData.getInstance().removeDataEntry(id);
                        mTaskListener.onTaskSucceeded(21, null);
                        PersonalizationEventManager.getInstance().removedFromList(id, type, MyListPageTask.getWatchListId());
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(
                            VolleyError error)
                    {
                        error.printStackTrace();
                        mTaskListener.onTaskFailed(21, null);
                    }
                });
        mRequestQueue.add(removeFromWatchListReq);
    }

    /**
     * Fetches the whole watch list and succeeds under the caller's taskId1 if any item's id equals
     * id. The match compares ids only, not types. A list without the id, including an empty one,
     * is reported as a failure with no error object.
     */
    public void searchInWatchList(final int id, final int taskId1)
    {
        Type type = new TypeToken<MyListItem>()
        {
        }.getType();

        GsonRequestHelper searchWatchListReq = new GsonRequestHelper(
                Urls.getSlugUrl(MyListPageTask.getWatchListId()),

                type,
                new Response.Listener<MyListItem>()
                {
                    @Override
                    public void onResponse(MyListItem response)
                    {
                        // response.items must be non-null for the loop to run.
                        ArrayList<ParameterizedListItem> items = response.items;
                        for (int i = 0; i < items.size(); i++)
                        {
                            if (items.get(i).id == id)
                            {
                                if (mTaskListener != null)
                                {
                                    mTaskListener.onTaskSucceeded(taskId1, response);
                                }
                                return;
                            }
                        }
                        mTaskListener.onTaskFailed(taskId1, null);

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(
                            VolleyError error)
                    {
                        if (mTaskListener != null) mTaskListener.onTaskFailed(taskId1, error);
                    }
                });
        mRequestQueue.add(searchWatchListReq);
    }

    /**
     * Fetches cast, crew, the episode record and external ids for one episode in a single batch.
     * The parsed parts fill one EpisodeDetails, which is reported under id 36.
     */
    public void getEpisodeData(int id)
    {
        JSONArray requestItems = getEpisodeRequestParams(id);
        if (requestItems.length() == 0)
        {
            return;
        }
        JSONObject requestParams = new JSONObject();
        try
        {
            requestParams.put("items", requestItems);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        String contentDetailUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";

        JsonArrayRequestHelper episodeContentDetails = new JsonArrayRequestHelper(Request.Method.POST,
                contentDetailUrl,
                requestParams,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                        try
                        {
                            mEpisodeDetails = new EpisodeDetails();
                            JSONArray mainArray = new JSONArray(response.toString());
                            for (int i = 0; i < mainArray.length(); i++)
                            {
                                JSONObject jsonObject = mainArray.getJSONObject(i);
                                String type = "";
                                // Elements without a field are treated as the episode record
                                // itself. The external_ids element has a field that matches no
                                // branch, so it is ignored.
                                if (jsonObject.has("field"))
                                {
                                    type = JSONHelper.getString(jsonObject, "field");
                                }
                                else
                                {
                                    type = "tv/episode";
                                }
                                if (type.equalsIgnoreCase("Cast"))
                                {
                                    // Cast and crew parse errors are caught per element, which
                                    // leaves that list null while the other parts are still
                                    // filled.
                                    try
                                    {
                                        mEpisodeDetails.mCast = doCastParsing(jsonObject.toString());
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                else if (type.equalsIgnoreCase("Crew"))
                                {
                                    try
                                    {
                                        // false turns off doCrewParsing's first-load cap, so every
                                        // crew entry on the page is kept.
                                        mEpisodeDetails.mCrew = doCrewParsing(jsonObject.toString(), false);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                else if (type.equalsIgnoreCase("tv/episode"))
                                {

                                    mEpisodeDetails.mTileDetails = getSeasonDetails(jsonObject.toString());
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // Sent after the catch, so a JSON error still delivers whatever was filled
                        // before it.
                        mTaskListener.onTaskSucceeded(36, mEpisodeDetails);

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        mTaskListener.onTaskFailed(36, error);
                    }
                });

        mRequestQueue.add(episodeContentDetails);
    }

    /**
     * Parses the episode record with the TileDataGsonUtil Gson, the same way getTileDetails parses
     * a title record.
     */
    private TileDetails getSeasonDetails(String object)
    {
        Type type = new TypeToken<TileDetails>()
        {
        }.getType();

        TileDetails tileDetails =
                TileDataGsonUtil.getInstance().getTileDataGson().fromJson(object.toString(), type);
        return tileDetails;
    }

    /**
     * All four items use the type "tv/episode" and the given id. Cast and crew ask for page 1 with
     * 20 per page. The episode item has no field, which is how getEpisodeData recognizes it.
     */
    private JSONArray getEpisodeRequestParams(int id)
    {
        JSONArray requestItems = new JSONArray();
        String mType = "tv/episode";
        try
        {
            JSONObject castItem = new JSONObject();
            castItem.put("page", 1);
            castItem.put("type", mType);
            castItem.put("id", id);
            castItem.put("per_page", 20);
            castItem.put("field", "Cast".toLowerCase());
            requestItems.put(castItem);

            JSONObject crewItem = new JSONObject();
            crewItem.put("type", mType);
            crewItem.put("page", 1);

            crewItem.put("id", id);
            crewItem.put("per_page", 20);
            crewItem.put("field", "Crew".toLowerCase());
            requestItems.put(crewItem);

            JSONObject episodeItem = new JSONObject();
            episodeItem.put("page", 1);
            episodeItem.put("type", mType);
            episodeItem.put("id", id);
            requestItems.put(episodeItem);

            JSONObject externalIdsItem = new JSONObject();
            externalIdsItem.put("type", mType);
            externalIdsItem.put("page", 1);
            externalIdsItem.put("id", id);
            externalIdsItem.put("field", "external_ids");
            requestItems.put(externalIdsItem);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return requestItems;
    }

    /**
     * Sends a prepared multi-get, such as the one getCastAndCrew builds. Cast pages are reported
     * under id 68 and crew pages under id 69, both without the first-load crew cap. Request errors
     * are reported under id 18.
     */
    public void getCastAadCrewData(JSONObject requestParams)
    {
        String contentDetailUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";

        JsonArrayRequestHelper getCastAndCrewDetails = new JsonArrayRequestHelper(Request.Method.POST,
                contentDetailUrl,
                requestParams,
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
                                String type = JSONHelper.getString(jsonObject, "field");
                                if (type.equalsIgnoreCase("Cast"))
                                {
                                    mTaskListener.onTaskSucceeded(68,
                                            doCastParsing(jsonObject.toString()));
                                }
                                else if (type.equalsIgnoreCase("Crew"))
                                {
                                    mTaskListener.onTaskSucceeded(69,
                                            doCrewParsing(jsonObject.toString(), false));
                                }

                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        mTaskListener.onTaskFailed(18, error);
                    }
                });

        mRequestQueue.add(getCastAndCrewDetails);
    }

    /**
     * Requests only the external ratings of a series and reports them under id 6, the same id
     * getCDPData uses for ratings. The error listener below is empty, so a network failure
     * produces no callback.
     */
    public void getReviewDataOfSeries(int seriesID)
    {
        JSONObject requestJsonObject = new JSONObject();
        try
        {

            JSONObject jsonObject = new JSONObject();
            JSONArray requestItems = new JSONArray();

            jsonObject.put("type", "tv/series");
            jsonObject.put("id", seriesID);
            jsonObject.put("field", "external_ratings");
            requestItems.put(jsonObject);

            requestJsonObject.put("items", requestItems);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        String contentDetailsUrl =  ResourceUtils.getBaseUrl() + "/content/multi/get";

        JsonArrayRequestHelper reviewDataForSeries = new JsonArrayRequestHelper(Request.Method.POST,
                contentDetailsUrl,
                requestJsonObject,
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
                                if (jsonObject.has("field"))
                                {
                                    String field = JSONHelper.getString(jsonObject, "field");

                                    if (field != null && field.equalsIgnoreCase("external_ratings"))
                                    {
                                        try
                                        {
                                            mTaskListener.onTaskSucceeded(6,
                                                    getReview(jsonObject.getJSONArray("data").toString()));
                                        }
                                        catch (Exception e)
                                        {
                                            mTaskListener.onTaskFailed(6,
                                                    null);
                                        }
                                    }
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {

                    }
                });

        // Adds the request to the queue from VolleyHelper.getInstance().getRequestQueue(), the
        // same source the constructors use for mRequestQueue.
        VolleyHelper.getInstance().getRequestQueue().add(reviewDataForSeries);
    }

    /**
     * Requests up to 100 seasons of a series and reports the parsed MoreSeason under id 11. A
     * parse error, a malformed response and a network error are each reported as a failure under
     * id 11 with no error object.
     */
    public void getSeasonDetails(int seriesId)
    {
        JSONObject requestJsonObject = new JSONObject();
        try
        {

            JSONObject jsonObject = new JSONObject();
            JSONArray requestItems = new JSONArray();

            jsonObject.put("type", "tv/series");
            jsonObject.put("field", "seasons");
            jsonObject.put("per_page", 100);
            jsonObject.put("id", seriesId);
            requestItems.put(jsonObject);

            requestJsonObject.put("items", requestItems);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        String contentDetailsUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";

        JsonArrayRequestHelper seasonData = new JsonArrayRequestHelper(Request.Method.POST,
                contentDetailsUrl,
                requestJsonObject,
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
                                if (jsonObject.has("field"))
                                {
                                    String field = JSONHelper.getString(jsonObject, "field");
                                    if (field != null && field.equalsIgnoreCase("seasons"))
                                    {
                                        try
                                        {
                                            mTaskListener.onTaskSucceeded(11,
                                                    getSeasonParsing(jsonObject.toString()));
                                        }
                                        catch (Exception e)
                                        {
                                            mTaskListener.onTaskFailed(11,
                                                    null);
                                        }
                                    }
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            mTaskListener.onTaskFailed(11,
                                    null);
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        mTaskListener.onTaskFailed(11,
                                null);
                    }
                });

        VolleyHelper.getInstance().getRequestQueue().add(seasonData);
    }

    /**
     * Fetches the record and external ratings for the program linked from mOntvEvents. The record
     * is reported under id 17, the ratings under id 6, and id 3 once the response has been walked.
     * Requires the OnTvEvents constructor and a program with an fh link.
     */
    public void getProgramInfoData()
    {
        JSONArray requestItems = new JSONArray();

        int id = mOntvEvents.program.fhLink.fhId;
        String contentType = mOntvEvents.program.fhLink.fhType;
        // Movie types become "film" before they go into the request items.
        if (contentType.contains("movie"))
        {
            contentType = "film";
        }

        // A link id of -1 sends no request and no callback.
        if(id == -1)
        {
            return;
        }

        try
        {

            JSONObject object = new JSONObject();
            object.put("type", contentType);
            object.put("id", id);
            requestItems.put(object);

            JSONObject ratingsItem = new JSONObject();
            ratingsItem.put("type", contentType);
            ratingsItem.put("id", id);
            ratingsItem.put("field", "external_ratings");
            requestItems.put(ratingsItem);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The list is empty only if building the first item threw.
        if(requestItems.length() == 0) {
            return;
        }
        JSONObject requestParams = new JSONObject();
        try
        {
            requestParams.put("items", requestItems);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        String contentDetailUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";

        JsonArrayRequestHelper getInfoData = new JsonArrayRequestHelper(Request.Method.POST,
                contentDetailUrl,
                requestParams,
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
                                if (jsonObject.has("field"))
                                {
                                    String field = JSONHelper.getString(jsonObject, "field");
                                    if (field.equalsIgnoreCase("external_ratings"))
                                    {
                                        try
                                        {
                                            mTaskListener.onTaskSucceeded(6,
                                                    getReview(jsonObject.getJSONArray("data").toString()));
                                        }
                                        catch (Exception e)
                                        {
                                            mTaskListener.onTaskFailed(6,
                                                    null);
                                        }
                                    }
                                }
                                else
                                {
                                    // Any element without a field, here only the record item,
                                    // becomes a TileDetails under id 17.
                                    mTaskListener.onTaskSucceeded(17,
                                            getTileDetails(jsonObject.toString()));
                                }

                            }

                            mTaskListener.onTaskSucceeded(3, null);

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A network error is reported under id 3, the same id that marks a
                        // completed response.
                        mTaskListener.onTaskFailed(3,
                                error);
                    }
                });

        mRequestQueue.add(getInfoData);
    }

    /**
     * Describes the title as a movies or series id object, then lists the profile ids: the
     * analytics user id first when signed in, and the device id in every case. The request asks
     * for up to 100 personalized results.
     */
    private JSONObject getSimilarMoviesRequestParams()
    {
        IdObject deviceId = null;
        IdObject userId = null;
        IdObject contentId = null;
        // Types without "tv", including the rewritten "film", count as movies.
        if (!mTileData.type.contains("tv"))
        {
            contentId = new IdObject("fantv", "movies", String.valueOf(mTileData.id));
        }
        else
        {
            contentId = new IdObject("fantv", "series", String.valueOf(mTileData.id));
        }

        if (AuthenticationTask.isSignIn(null))
        {
            userId = new IdObject("fantv", "user", DeviceUtils.getInstance().getAnalyticsId());
            deviceId = new IdObject("fantv", "device", DeviceUtils.getInstance().getUniquePsuedoID());
        }
        else
        {
            deviceId = new IdObject("fantv", "device", DeviceUtils.getInstance().getUniquePsuedoID());
        }

        JSONArray profile_ids = new JSONArray();
        if(userId != null)
        {
            profile_ids.put(JSONUtil.getUserIdObject(userId));
        }
        if(deviceId != null)
        {
            profile_ids.put(JSONUtil.getUserIdObject(deviceId));
        }

        JSONObject requestJsonObject = new JSONObject();
        try
        {
            requestJsonObject.put("personalized", true);
            requestJsonObject.put("item", JSONUtil.getUserIdObject(contentId));
            requestJsonObject.put("profile_ids", profile_ids);
            requestJsonObject.put("limit", 100);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return requestJsonObject;
    }

    /**
     * String.valueOf turns a null results object into the text "null", which Gson reads as null,
     * so a missing results block yields a null SimilarMovies.
     */
    private SimilarMovies parseSimilarMovies(JSONObject results)
    {
        Type type = new TypeToken<SimilarMovies>()
        {
        }.getType();
        return mGson.fromJson(String.valueOf(results), type);
    }
}
