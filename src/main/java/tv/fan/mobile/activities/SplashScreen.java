/*
 * Starts the app from a splash layout by running a chain of Volley requests and then routing to a
 * deep link or the home screen. After a one-second delay, checkAuthorization either registers the
 * device and then fetches its configuration, or fetches the configuration directly when a stored
 * flag says the device is already registered. A successful configuration response is saved in
 * shared preferences and fires the string-constants and locale-section downloads side by side.
 * Only the locale response decides navigation, after checkUpdate reads the saved configuration.
 * The mIsContentLoadRequested flag, shared with onConnect, stays set while a chain runs and is
 * cleared where the chain ends or fails.
 */
package tv.fan.mobile.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.R;
import tv.fan.mobile.auth.AuthUtils;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.DeepLinkHelper;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.interfaces.DialogCallback;
import tv.fan.mobile.models.cdn.CDNStringConstants;
import tv.fan.mobile.models.deviceconfiguration.DeviceConfiguration;
import tv.fan.mobile.models.locale.SectionLocale;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.DialogUtils;
import tv.fan.mobile.utils.GsonRequestHelper;
import tv.fan.mobile.utils.JsonRequestHelper;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;

public class SplashScreen extends BaseActivity {

    private final String TAG = SplashScreen.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        initializeApp();
    }

    private void initializeApp() {
        // keeps onConnect from starting a second load while one is in progress
        mIsContentLoadRequested = true;
        // The no-argument Handler binds to the calling thread's looper, so checkAuthorization runs
        // on that looper 1000 ms after launch or after a reconnect.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAuthorization();
            }
        }, 1000);
    }

    @Override
    public void onConnect() {
        super.onConnect();
        // While the flag is set, a reconnect does nothing, so a second chain does not start on top
        // of one already in flight.
        if (!mIsContentLoadRequested) {
            initializeApp();
        }
    }

    private void checkAuthorization() {

        RequestQueue queue = VolleyHelper.getInstance().getRequestQueue();

        AuthUtils authUtils = AuthUtils.getsInstance();
        // The anonymous TypeToken subclass lets Gson parse the configuration response into
        // DeviceConfiguration.
        Type type = new TypeToken<DeviceConfiguration>() {
        }.getType();
        String deviceConfigUrl = ResourceUtils.getBaseUrl() + "/device/configuration";
        // The configuration request is built before the registration request because the
        // registration success listener queues this same object.
        GsonRequestHelper configureDeviceReq = new GsonRequestHelper<DeviceConfiguration>(deviceConfigUrl, type,
                new Response.Listener<DeviceConfiguration>() {

                    @Override
                    public void onResponse(DeviceConfiguration response) {

                        // The current device locale is stamped into the response before it is
                        // saved, so the stored configuration records the locale at fetch time.
                        response.deviceCurrentLocale = DeviceUtils.getDeviceLocaleLangCountryCode();

                        String json = mGson.toJson(response);
                        SharedPrefUtils.updateString("device_configuration", json);
                        SharedPrefUtils.updateBool("custom_data_check", true);

                        // Both requests are queued without waiting on each other, so their
                        // completion order is not fixed. Navigation depends only on the locale
                        // request, so string constants may be saved after the next screen has
                        // opened.
                        getStringConstants();
                        getLocaleDetails();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.e(TAG, "Config Response is: " + error.getMessage());
                error.printStackTrace();
                // Clearing the flag lets onConnect restart the whole chain. The registration error
                // path clears it as well, so a failed registration can be restarted by onConnect.
                mIsContentLoadRequested = false;
            }
        });

        JSONObject registerParams = authUtils.createAuthParams();
        String deviceAuthUrl = ResourceUtils.getSecuredBaseUrl() + "/auth/devices";
        JsonRequestHelper registerDeviceReq = new JsonRequestHelper(deviceAuthUrl,
                registerParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A response without device_token only logs. The configuration request is not
                // queued, and the flag stays set.
                if (!response.has("device_token")) {
                    LogUtils.d(TAG, "Incorrect token");
                } else {
                    try {
                        // Token, secret and issue time are saved before the configuration request
                        // is queued, so the authenticated flag checked below sends later runs
                        // straight to configuration.
                        SharedPrefUtils.updateBool("is_device_authenticated", true);
                        SharedPrefUtils.updateString("device_token",
                                response.getString("device_token"));
                        SharedPrefUtils.updateString("device_secret",
                                response.getString("device_secret"));
                        SharedPrefUtils.updateLong("deviceAuthIssueTime", System.currentTimeMillis());

                        queue.add(configureDeviceReq);

                    } catch (JSONException e) {
                        LogUtils.e(TAG, "Authorization failed");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mIsContentLoadRequested = false;
            }
        });

        // An already authenticated device goes straight to configuration. Otherwise registration
        // runs first and queues the same configuration request on success.
        if (SharedPrefUtils.getBool("is_device_authenticated", false)) {
            queue.add(configureDeviceReq);
        } else {
            queue.add(registerDeviceReq);
        }

        // The signed-in user's configuration is fetched apart from the device chain, each time
        // this method runs while a user is signed in.
        if (AuthenticationTask.isSignIn(SplashScreen.this)) {
            AuthenticationTask.getUserConfiguration();
        }
    }

    private void getLocaleDetails() {

        String url = "https://cdn.example/fh/home_sections/locale_main.json";
        Type type = new TypeToken<ArrayList<SectionLocale>>() {
        }.getType();
        GsonRequestHelper localeRequest = new GsonRequestHelper<ArrayList<SectionLocale>>(url, type,
                new Response.Listener<ArrayList<SectionLocale>>() {
                    @Override
                    public void onResponse(ArrayList<SectionLocale> response) {

                        // The section map is set before checkUpdate and navigation, so the next
                        // screen can use it.
                        Urls.setLocaleSectionMap(response);

                        // A true result means the update dialog is showing. The splash stays on
                        // screen, and neither the link nor the home screen opens.
                        if (!checkUpdate()) {
                            Intent intent = getIntent();
                            Uri data = intent.getData();
                            // Data on the launching intent is handed to DeepLinkHelper, and the
                            // splash is not finished on this branch. Without data, HomeActivity
                            // starts with CLEAR_TOP and SINGLE_TOP, and the splash finishes.
                            if (data != null) {
                                DeepLinkHelper deepLinkHelper = new DeepLinkHelper(SplashScreen.this);
                                deepLinkHelper.openDeepLink(data);
                                MixPanel.getsInstance().trackLaunch("Link");

                            } else {
                                MixPanel.getsInstance().trackLaunch("user");
                                Intent mainIntent = new Intent(SplashScreen.this, HomeActivity.class);
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                SplashScreen.this.startActivity(mainIntent);
                                SplashScreen.this.finish();
                            }
                        }
                        // The flag is cleared in every success case, including after the update
                        // dialog appears, so a later reconnect can restart the chain.
                        mIsContentLoadRequested = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.e(TAG, "localeRequest  onErrorResponse is: " + error.getMessage());
                error.printStackTrace();
                mIsContentLoadRequested = false;
            }
        });
        // Turning off Volley's cache for this request makes each launch download the section list
        // again.
        localeRequest.setShouldCache(false);

        RequestQueue queue = VolleyHelper.getInstance().getRequestQueue();
        queue.add(localeRequest);
    }

    private void getStringConstants() {

        // Two codes are read: the language alone and the language with country. The file below is
        // named by the first, and its sections are keyed by either.
        final String langCode = DeviceUtils.getDeviceLocaleLangCode();
        final String langCountryCode = DeviceUtils.getDeviceLocaleLangCountryCode();

        String url = "https://cdn.example/fh/android/string_constants/" + langCode + ".json";
        JsonRequestHelper stringConstantsRequest = new JsonRequestHelper(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        CDNStringConstants stringConstants = new CDNStringConstants();
                        try {

                            // A null body removes previously stored constants rather than leaving
                            // stale ones in place.
                            if (null == response) {
                                SharedPrefUtils.remove("string_constants");
                                return;
                            }

                            // The language section is merged first and the country section second,
                            // into the same object. If a key appears in both, the country value is
                            // put last.
                            if (response.has(langCode)) {
                                JSONObject jsonObject = response.getJSONObject(langCode);
                                updateMap(jsonObject, stringConstants);

                            }
                            if (response.has(langCountryCode)) {
                                JSONObject jsonObject = response.getJSONObject(langCountryCode);
                                updateMap(jsonObject, stringConstants);
                            }

                        } catch (JSONException e) {
                            // After a parse error the constants merged so far are still stored
                            // below.
                            e.printStackTrace();
                        }

                        // Saved as JSON under string_constants; the error listener below removes
                        // that key instead.
                        String json = mGson.toJson(stringConstants, CDNStringConstants.class);
                        SharedPrefUtils.updateString("string_constants", json);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                SharedPrefUtils.remove("string_constants");
            }
        });

        stringConstantsRequest.setShouldCache(false);

        RequestQueue queue = VolleyHelper.getInstance().getRequestQueue();
        queue.add(stringConstantsRequest);
    }

    private void updateMap(JSONObject jsonObject, CDNStringConstants stringConstants) {

        // A single try wraps both blocks, so a JSONException while copying TVListing also skips
        // WatchNow. Entries already put stay in stringConstants.
        try {
            // Each key of the TVListing object is copied with its string value into tvListingMap;
            // the WatchNow block does the same for watchNowMap.
            if (jsonObject.has("TVListing")) {
                JSONObject tvListingObject = jsonObject.getJSONObject("TVListing");
                Iterator<String> jsonKeys = tvListingObject.keys();
                if (jsonKeys != null) {
                    while (jsonKeys.hasNext()) {
                        String key = jsonKeys.next();
                        String val = tvListingObject.getString(key);
                        stringConstants.tvListingMap.put(key, val);
                    }
                }
            }

            if (jsonObject.has("WatchNow")) {
                JSONObject watchNowObject = jsonObject.getJSONObject("WatchNow");
                Iterator<String> jsonKeys = watchNowObject.keys();
                if (jsonKeys != null) {
                    while (jsonKeys.hasNext()) {
                        String key = jsonKeys.next();
                        String val = watchNowObject.getString(key);
                        stringConstants.watchNowMap.put(key, val);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean checkUpdate() {
        boolean isUpdateAvailable = false;

        // Reads the configuration saved by the configuration success handler, which runs before
        // getLocaleDetails is ever requested.
        String deviceConfigString = SharedPrefUtils.getString("device_configuration", "");

        DeviceConfiguration deviceConfig = new Gson().fromJson(deviceConfigString, DeviceConfiguration.class);

        String latestVersion = deviceConfig.lastValidAppVersion;
        final String forceUpdateText = deviceConfig.forceUpdateText;

        String currentVersion;
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            LogUtils.d("UPDATE", "Versions: " + currentVersion + ":" + latestVersion);

            // String.compareTo compares character by character. With latest "1.5" and current
            // "1.4", '5' minus '4' gives 1, which is above 0, so the dialog shows. Equal strings
            // give 0 and no dialog.
            if (latestVersion.compareTo(currentVersion) > 0) {
                isUpdateAvailable = true;
                // OK opens linkToPlayStore with a browsable VIEW intent and leaves the splash
                // open. Cancel finishes the splash.
                DialogUtils.showAlertDialog(this, ResourceUtils.getString(R.string.app_name), forceUpdateText, new DialogCallback() {

                    @Override
                    public void onOk() {
                        LogUtils.d("UPDATE", "The app store link is: " + deviceConfig.linkToPlayStore);
                        final Intent mNotificationIntent = new Intent(Intent.ACTION_VIEW);
                        mNotificationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        mNotificationIntent.setData(Uri.parse(deviceConfig.linkToPlayStore));
                        startActivity(mNotificationIntent);
                    }

                    @Override
                    public void onCancel() {
                        SplashScreen.this.finish();
                    }
                });
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the method returns false and navigation goes ahead.
            e.printStackTrace();
        }

        return isUpdateAvailable;
    }
}
