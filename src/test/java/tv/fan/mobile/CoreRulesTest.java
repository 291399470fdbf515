package tv.fan.mobile;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.fan.mobile.auth.AuthUtils;
import tv.fan.mobile.constants.ImageType;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.auth.AuthenticationErrorMessage;
import tv.fan.mobile.models.deviceconfiguration.DeviceConfiguration;
import tv.fan.mobile.models.userconfiguration.UserConfiguration;
import tv.fan.mobile.testsupport.TestBackend;
import tv.fan.mobile.utils.GsonRequestHelper;
import tv.fan.mobile.utils.JsonArrayRequestHelper;
import tv.fan.mobile.utils.JsonRequestHelper;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the core classes hold for every screen: the request helpers carry the stored device
 * and user tokens and parse what the backend answers, and image addresses come from the stored
 * device configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void requestHelpersSendTheStoredTokens() throws Exception {
        String api = ResourceUtils.getSecuredBaseUrl();
        Answer<JSONObject> a = new Answer<>();
        JSONObject device = (JSONObject) a.of(new JsonRequestHelper(api + "/auth/devices",
                AuthUtils.getsInstance().createAuthParams(), a, a));
        // The device token is stored before the user is created, since the requests after this one
        // carry it.
        SharedPrefUtils.updateString("device_token", device.getString("device_token"));
        // A fresh Answer is needed per request, because mDone stays true once set.
        a = new Answer<>();
        JSONObject user = (JSONObject) a.of(new JsonRequestHelper(api + "/authentication/users",
                new JSONObject().put("email", "core-" + System.nanoTime() + "@example.com")
                        .put("password", "secret1").put("first_name", "Core").put("last_name", "Rules"), a, a));
        SharedPrefUtils.updateString("user_token", user.getString("user_token"));
        // The token and the flag are both needed. The signed-out check below shows the flag
        // decides whether the token is sent.
        SharedPrefUtils.updateBool("is_user_authenticated", true);

        // the user's private list is only shown to the user's token
        Answer<JSONArray> l = new Answer<>();
        JSONArray lists = (JSONArray) l.of(new JsonArrayRequestHelper(Request.Method.GET,
                api + "/collections/users/" + user.getString("public_id"), null, l, l));
        assertTrue(lists.toString(), lists.toString().contains("\"Watch List\""));
        // the device secret is found by the device token
        Answer<UserConfiguration> u = new Answer<>();
        UserConfiguration account = (UserConfiguration) u.of(new GsonRequestHelper<UserConfiguration>(
                api + "/user/account", UserConfiguration.class, u, u));
        // The account's device secret matching the registration shows the device token was sent.
        assertEquals(device.getString("device_secret"), account.deviceSecret);
        assertEquals(user.getString("email"), account.email);

        // signed out, the user token stays home even while it is still stored
        SharedPrefUtils.updateBool("is_user_authenticated", false);
        u = new Answer<>();
        VolleyError refused = (VolleyError) u.of(new GsonRequestHelper<UserConfiguration>(
                api + "/user/account", UserConfiguration.class, u, u));
        assertEquals(401, refused.networkResponse.statusCode);
        assertEquals("Please sign in.", new Gson().fromJson(new String(refused.networkResponse.data, "UTF-8"),
                AuthenticationErrorMessage.class).statusMessage);
    }

    @Test
    public void imageAddressesComeFromTheStoredDeviceConfiguration() {
        // stored as SplashScreen stores it, before anything reads Urls
        Answer<DeviceConfiguration> c = new Answer<>();
        DeviceConfiguration configuration = (DeviceConfiguration) c.of(new GsonRequestHelper<DeviceConfiguration>(
                ResourceUtils.getBaseUrl() + "/device/configuration", DeviceConfiguration.class, c, c));
        SharedPrefUtils.updateString("device_configuration", new Gson().toJson(configuration));

        assertEquals("http://img.example/posters/w342/a.jpg", Urls.resolveImageUrl(ImageType.POSTER, "a.jpg", "w342"));
        // An option size the kind lacks yields an empty address, and so does a missing
        // configuration.
        assertEquals("an option the kind does not have", "", Urls.resolveImageUrl(ImageType.POSTER, "a.jpg", "huge"));
        SharedPrefUtils.remove("device_configuration");
        assertEquals("no configuration yet", "", Urls.resolveImageUrl(ImageType.POSTER, "a.jpg", "w342"));
    }

    /** A reply or a VolleyError, once the request that was given it is answered. */
    private static final class Answer<T> implements Response.Listener<T>, Response.ErrorListener {
        /**
         * volatile so the waiting loop sees the values, whichever thread delivers the answer.
         */
        private volatile boolean mDone;
        private volatile Object mValue;

        @Override
        public void onResponse(T response) {
            mValue = response;
            // mDone is set after mValue, so once mDone is seen the value is already there.
            mDone = true;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            mValue = error;
            mDone = true;
        }

        /** Queues the request as the app's tasks do and idles until it is answered. */
        Object of(Request<?> request) {
            // The same Answer serves as both listener and error listener, so a reply and a
            // VolleyError end the wait alike.
            VolleyHelper.getInstance().getRequestQueue().add(request);
            // Waits up to 30000 ms. The caller casts the result, which may be a VolleyError.
            assertTrue(TestBackend.idleUntil(() -> mDone, 30000));
            return mValue;
        }
    }
}
