/*
 * Turns an incoming deep-link URI into a launch of HomeActivity with extras naming the screen to
 * open. openDeepLink parses the path into a content type, a numeric id and, for longer paths,
 * season and episode numbers. Movie and show links call openContentDetailPage, which posts a
 * multi-get request and forwards the first returned tile. Episode links call openSeasonDetails,
 * which fetches the series tile and its seasons together and resolves the episode id through
 * getEpisodeId. Every launch clears the task and finishes the current activity, and any parse
 * failure falls back to a plain home launch.
 */
package tv.fan.mobile.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.HomeActivity;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.episode.MoreSeason;
import tv.fan.mobile.models.episode.MoreSeasonData;
import tv.fan.mobile.models.episode.SeasonEpisodeList;
import tv.fan.mobile.utils.JsonArrayRequestHelper;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.TileDataGsonRequestHelper;
import tv.fan.mobile.utils.TileDataGsonUtil;

public class DeepLinkHelper {
    /**
     * Must be an Activity: every navigation path casts it to Activity to finish it after starting
     * HomeActivity.
     */
    private Context mContext;

    public DeepLinkHelper(Context context) {
        this.mContext = context;
    }

    public void openDeepLink(Uri data) {
        try {
            // Example: path "/x/123-name" splits into ["", "x", "123-name"]; the leading slash
            // makes index 0 empty, so the type is at 1 and the id at 2.
            String[] dataPath = data.getPath().split("/");
            String contentType = null;
            int contentId = 0;

            // Only the part of segment 2 before the first dash is parsed, so "123-name" gives 123;
            // a non-numeric id throws and is handled by the catch below.
            if (dataPath.length >= 3) {
                contentType = dataPath[1];
                String[] contentIds = dataPath[2].split("-");
                if (contentIds.length > 0) {
                    contentId = Integer.parseInt(contentIds[0]);
                }
            }

            // Paths of at most three segments name a single title or person; a missing type or an
            // id of 0 opens the home screen.
            if (dataPath.length <= 3) {
                if (contentType == null || contentId == 0) {
                    startFanTvHomeActivity();
                } else if (contentType.contains(ResourceUtils.getString(R.string.deeplink_movies_check))) {
                    openContentDetailPage(contentId, contentType);
                } else if (contentType.contains(ResourceUtils.getString(R.string.deeplink_shows_check))) {
                    // Show links are requested with the fixed type "tv/series" rather than the
                    // type taken from the path.
                    openContentDetailPage(contentId, "tv/series");
                } else if (contentType.contains(ResourceUtils.getString(R.string.deeplink_people_check))) {
                    startPDPActivity(contentId);
                } else {
                    startFanTvHomeActivity();
                }
            } else {
                // Longer paths must carry the season at index 4 and the episode at index 6, e.g.
                // "/x/123-name/a/2/b/5" gives season 2, episode 5. Paths of four to six segments
                // throw here and land in the catch.
                final int episodeNumber = Integer.parseInt(dataPath[6]);
                final int seasonNumber = Integer.parseInt(dataPath[4]);
                if (contentType != null && contentId != 0) {
                    // Both numbers are converted to zero-based list positions for getEpisodeId, so
                    // season 2, episode 5 becomes 1 and 4.
                    openSeasonDetails(contentId, seasonNumber - 1, episodeNumber - 1);
                }
            }
        } catch (Exception e) {
            // Any failure, including a null path, a non-numeric segment or a missing index, ends
            // in a plain home launch.
            startFanTvHomeActivity();
        }

    }

