/*
 * Runs the account flows against the secured backend: email/password login, password reset,
 * logout, Facebook and Google sign-in, a background refresh of the stored account, and lookup of
 * the user's lists. Each flow builds a Volley request, adds it to the shared queue and reports
 * back through the ServerTaskListener with a numeric code for that flow (40/41 login, 42/43 reset,
 * 44 Facebook, 45 logout, 58 Facebook token, 71 lists, 81 Google). Successful logins go through
 * saveUserConfiguration, which writes the account into SharedPrefUtils, applies the locale and
 * starts fetching lineup stations. Logout removes most of those keys, and the static readers
 * return whatever was last stored.
 */
package tv.fan.mobile.servercommunication.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.FanTv;
import tv.fan.mobile.R;
import tv.fan.mobile.constants.Constants;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.auth.AuthenticationErrorMessage;
import tv.fan.mobile.models.deviceconfiguration.DeviceConfiguration;
import tv.fan.mobile.models.mylist.MyListItem;
import tv.fan.mobile.models.userconfiguration.UserConfiguration;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.DialogUtils;
import tv.fan.mobile.utils.GsonRequestHelper;
import tv.fan.mobile.utils.JsonRequestHelper;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;

public class AuthenticationTask {

    /**
     * Log tag for the LogUtils calls in this class; the Google token task declares its own.
     */
    private final String TAG = "AUTH";

    private Gson mGson = new Gson();
    /**
     * Taken from the VolleyHelper singleton in the constructor, so every instance adds its
     * requests to the same app-wide queue; the static getUserConfiguration fetches that queue
     * itself.
     */
    private RequestQueue mRequestQueue;
    /**
     * Used to show alert dialogs, to start the Facebook login and to send the broadcast in
     * getSignInUserList. getUserConfiguration builds an instance with null here, which works only
     * because it calls setLocale alone.
     */
    private Activity context;
    /**
     * Receives every result. Only getSignInUserList checks it for null, so any instance that
     * starts a login, reset or logout needs a non-null listener.
     */
    private ServerTaskListener mTaskListener;


    public AuthenticationTask(Activity context, ServerTaskListener serverTaskListener) {
        mRequestQueue = VolleyHelper.getInstance().getRequestQueue();
        this.context = context;
        mTaskListener = serverTaskListener;
    }

    /**
     * set local as per I18n enabled or not, enabled - device local, disabled - EN
     *  @param isI18nEnabled
     */
    private void setLocale(boolean isI18nEnabled) {
        Locale locale;

        if (isI18nEnabled) {
            locale = DeviceUtils.getDeviceLocale();
        } else {
            locale = new Locale("en");
        }

        // A fresh Configuration carries only the chosen locale and replaces the configuration of
        // the application context's resources. Strings resolved through those resources afterwards
        // come out in that language, for example English when i18n is off.
        Configuration config = new Configuration();
        config.locale = locale;
        Resources res = FanTv.getAppContext().getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());

