/*
 * Runs the settings requests: reading program sources, reading and writing user preferences,
 * changing the lineup or timezone on the user profile, and loading lineup details. Every request
 * goes to the shared Volley queue, and its parsed reply is handed to the ServerTaskListener under
 * one of the id constants below. Some calls chain. A preference write re-reads the preferences on
 * success. A lineup change stores the returned configuration in shared preferences, then loads the
 * lineup details or reports a local "none" lineup, broadcasts the change and reloads the lineup
 * stations. The timezone change only reports and broadcasts.
 */
package tv.fan.mobile.servercommunication.tasks;

import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.FanTv;
import tv.fan.mobile.constants.Constants;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.settings.LineUp;
import tv.fan.mobile.models.settings.ProgramSources;
import tv.fan.mobile.models.settings.UserService;
import tv.fan.mobile.models.userconfiguration.UserConfiguration;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.utils.GsonRequestHelper;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;

public class SettingTask {

    /**
     * Log tag for the lineup update path.
     */
    private final String TAG = "Settings Task";
    private RequestQueue mRequestQueue;
    private ServerTaskListener mTaskListener;

    /**
     * Ids tag each result sent to the listener. USER_LIST_ID covers both the preference read and
     * the preference write. USER_INFORMATION is used only for a failed lineup update. LINE_UP_NONE
     * marks the "none" lineup that is built locally instead of fetched.
     */
    public static final int TASK_ID = 0;
    public static final int USER_LIST_ID = 1;
    public static final int USER_INFORMATION = 2;
    public static final int LINE_UP_DETAILS = 3;
    public static final int LINE_UP_NONE = 4;
    public static final int TIME_ZONE = 5;

    public SettingTask(ServerTaskListener serverTaskListener) {
        mRequestQueue = VolleyHelper.getInstance().getRequestQueue();
        mTaskListener = serverTaskListener;
    }

    /**
     * Fetches program sources from the base URL plus Urls.PROGRAM_SOURCES and passes the parsed
     * ProgramSources on under TASK_ID. Both outcomes are skipped when no listener is set.
     */
    public void getMyServiceList() {

        Type type = new TypeToken<ProgramSources>() {
        }.getType();
        final String homeUrl = ResourceUtils.getBaseUrl() + Urls.PROGRAM_SOURCES;
        final GsonRequestHelper getMyServiceList = new GsonRequestHelper<>(
                homeUrl, type,
                new Response.Listener<ProgramSources>() {

                    @Override
                    public void onResponse(ProgramSources response) {
                        if (mTaskListener != null) {
                            mTaskListener.onTaskSucceeded(
                                    TASK_ID, response);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mTaskListener != null) {
                    mTaskListener.onTaskFailed(
                            TASK_ID, error);
                }
            }
        });
        mRequestQueue.add(getMyServiceList);
    }

    /**
     * Reads the preferences from "/user/preferences" as UserService and reports them under
     * USER_LIST_ID. serviceProcess also calls this to refresh after a write.
     */
    public void getUserServiceList() {

        Type type = new TypeToken<UserService>() {
        }.getType();
        final String homeUrl = ResourceUtils.getBaseUrl() + "/user/preferences";
        final GsonRequestHelper userServiceList = new GsonRequestHelper<>(
                homeUrl, type,
                new Response.Listener<UserService>() {

                    @Override
                    public void onResponse(UserService response) {
                        if (mTaskListener != null) {
                            mTaskListener.onTaskSucceeded(
                                    USER_LIST_ID, response);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mTaskListener != null) {
                    mTaskListener.onTaskFailed(
                            USER_LIST_ID, error);
                }
            }
        });
        mRequestQueue.add(userServiceList);
    }