    private void openSeasonDetails(final int contentId, final int seasonNumber, final int episodeNumber) {
        // The request carries two items for the same id: the series itself and its "seasons"
        // field, fetched up to 100 per page.
        JSONObject requestJsonObject = new JSONObject();
        JSONArray requestItems = new JSONArray();
        try {
            JSONObject data = new JSONObject();
            data.put("id", contentId);
            data.put("type", "tv/series");
            requestItems.put(data);

            data = new JSONObject();
            data.put("type", "tv/series");
            data.put("field", "seasons");
            data.put("per_page", 100);
            data.put("id", contentId);
            requestItems.put(data);
            requestJsonObject.put("items", requestItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If building the JSON failed above, the partly filled request object is still sent.
        String contentDetailsUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";
        JsonArrayRequestHelper episodeContentDetails = new JsonArrayRequestHelper(Request.Method.POST, contentDetailsUrl, requestJsonObject,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        TileDetails tileDetails = null;
                        MoreSeason moreSeason = null;
                        try {
                            // Items with a "field" key are the seasons answer and are parsed with
                            // plain Gson; the others are the series tile and use the shared tile
                            // Gson. If several items match a kind, the last one wins.
                            JSONArray mainArray = new JSONArray(response.toString());
                            for (int i = 0; i < mainArray.length(); i++) {
                                JSONObject jsonObject = mainArray.getJSONObject(i);
                                Type type;
                                if (jsonObject.has("field")) {
                                    type = new TypeToken<MoreSeason>() {
                                    }.getType();
                                    moreSeason = new Gson().fromJson(jsonObject.toString(), type);
                                } else {
                                    type = new TypeToken<TileDetails>() {
                                    }.getType();
                                    tileDetails = TileDataGsonUtil.getInstance().getTileDataGson().fromJson(jsonObject.toString(), type);
                                }
                            }

                            // A missing seasons answer makes getEpisodeId open the home screen
                            // itself; an out-of-range season or episode returns 0 and no screen is
                            // opened.
                            int episodeId = getEpisodeId(moreSeason, seasonNumber, episodeNumber);
                            if (episodeId != 0 && tileDetails != null) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isfromdeeplink", true);
                                bundle.putInt("episodeTitle details", episodeId);
                                bundle.putString("tile_details", new Gson().toJson(tileDetails, TileDetails.class));
                                // The series content id is passed under the "content_position"
                                // key.
                                bundle.putInt("content_position", contentId);
                                String deepLinkMoreSeason = new Gson().toJson(moreSeason, MoreSeason.class);
                                if (deepLinkMoreSeason != null) {
                                    // The seasons list is cached under a key built from the
                                    // content id, e.g. 42 gives "42more_season".
                                    SharedPrefUtils.updateString(contentId + "more_season", deepLinkMoreSeason);
                                }

                                bundle.putString("activity_to_start", "episode_details_activity");
                                Intent mainIntent = new Intent(mContext, HomeActivity.class);
                                // NEW_TASK with CLEAR_TASK makes HomeActivity the root of a fresh
                                // task, so the link does not stack on earlier screens.
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mainIntent.putExtras(bundle);
                                mainIntent.putExtra("set_background_bitmap", true);
                                mContext.startActivity(mainIntent);
                                ((Activity) mContext).finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        VolleyHelper.getInstance().getRequestQueue().add(episodeContentDetails);
    }

    /**
     * Returns the id of the episode at the zero-based seasonNumber and episodeNumber positions, or
     * 0 when either is out of range.
     */
    private int getEpisodeId(MoreSeason moreSeason, int seasonNumber, int episodeNumber) {
        if (moreSeason == null) {
            // A null seasons answer also triggers navigation here, so callers get 0 after the home
            // screen is already launched.
            startFanTvHomeActivity();
            return 0;
        }

        if (seasonNumber >= 0 && moreSeason.data.size() > seasonNumber) {
            MoreSeasonData moreSeasonData = moreSeason.data.get(seasonNumber);
            ArrayList<SeasonEpisodeList> episodes = moreSeasonData.episodes;
            if (episodeNumber >= 0 && episodes.size() > episodeNumber) {
                SeasonEpisodeList seasonEpisodeList = episodes.get(episodeNumber);
                return seasonEpisodeList.id;
            }
        }
        return 0;
    }

    private void startFanTvHomeActivity() {
        Intent mainIntent = new Intent(mContext, HomeActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(mainIntent);
        ((Activity) mContext).finish();
    }

    private void startPDPActivity(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("PersonId", id);
        bundle.putBoolean("isfromdeeplink", true);
        bundle.putString("activity_to_start", "pdp_activity");
        Intent mainIntent = new Intent(mContext, HomeActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.putExtras(bundle);
        mContext.startActivity(mainIntent);
        ((Activity) mContext).finish();
    }

    /**
     * Posts a one-item multi-get for the id and type and opens the content detail screen with the
     * first tile, but only when that tile reports status 200.
     */
    private void openContentDetailPage(final int contentId, final String contentType) {
        JSONObject requestJsonObject = getObject(contentId, contentType);
        if (requestJsonObject != null) {
            Type type = new TypeToken<ArrayList<TileDetails>>() {
            }.getType();
            String contentDetailsUrl = ResourceUtils.getBaseUrl() + "/content/multi/get";
            TileDataGsonRequestHelper getTileItemsDetails = new TileDataGsonRequestHelper(Request.Method.POST, contentDetailsUrl, type, requestJsonObject,
                    new Response.Listener<ArrayList<TileDetails>>() {
                        @Override
                        public void onResponse(ArrayList<TileDetails> response) {
                            if (response.size() > 0 && response.get(0).status == 200) {
                                final TileDetails tileData = response.get(0);
                                final String tileDataString = new Gson().toJson(tileData, TileDetails.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isfromdeeplink", true);
                                bundle.putString("bundleTileData", tileDataString);
                                bundle.putString("activity_to_start", "cdp_activity");
                                Intent mainIntent = new Intent(mContext, HomeActivity.class);
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mainIntent.putExtras(bundle);
                                mContext.startActivity(mainIntent);
                                ((Activity) mContext).finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            VolleyHelper.getInstance().getRequestQueue().add(getTileItemsDetails);
        }
    }

    /**
     * Returns the request body {"items":[{"id":…,"type":…}]}, or null if a JSON put fails;
     * openContentDetailPage then sends nothing.
     */
    private JSONObject getObject(int contentId, String contentType) {
        JSONObject requestJsonObject = new JSONObject();
        JSONArray requestItems = new JSONArray();
        try {
            JSONObject data = new JSONObject();
            data.put("id", contentId);
            data.put("type", contentType);
            requestItems.put(data);
            requestJsonObject.put("items", requestItems);
        } catch (JSONException e) {
            requestJsonObject = null;
            e.printStackTrace();
        }
        return requestJsonObject;
    }
}
