/*
 * Static wrappers around JSONObject getters that return a default instead of throwing when the key
 * is missing or has the wrong type. The defaults are null for strings and objects, false for
 * booleans, -1 for ints and 0.0 for doubles.
 */
package tv.fan.mobile.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {
    public static String getString(JSONObject jsonObject, String key) {
        String value = null;
        try {
            value = jsonObject.getString(key);
        } catch (JSONException ignored) {
        }
        return value;
    }

    public static boolean getBoolean(JSONObject jsonObject, String key) {
        boolean value = false;
        try {
            value = jsonObject.getBoolean(key);
        } catch (JSONException ignored) {
        }
        return value;
    }

    /**
     * A stored value of -1 cannot be told apart from a missing key.
     */
    public static int getInt(JSONObject jsonObject, String key) {
        int value = -1;
        try {
            value = jsonObject.getInt(key);
        } catch (JSONException ignored) {
        }
        return value;
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        JSONObject value = null;
        try {
            value = jsonObject.getJSONObject(key);
        } catch (JSONException ignored) {
        }
        return value;
    }

    /**
     * Returns a boxed Double so callers get an object, with 0.0 on failure rather than null.
     */
    public static Double getDouble(JSONObject jsonObject, String key) {
        Double value;
        try {
            value = jsonObject.getDouble(key);
        } catch (JSONException ignored) {
            value = 0.0;
        }
        return value;
    }
}