    /**
     * Writes the whole preferences object. Every alert channel is set to true, Facebook sharing is
     * true, the three excluded lists are empty, and users_excluded_services is filled from Key.
     * Key must not be null; an empty list sends an empty array.
     */
    public void serviceProcess(ArrayList<String> Key) {
        JSONObject mainObject = new JSONObject();

        try {
            JSONObject object = new JSONObject();
            JSONObject breakingNews = new JSONObject();
            breakingNews.put("mobile",true);
            breakingNews.put("email",true);

            JSONObject friendsActivity = new JSONObject();
            friendsActivity.put("mobile",true);
            friendsActivity.put("email",true);

            JSONObject watchList = new JSONObject();
            watchList.put("mobile",true);
            watchList.put("email",true);

            JSONObject productAndCompany = new JSONObject();
            productAndCompany.put("mobile",true);
            productAndCompany.put("email",true);

            // Unlike the other alert groups, this one carries only an email flag and no mobile
            // flag.
            JSONObject fhThisWeek = new JSONObject();
            fhThisWeek.put("email",true);

            object.put("breaking_news",breakingNews);
            object.put("friends_activity",friendsActivity);
            object.put("watch_list",watchList);
            object.put("product_and_company",productAndCompany);
            object.put("fh_this_week", fhThisWeek);

            mainObject.put("alerts", object);
            mainObject.put("share_activity_with_facebook", true);
            mainObject.put("excluded_sources", new JSONArray());
            mainObject.put("excluded_services", new JSONArray());
            mainObject.put("excluded_sources_ids", new JSONArray());

            final JSONArray array = new JSONArray();
            // Entries are copied in list order, and duplicates are kept as they are.
            for (int i = 0; i < Key.size(); i++) {
                array.put(Key.get(i));
            }
            mainObject.put("users_excluded_services", array);

            Type type = new TypeToken<UserService>() {
            }.getType();
            final String homeUrl = ResourceUtils.getBaseUrl() + "/user/preferences";
            final GsonRequestHelper userServiceList = new GsonRequestHelper<>(
                    Request.Method.POST, homeUrl, type, mainObject,
                    new Response.Listener<UserService>() {

                        // Success does not pass on the POST reply. Instead it re-reads the
                        // preferences, so the listener receives the fresh state under
                        // USER_LIST_ID, the same id a failure uses below.
                        @Override
                        public void onResponse(UserService response) {
                            getUserServiceList();
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mTaskListener != null) {
                        mTaskListener.onTaskFailed(
                                USER_LIST_ID, error);
                    }
                }
            });
            mRequestQueue.add(userServiceList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the lineup with a PUT to the secured base URL plus "/user/profile" and the body
     * {"lineup_id":id}. The response handler then does the storing, the lineup step, the broadcast
     * and the station reload.
     */
    public void updateTvProvider(final String id) {
        Type userConfigurationType = new TypeToken<UserConfiguration>() {
        }.getType();
        JSONObject registerUserParams = null;
        try {
            registerUserParams = new JSONObject();
            registerUserParams.put("lineup_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String lineupUpdateUrl = ResourceUtils.getSecuredBaseUrl() + "/user/profile";
        final GsonRequestHelper updateTvProvider = new GsonRequestHelper<>(
                Request.Method.PUT, lineupUpdateUrl,
                userConfigurationType, registerUserParams,
                new Response.Listener<UserConfiguration>() {

                    @Override
                    public void onResponse(UserConfiguration response) {
                        // A status code listed in Constants.ERROR_CODE_List counts as a rejection.
                        // It is only logged: nothing is stored or broadcast, and the listener is
                        // not called.
                        if (Constants.ERROR_CODE_List
                                .contains(response.statusCode)) {
                            LogUtils.d(TAG, "Incorrect login");
                        } else {
                            // The whole reply is saved as JSON under "user_configuration", and its
                            // mso field under "mso", before the lineup step starts.
                            String userConfiguration = new Gson().toJson(
                                    response, UserConfiguration.class);
                            String mso = response.mso;
                            SharedPrefUtils.updateString(
                                    "user_configuration",
                                    userConfiguration);
                            SharedPrefUtils.updateString(
                                    "mso", mso);


                            // This is a substring test, so any id containing "none" takes the
                            // local branch. An id such as "123" instead fetches details from
                            // Urls.getLineUpUrl("123"), which report later under LINE_UP_DETAILS.
                            if (!id.contains("none")) {
                                getLineUpDetails(Urls.getLineUpUrl(id));
                            } else {


                                // No request is made for the "none" lineup. A LineUp with name
                                // "None" and with type and id "none" is reported straight away.
                                LineUp mLineUp = new LineUp();
                                mLineUp.name = "None";
                                mLineUp.type = "none";
                                mLineUp.lineupId = "none";

                                if (mTaskListener != null) {
                                    mTaskListener.onTaskSucceeded(
                                            LINE_UP_NONE, mLineUp);
                                }
                            }

                            // The broadcast is sent on both branches. Because the details request
                            // is asynchronous, it goes out before those details arrive.
                            Intent i = new Intent("tv.fan.mobile.custom.intent.action.tv_listing_CHANNEL_LINEUP_CHANGED");
                            FanTv.getAppContext().sendBroadcast(i);
                            // Started with a null listener, so its outcome never reaches
                            // mTaskListener.
                            new TVListingTask(null).getUserLineupStations();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtils.e(TAG, "Authorization error: " + error.getMessage());
                if(mTaskListener != null){
                    // A failure here is reported under USER_INFORMATION rather than a lineup id.
                    mTaskListener.onTaskFailed(USER_INFORMATION, error);
                }
            }
        });
        mRequestQueue.add(updateTvProvider);
    }

    /**
     * Sends the same PUT as updateTvProvider, with the body {"lineup_timezone":id}. On an accepted
     * status it reports the UserConfiguration under TIME_ZONE and broadcasts the timezone change,
     * without storing anything.
     */
    public void updateTimeZone(final String id) {
        Type userConfigurationType = new TypeToken<UserConfiguration>() {
        }.getType();
        JSONObject registerUserParams = null;
        try {
            registerUserParams = new JSONObject();
            registerUserParams.put("lineup_timezone", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String lineUpUpdateUrl = ResourceUtils.getSecuredBaseUrl() + "/user/profile";
        final GsonRequestHelper updateTimeZone = new GsonRequestHelper<>(
                Request.Method.PUT, lineUpUpdateUrl,
                userConfigurationType, registerUserParams,
                new Response.Listener<UserConfiguration>() {

                    @Override
                    public void onResponse(UserConfiguration response) {
                        // A rejected status code ends silently, with no callback and no broadcast.
                        if (!Constants.ERROR_CODE_List
                                .contains(response.statusCode)) {
                            if (mTaskListener != null) {
                                mTaskListener.onTaskSucceeded(
                                        TIME_ZONE, response);
                            }

                            Intent i = new Intent("tv.fan.mobile.custom.intent.action.tv_listing_TIME_ZONE_CHANGED");
                            FanTv.getAppContext().sendBroadcast(i);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only printed; the listener hears nothing.
                error.printStackTrace();
            }
        });
        mRequestQueue.add(updateTimeZone);
    }

    /**
     * Takes a full URL, not a path. On success the lineup id is saved under "old_line_up_id" and
     * the LineUp is reported under LINE_UP_DETAILS.
     */
    public void getLineUpDetails(String url) {
        Type type = new TypeToken<LineUp>() {
        }.getType();
        final GsonRequestHelper lineUpDetails = new GsonRequestHelper<>(url, type,
                new Response.Listener<LineUp>() {

                    @Override
                    public void onResponse(LineUp response) {
                        if (mTaskListener != null) {
                            // The save sits inside the listener check, so without a listener the
                            // id is not stored.
                            SharedPrefUtils.updateString("old_line_up_id",
                                    response.lineupId);
                            mTaskListener.onTaskSucceeded(
                                    LINE_UP_DETAILS, response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mTaskListener != null) {
                    mTaskListener.onTaskFailed(LINE_UP_DETAILS,
                            error);
                }
            }
        });
        mRequestQueue.add(lineUpDetails);

    }
}