        // update locale in case Language is changed in settings
        DeviceConfiguration deviceConfiguration = Urls.getDeviceConfiguration();
        if (deviceConfiguration != null) {
            // This stores the device's language/country code even when i18n is disabled and
            // English was applied above. The update is skipped when no device configuration has
            // been loaded yet.
            deviceConfiguration.deviceCurrentLocale = DeviceUtils.getDeviceLocaleLangCountryCode();
            String json = mGson.toJson(deviceConfiguration);
            SharedPrefUtils.updateString("device_configuration", json);
        }
    }

    /**
     * A status code found in Constants.ERROR_CODE_List is treated as a failed login. Nothing is
     * stored, and the listener's onTaskFailed gets code 40 with the response. Returns whether the
     * configuration was stored; callers send their own success code only then.
     */
    private boolean saveUserConfiguration(UserConfiguration response) {
        if(!Constants.ERROR_CODE_List.contains(response.statusCode)){
            // The locale is applied before i18n_enabled is written below, so setLocale works from
            // the response value rather than the stored flag.
            setLocale(response.isI18nEnabled);

            // This flag is the only thing isSignIn reads. It stays true until a logout succeeds,
            // and nothing here checks userAuthIssueTime for expiry.
            SharedPrefUtils.updateBool("is_user_authenticated", true);

            // set authenticated time
            SharedPrefUtils.updateLong("userAuthIssueTime", System.currentTimeMillis());

            // set user configuration as string
            String json = mGson.toJson(response);
            // custom_data_check is set to true both here and on logout.
            SharedPrefUtils.updateBool("custom_data_check", true);
            SharedPrefUtils.updateString("user_configuration", json);
            SharedPrefUtils.updateString("old_line_up_id", response.lineupId);
            SharedPrefUtils.updateString("user_current_time_zone", response.lineupTimezone);
            SharedPrefUtils.updateString("mso", response.mso);
        /**
         * get useremail and saved to SharedPrefUtils
         */
            SharedPrefUtils.updateString("device_configuration_email_string", response.email);
            SharedPrefUtils.updateString("user_public_id", response.publicId);
            SharedPrefUtils.updateString("user_token", response.userToken);
            SharedPrefUtils.updateBool("i18n_enabled", response.isI18nEnabled);
            // The watch-now preferences are cleared on every successful login.
            SharedPrefUtils.clearWatchNowPreferecne();

            String[] timeZoneKeys = ResourceUtils.getStringArray(R.array.time_zone_array_key);
            String[] timeZoneValues = ResourceUtils.getStringArray(R.array.time_zone_array_value);
            // Example: a lineupTimezone of "america/chicago" is matched without regard to case
            // against time_zone_array_key, and the entry at the same index in
            // time_zone_array_value is stored. When nothing matches, user_current_time_zone_value
            // is not written and keeps any earlier value. The two arrays must be in the same
            // order, and the values array must be at least as long as the keys array.
            String userTimeZone = "America/New_York";      // By default, use New York if not found timeZone
            if (response.lineupTimezone != null) {
                userTimeZone = response.lineupTimezone;
            }
            for (int i=0; i<timeZoneKeys.length; i++) {
                if (userTimeZone.equalsIgnoreCase(timeZoneKeys[i])) {
                    SharedPrefUtils.updateString("user_current_time_zone_value", timeZoneValues[i]);
                    break;
                }
            }
            // get Lineup Stations
            TVListingTask mTvListingTask = new TVListingTask(null);
            mTvListingTask.getUserLineupStations();
            return true;
        }
        else
        {
            LogUtils.d(TAG, "Incorrect login");
            mTaskListener.onTaskFailed(40, response);
            return false;
        }
    }

    /**
     * Posts loginParams as the JSON body to /authentication/users. A response that passes
     * saveUserConfiguration is reported with code 40, and one whose status code is in the error
     * list is reported by saveUserConfiguration as a 40 failure carrying the UserConfiguration.
     */
    public void loginFanhattan(JSONObject loginParams) {

        // Equivalent to UserConfiguration.class here; a TypeToken is only needed for generic
        // types.
        final Type userConfigurationType = new TypeToken<UserConfiguration>() {}.getType();

        final String userAuthUrl = ResourceUtils.getSecuredBaseUrl() + "/authentication/users";

        GsonRequestHelper registerUserReq = new GsonRequestHelper<UserConfiguration>(
                Request.Method.POST, userAuthUrl, userConfigurationType, loginParams,
                new Response.Listener<UserConfiguration>() {
                    @Override
                    public void onResponse(UserConfiguration response) {
                        if (saveUserConfiguration(response)) {
                            mTaskListener.onTaskSucceeded(40, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Two failure paths. When the server sent a body, it is read as an
                        // AuthenticationErrorMessage and reported with code 41. When there is no
                        // HTTP response or body, a dialog is shown and code 40 carries the
                        // VolleyError. A code-40 failure can therefore carry either a
                        // UserConfiguration or a VolleyError.
                        error.printStackTrace();

                        AuthenticationErrorMessage authenticationErrorMessage = null;

                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            // Decoded with the platform default charset.
                            String jsonError = new String(networkResponse.data);

                            try{
                                authenticationErrorMessage = new Gson().fromJson(jsonError,AuthenticationErrorMessage.class);
                            }catch (JsonSyntaxException exception) {
                                exception.printStackTrace();
                            } catch (Exception Exception) {
                                Exception.printStackTrace();
                            }

                            // Gson returns null for an empty body, and parse exceptions leave the
                            // value null too; either way the generic server-error message is used
                            // instead.
                            if(authenticationErrorMessage == null)
                            {
                                authenticationErrorMessage = getAuthenticationErrorMessage();
                            }
                            // Example: a body of "{}" parses to an object whose statusMessage is
                            // null, and that message becomes R.string.server_error, so the
                            // listener always gets some text.
                            if (authenticationErrorMessage != null && (authenticationErrorMessage.statusMessage == null || authenticationErrorMessage.statusMessage.isEmpty())) {
                                authenticationErrorMessage.statusMessage = ResourceUtils.getString(R.string.server_error);
                            }

                            // send error message to client requesting class along with OnFailed()
                            mTaskListener.onTaskFailed(41, authenticationErrorMessage);

                        } else {
                            // show popup
                            DialogUtils.showAlertDialog(context, ResourceUtils.getString(R.string.email_password_incorrect));

                            // send error message to client requesting class too
                            mTaskListener.onTaskFailed(40, error);
                        }
                    }
                }
        );

        // IMMEDIATE lets the login request be dispatched ahead of lower-priority requests already
        // waiting in the shared queue.
        registerUserReq.setPriority(Request.Priority.IMMEDIATE);
        mRequestQueue.add(registerUserReq);
    }

    /**
     * Sends {"email": email} to /users/password/reset. Success is reported as code 42 with the raw
     * JSONObject. Failure is reported as code 43 with an AuthenticationErrorMessage when a body
     * came back, or as 42 with the VolleyError when none did, so listeners tell 42 success from 42
     * failure by which callback fires.
     */
    public void forgotPasswordFanhattan(String email) {

        JSONObject requestParam = new JSONObject();
        // If put throws, the exception is only printed and the request is still sent with whatever
        // the object holds.
        try{
            requestParam.put("email", email);
        }catch (JSONException jsonException){
            jsonException.printStackTrace();
        }

        final String forgotPasswordUrl = ResourceUtils.getSecuredBaseUrl() + "/users/password/reset";
        JsonRequestHelper registerUserReq = new JsonRequestHelper(
                Request.Method.POST, forgotPasswordUrl, requestParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.d(TAG, "Forgot password: " + response.toString());
                        mTaskListener.onTaskSucceeded(42, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        LogUtils.e(TAG, "Authorization error: " + error.getMessage());

                        NetworkResponse networkResponse = error.networkResponse;

                        // send error message to client requesting class along with OnFailed()
                        if (networkResponse != null && networkResponse.data != null) {
                            String jsonError = new String(networkResponse.data);
                            // Malformed JSON falls back to the generic server error message, and
                            // an empty body gives a null message.
                            AuthenticationErrorMessage authenticationErrorMessage;
                            try {
                                authenticationErrorMessage = new Gson().fromJson(jsonError,AuthenticationErrorMessage.class);
                            } catch (JsonSyntaxException exception) {
                                exception.printStackTrace();
                                authenticationErrorMessage = getAuthenticationErrorMessage();
                            }
                            // Unlike the login paths, a parsed message with an empty statusMessage
                            // is passed on unchanged here, and only JsonSyntaxException is caught.
                            mTaskListener.onTaskFailed(43, authenticationErrorMessage);
                        } else {
                            mTaskListener.onTaskFailed(42, error);
                        }
                    }
                }
        );

        mRequestQueue.add(registerUserReq);
    }


    /**
     * Stored session data is removed only after the server answers the GET to /user/logout. On an
     * error nothing is cleared, is_user_authenticated stays true, and the listener gets code 45
     * either way.
     */
    public void logoutFanhattan() {

        final String logoutUrl = ResourceUtils.getSecuredBaseUrl() + "/user/logout";

        GsonRequestHelper registerUserReq = new GsonRequestHelper<String>(Request.Method.GET, logoutUrl, String.class, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // delete user configuration for logout
                        SharedPrefUtils.updateBool("is_user_authenticated", false);
                        SharedPrefUtils.remove("userAuthIssueTime"); // remove user authenticated time
                        // The token and the stored configuration are removed together, so
                        // getSignInUserList cannot be used after a logout until another login
                        // stores a configuration.
                        SharedPrefUtils.remove("user_token");
                        SharedPrefUtils.remove("user_configuration");

                        SharedPrefUtils.remove("custom_data");

                        // !!! doesn't delete device_configuration
                        SharedPrefUtils.remove("old_line_up_id");
                        SharedPrefUtils.remove("user_current_time_zone");
                        SharedPrefUtils.remove("mso");
                        // After this, getPublicId returns null. The email key written at login is
                        // not removed here.
                        SharedPrefUtils.remove("user_public_id");
                        SharedPrefUtils.remove("i18n_enabled");
                        SharedPrefUtils.remove("lineup_stations_id");
                        SharedPrefUtils.remove("lineup_stations_map");
                        // custom_data is removed above, but the check flag is set back to true, as
                        // at login.
                        SharedPrefUtils.updateBool("custom_data_check", true);
                        SharedPrefUtils.clearWatchNowPreferecne();

                        mTaskListener.onTaskSucceeded(45, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();

                        // send error message to client requesting class too
                        mTaskListener.onTaskFailed(45, error);
                    }
                }
        );

        registerUserReq.setPriority(Request.Priority.IMMEDIATE);
        mRequestQueue.add(registerUserReq);
    }

    /**
     * Posts the Facebook token to the registration URL. Success is handled like loginFanhattan but
     * reported as code 44. A server-described failure is 44 with an AuthenticationErrorMessage,
     * while no response shows the email/password dialog and reports 40 with the VolleyError.
     */
    private void createUserFacebook(JSONObject fbRegistrationRequestObject, final String url) {

        GsonRequestHelper fbRegistrationRequest = new GsonRequestHelper<UserConfiguration>(
                Request.Method.POST, url, UserConfiguration.class, fbRegistrationRequestObject,
                new Response.Listener<UserConfiguration>() {
                    @Override
                    public void onResponse(UserConfiguration response) {
                        if (saveUserConfiguration(response)) {
                            mTaskListener.onTaskSucceeded(44, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            String jsonError = new String(networkResponse.data);

                            AuthenticationErrorMessage authenticationErrorMessage = null;

                            try {
                                authenticationErrorMessage = new Gson().fromJson(jsonError,AuthenticationErrorMessage.class);
                            } catch (JsonSyntaxException exception) {
                                exception.printStackTrace();
                            } catch (Exception Exception) {
                                Exception.printStackTrace();
                            }

                            if (authenticationErrorMessage == null) {
                                authenticationErrorMessage = getAuthenticationErrorMessage();
                            }

                            // Same fallback as in login: a parsed message without text gets the
                            // generic server-error string.
                            if (authenticationErrorMessage != null && (authenticationErrorMessage.statusMessage == null || authenticationErrorMessage.statusMessage.isEmpty())) {
                                authenticationErrorMessage.statusMessage = ResourceUtils.getString(R.string.server_error);
                            }

                            // send error message to client requesting class along with OnFailed()
                            mTaskListener.onTaskFailed(44, authenticationErrorMessage);

                        } else {
                            // show popup
                            DialogUtils.showAlertDialog(context, ResourceUtils.getString(R.string.email_password_incorrect));

                            // send error message to client requesting class too
                            mTaskListener.onTaskFailed(40, error);
                        }
                    }
                }
        );

        fbRegistrationRequest.setPriority(Request.Priority.IMMEDIATE);
        mRequestQueue.add(fbRegistrationRequest);
    }

    /**
     * The callback is registered on the given CallbackManager, so the calling Activity must pass
     * its activity results to that manager for onSuccess to fire. The Facebook logout just before
     * the login request drops any earlier Facebook session, so the login starts again instead of
     * reusing it.
     */
    public void loginFacebook(CallbackManager facebookCallbackManager) {

        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                final String third_party_token;
                final String third_party_service;
                JSONObject fbRegistrationRequestObject = new JSONObject();

                try {
                    // auto login success if we get access token from facebook
                    mTaskListener.onTaskSucceeded(58, null);

                    third_party_token = loginResult.getAccessToken().getToken();
                    fbRegistrationRequestObject.put("third_party_token", third_party_token);
                    third_party_service = "facebook";
                    fbRegistrationRequestObject.put("third_party_service", third_party_service);

                    // send Facebook user info to FanHattan
                    String userregisterurl = ResourceUtils.getSecuredBaseUrl() + "/authentication/register/user";
                    createUserFacebook(fbRegistrationRequestObject, userregisterurl);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                // Cancellation and Facebook errors are only logged, and the listener is not
                // notified of either.
                LogUtils.d("Facebook", "Cancelled");
            }

            @Override
            public void onError(FacebookException exception) {
                LogUtils.e("Facebook", "Error");
                exception.printStackTrace();
            }
        });

        LoginManager.getInstance().logOut();

        LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile", "email"));

    }

    /**
     * The context argument is not used; the answer comes from the stored flag alone.
     */
    public static boolean isSignIn(Context context) {
        return SharedPrefUtils.getBool("is_user_authenticated", false);
    }

    /**
     * Refreshes the stored account from /user/account without touching is_user_authenticated or
     * the auth time, and reports to no listener. Errors are only printed. A throwaway instance is
     * used for setLocale because that method relies only on mGson and static helpers.
     */
    public static void getUserConfiguration() {

        String userAccountUrl = ResourceUtils.getSecuredBaseUrl() + "/user/account";

        GsonRequestHelper userConfiguration = new GsonRequestHelper<UserConfiguration>(
                Request.Method.GET, userAccountUrl, UserConfiguration.class, null,
                new Response.Listener<UserConfiguration>() {
                    @Override
                    public void onResponse(UserConfiguration response) {
                        // update locale becauseI18N value is in UserConfiguration
                        new AuthenticationTask(null, null).setLocale(response.isI18nEnabled);

                        // set user configuration as string
                        String json = new Gson().toJson(response);
                        SharedPrefUtils.updateString("user_configuration", json);
                        SharedPrefUtils.updateString("old_line_up_id", response.lineupId);
                        SharedPrefUtils.updateString("user_current_time_zone", response.lineupTimezone);
                        SharedPrefUtils.updateString("mso", response.mso);
                        SharedPrefUtils.updateString("device_configuration_email_string", response.email);
                        SharedPrefUtils.updateString("user_public_id", response.publicId);
                        SharedPrefUtils.updateString("user_token", response.userToken);
                        SharedPrefUtils.updateBool("i18n_enabled", response.isI18nEnabled);

                        // Get lineup stations
                        TVListingTask mTvListingTask = new TVListingTask(null);
                        mTvListingTask.getUserLineupStations();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );
        VolleyHelper.getInstance().getRequestQueue().add(userConfiguration);
    }

    /**
     * Null when no login has stored a public id, or after a successful logout.
     */
    public static String getPublicId() {
        return SharedPrefUtils.getString("user_public_id", null);
    }

    /**
     * Requires a stored user_configuration, written by a login or by getUserConfiguration, because
     * the public id for the list URL is read from it.
     */
    public void getSignInUserList() {
        String userString = SharedPrefUtils.getString("user_configuration", "");
        final UserConfiguration user = mGson.fromJson(userString, UserConfiguration.class);
        String url = Urls.getAllListIdUrl(user.publicId);
        Type type = new TypeToken<ArrayList<MyListItem>>(){}.getType();
        GsonRequestHelper getAllList = new GsonRequestHelper<ArrayList<MyListItem>>(url, type,new Response.Listener<ArrayList<MyListItem>>() {
            @Override
            public void onResponse(ArrayList<MyListItem> response) {
                if(response.size()>0){
                    for (MyListItem list:response) {
                        if(list.name.contains("Watch List")){
                            SharedPrefUtils.updateInt("watch_list_id",list.slug);
                        }else if(list.name.contains("I'm a Fan")){
                            SharedPrefUtils.updateInt("Im_fan_list_id",list.slug);
                        }
                    }
                }
                if (mTaskListener != null) {
                    mTaskListener.onTaskSucceeded(71, response);
                }
                // The refresh broadcast goes out on every success, even without a listener, so the
                // context must be non-null here.
                Intent userSingedOut = new Intent();
                userSingedOut.setAction("tv.fan.mobile.custom.intent.action.REFRESH_RECOMMENDED_FOR_YOU");
                context.sendBroadcast(userSingedOut);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mTaskListener != null){
                    mTaskListener.onTaskFailed(71,error);
                }
            }
        });
        mRequestQueue.add(getAllList);
    }

    /**
     * The account's ID token is read on an AsyncTask background thread, which then queues the
     * backend registration. The result arrives as code 81.
     */
    public void loginGooglePlus(GoogleSignInAccount account) {
        GetGPlusIdTokenTask idTokenTask = new GetGPlusIdTokenTask(account);
        idTokenTask.execute();
    }

    /**
     * A non-static inner class so doInBackground can call googlePlusCreateUser on the enclosing
     * instance.
     */
    private class GetGPlusIdTokenTask extends AsyncTask<Void, Void, Void> {
        private final String TAG = GetGPlusIdTokenTask.class.getSimpleName();
        private GoogleSignInAccount mAccount;

        public GetGPlusIdTokenTask(GoogleSignInAccount account) {
            mAccount = account;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                try {
                    // Google Plus auto register info
                    String token;

                    // Google sign-in gives a null ID token unless the sign-in was set up to
                    // request one. In that case the token is only logged and the listener never
                    // hears back.
                    token = mAccount.getIdToken();
                    LogUtils.d(TAG, "Google Access Token received: " + (token != null));
                    JSONObject gPlusRegistrationJsonObejct = new JSONObject();
                    String third_party_service;

                    if (token != null) {
                        gPlusRegistrationJsonObejct.put("third_party_token", token);
                        third_party_service = "google";
                        gPlusRegistrationJsonObejct.put("third_party_service", third_party_service);

                        // send Google Plus user info to FanHattan
                        // GooglePlus create USer
                        String url = ResourceUtils.getSecuredBaseUrl() + "/authentication/register/user";
                        googlePlusCreateUser(gPlusRegistrationJsonObejct, url);

                    } else {
                        LogUtils.d(TAG, "getTokenError  token :  " + token);
                    }

                } catch (Exception e) {
                    LogUtils.e(TAG, "Error retrieving ID token: " + e);
                }
            } catch (Throwable throwable) {

            }
            return null;
        }
    }

    /**
     * Posts the Google token to the registration URL with default priority. Unlike the other
     * logins, no dialog is shown, and both failure paths report code 81 with an
     * AuthenticationErrorMessage, so an 81 failure always carries that type.
     */
    private void googlePlusCreateUser(JSONObject gPlusRegistrationJsonObject, final String url) {
        GsonRequestHelper gPlusRegistrationRequest = new GsonRequestHelper<UserConfiguration>(
                Request.Method.POST, url, UserConfiguration.class, gPlusRegistrationJsonObject,
                new Response.Listener<UserConfiguration>() {
                    @Override
                    public void onResponse(UserConfiguration response) {
                        if (saveUserConfiguration(response)) {
                            mTaskListener.onTaskSucceeded(81, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            String jsonError = new String(networkResponse.data);

                            AuthenticationErrorMessage authenticationErrorMessage = null;

                            try {
                                authenticationErrorMessage = new Gson().fromJson(jsonError,AuthenticationErrorMessage.class);
                            } catch (JsonSyntaxException exception) {
                                exception.printStackTrace();
                            } catch (Exception Exception) {
                                Exception.printStackTrace();
                            }

                            if (authenticationErrorMessage == null) {
                                authenticationErrorMessage = getAuthenticationErrorMessage();
                            }

                            if (authenticationErrorMessage != null && (authenticationErrorMessage.statusMessage == null || authenticationErrorMessage.statusMessage.isEmpty())) {
                                authenticationErrorMessage.statusMessage = ResourceUtils.getString(R.string.server_error);
                            }

                            // send error message to client requesting class along with OnFailed()
                            mTaskListener.onTaskFailed(81, authenticationErrorMessage);

                        } else {

                            AuthenticationErrorMessage authenticationErrorMessage = getAuthenticationErrorMessage();
                            mTaskListener.onTaskFailed(81, authenticationErrorMessage);
                        }
                    }
                }
        );
        mRequestQueue.add(gPlusRegistrationRequest);
    }

    /**
     * Builds the fallback error with the generic server-error text; it never returns null.
     */
    private AuthenticationErrorMessage getAuthenticationErrorMessage() {
        AuthenticationErrorMessage error = new AuthenticationErrorMessage();
        error.statusMessage = ResourceUtils.getString(R.string.server_error);
        return error;
    }
}
