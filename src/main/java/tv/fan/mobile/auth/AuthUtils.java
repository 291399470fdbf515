package tv.fan.mobile.auth;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;

/**
 * Device registration parameters and the credentials that go with every request.
 */
public class AuthUtils {

    private static AuthUtils sInstance;

    private AuthUtils() {
    }

    /**
     * Synchronized so concurrent first calls create one instance.
     */
    public static synchronized AuthUtils getsInstance() {
        if (sInstance == null) {
            sInstance = new AuthUtils();
        }
        return sInstance;
    }

    /**
     * The body of the device registration (POST /auth/devices): who this device is. It only reads,
     * so building it on every launch costs nothing when registration is skipped.
     */
    public JSONObject createAuthParams() {
        DeviceUtils deviceUtils = DeviceUtils.getInstance();
        JSONObject params = new JSONObject();
        try {
            params.put("device_id", deviceUtils.getUniquePsuedoID());
            params.put("serial", deviceUtils.getDeviceId());
            params.put("device_name", deviceUtils.getDeviceName());
            params.put("device_type", deviceUtils.getDeviceType());
            params.put("device_model", deviceUtils.getDeviceModel());
            params.put("display_name", deviceUtils.getDisplayName());
            params.put("platform", deviceUtils.getDevicePlatform());
            params.put("manufacturer", deviceUtils.getManufacturer());
            params.put("provider", deviceUtils.getProvider());
            params.put("product_name", deviceUtils.getProductName());
            params.put("os_name", deviceUtils.getOsName());
            params.put("os_version", deviceUtils.getOsVersion());
            params.put("screen_resolution", deviceUtils.getScreenResolution());
            params.put("screen_size", deviceUtils.getScreenSize());
            params.put("country_code", deviceUtils.getCountryCode());
            params.put("language_code", deviceUtils.getLanguageCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Request headers naming the caller: the device token once the device is registered, and the
     * user token while a user is signed in. Headers whose value is not stored are left out.
     */
    public Map<String, String> getAuthHeaders() {
        // A new map on each call, so callers can add their own headers.
        Map<String, String> headers = new HashMap<>();
        String deviceToken = SharedPrefUtils.getString("device_token", null);
        // No device token is stored before registration, so none is sent.
        if (deviceToken != null) {
            headers.put("device_token", deviceToken);
        }
        // A user token left in storage is sent only while the authenticated flag is set.
        if (SharedPrefUtils.getBool("is_user_authenticated", false)) {
            String userToken = SharedPrefUtils.getString("user_token", null);
            if (userToken != null) {
                headers.put("user_token", userToken);
            }
        }
        return headers;
    }
}
