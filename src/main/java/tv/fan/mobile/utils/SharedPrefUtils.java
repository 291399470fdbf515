package tv.fan.mobile.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import tv.fan.mobile.FanTv;

/**
 * Static access to the app's preferences. Most values live in the default preferences; the server
 * addresses and the watch-now cache have files of their own ("ServerPreference" and
 * "watch_now_Preference"), so the watch-now cache can be cleared on its own. Writes are committed
 * at once, so a value written just before a crash (RateUsUtils' crash record) is kept.
 */
public class SharedPrefUtils {

    private static final String SERVER_PREFERENCE = "ServerPreference";
    private static final String WATCH_NOW_PREFERENCE = "watch_now_Preference";

    private static final String TV_LISTING_CONFIG_DATA = "tv_listing_config_data";
    private static final String TV_LISTING_CONFIG_DATA_TIME = "tv_listing_config_data_time";

    private static SharedPreferences getPreferences() {
        // Looked up on every call; FanTv's app context must already be set.
        return PreferenceManager.getDefaultSharedPreferences(FanTv.getAppContext());
    }

    private static SharedPreferences getServerPreferences() {
        return ResourceUtils.getSharedPref(SERVER_PREFERENCE);
    }

    private static SharedPreferences getWatchNowPreferences() {
        return ResourceUtils.getSharedPref(WATCH_NOW_PREFERENCE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void updateString(String key, String value) {
        // commit() writes to disk on the calling thread and blocks it until done.
        getPreferences().edit().putString(key, value).commit();
    }

    public static boolean getBool(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void updateBool(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void updateInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void updateLong(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    /**
     * Only the default file; server and watch-now keys are untouched.
     */
    public static void remove(String key) {
        getPreferences().edit().remove(key).commit();
    }

    /**
     * The stored i18n flag of the signed-in user; off when no user is signed in.
     */
    public static boolean isInternationalizationSupported() {
        return getBool("i18n_enabled", false);
    }

    public static String getServerString(String key, String defValue) {
        return getServerPreferences().getString(key, defValue);
    }

    public static void updateServerString(String key, String value) {
        // Kept in the server file, so clearing the watch-now cache leaves it alone.
        getServerPreferences().edit().putString(key, value).commit();
    }

    public static long getWatchNowLong(String key, long defValue) {
        return getWatchNowPreferences().getLong(key, defValue);
    }

    public static void updateWatchNowLong(String key, long value) {
        getWatchNowPreferences().edit().putLong(key, value).commit();
    }

    public static String getWatchNowString(String key, String defValue) {
        return getWatchNowPreferences().getString(key, defValue);
    }

    public static void updateWatchNowString(String key, String value) {
        getWatchNowPreferences().edit().putString(key, value).commit();
    }

    public static void clearWatchNowPreferecne() {
        // Clears only the watch-now file; default and server preferences stay.
        getWatchNowPreferences().edit().clear().commit();
    }

    /**
     * The cached TV listing config, or null when none is stored.
     */
    public static String getTVListingConfigData() {
        return getString(TV_LISTING_CONFIG_DATA, null);
    }

    /**
     * When the TV listing config was stored, or -1 when it never was.
     */
    public static long getTVListingConfigDataCachedTime() {
        return getLong(TV_LISTING_CONFIG_DATA_TIME, -1L);
    }

    /**
     * Stores the config together with the current time, from which its 12-hour life is counted.
     */
    public static void updateTVListingConfigData(String data) {
        // Both keys go in one commit, so the data is never stored without its timestamp.
        getPreferences().edit()
                .putString(TV_LISTING_CONFIG_DATA, data)
                .putLong(TV_LISTING_CONFIG_DATA_TIME, System.currentTimeMillis())
                .commit();
    }
}
