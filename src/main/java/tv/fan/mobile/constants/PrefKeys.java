/*
 * Defines the string keys under which settings, tokens, flags and cached data are written and
 * read. Each field is a compile-time constant copied into the classes that use it; if a key
 * addresses saved data, changing its value leaves entries saved under the old text unreachable.
 * Several data keys have a companion _TIMESTAMP key, and some values do not follow their constant
 * names.
 */
package tv.fan.mobile.constants;

public class PrefKeys {
    public static final String SERVER_ENDPOINT = "ServerEndPoint";
    public static final String SERVER_PREFERENCE = "ServerPreference";
    public static final String SERVER_BASE_URL = "BaseUrl";
    public static final String SERVER_BASE_SECURE_URL = "BaseSecureUrl";
    public static final String FAN_API_SERVER_BASE_URL = "fanBaseUrl";
    public static final String USER_TOKEN = "user_token";
    public static final String SOURCE_LIST_URL = "sources_list";
    public static final String DEVICE_SECRET = "device_secret";
    public static final String DEVICE_TOKEN = "device_token";
    /**
     * Companion of SOURCE_LIST_URL; the same data-plus-timestamp pairing appears for
     * WATCH_NOW_ACTIONS and for both watch-now group keys.
     */
    public static final String SOURCE_LIST_URL_TIMESTAMP = "sources_list_timestamp";
    public static final String WATCH_NOW_SOURCES = "watch_now_sources";
    public static final String WATCH_NOW_ACTIONS = "watch_now_actions";
    public static final String WATCH_NOW_MY_PROGRAM_LINK = "my_program_links";
    public static final String WATCH_NOW_ACTIONS_TIMESTAMP = "watch_now_actions_timestamp";
    public static final String WATCH_NOW_GROUP_MINI_CDP = "watch_now_group_mini_cdp";
    /**
     * The value says show, not mini_cdp, so searching saved data by the constant name will not
     * find it.
     */
    public static final String WATCH_NOW_GROUP_MINI_CDP_TIMESTAMP = "watch_now_group_show_timestamp";
    public static final String WATCH_NOW_GROUP_CDP = "watch_now_group_cdp";
    /**
     * Likewise this value says movie where the constant name says CDP.
     */
    public static final String WATCH_NOW_GROUP_CDP_TIMESTAMP = "watch_now_group_movie_timestamp";
    public static final String USER_PUBLIC_ID = "user_public_id";
    public static final String USER_MSO = "mso";
    public static final String TV_LISTING_LAST_SELECTED_TAB = "last_selected_tab";
    public static final String TWITTER_GUEST_SESSION = "twitter_session";
    public static final String SHOW_SHALLOW_LINK_DIALOG = "show_shallow_link_dialog";
    public static final String USER_I18N_ENABLED = "i18n_enabled";
    public static final String STRING_CONSTANTS_MAP = "string_constants";
    /**
     * Despite CURRENT in the name, the key text is "old_line_up_id".
     */
    public static final String USER_CURRENT_LINE_UP_ID = "old_line_up_id";
    public static final String LINEUP_STATIONS_MAP = "lineup_stations_map";
    public static final String LINEUP_STATIONS_ID = "lineup_stations_id";
    public static final String WATCH_NOW_PREFERENCE = "watch_now_Preference";
    public static final String USER_TIME_ZONE_KEY = "user_current_time_zone";
    public static final String USER_TIME_ZONE_VALUE = "user_current_time_zone_value";
    /**
     * The value is spelled "ratting"; matching saved entries needs that exact spelling.
     */
    public static final String RATING = "ratting";
    /**
     * TILE_DETAILS and USER_LIST below share their values with the BundleKeys constants of the
     * same names.
     */
    public static final String TILE_DETAILS = "tile_details";
    public static final String TILE_LIST = "tile_list";
    public static final String DEVICE_ISAUTHENTICATED = "is_device_authenticated";
    public static final String USER_ISAUTHENTICATED = "is_user_authenticated";
    public static final String SOON = "soon";
    public static final String MORE_SEASON = "more_season";
    /**
     * The value is "season_lst", without the i.
     */
    public static final String SEASON_LIST = "season_lst";
    public static final String CRASH = "crash";
    public static final String CRASH_TIME = "crash_time";
    /**
     * INITIAL_TIME maps to the bare key "time", while FIRST_TIME maps to "first_time".
     */
    public static final String INITIAL_TIME = "time";
    public static final String FIRST_TIME = "first_time";
    public static final String DEVICE_AUTH_ISSUE_TIME = "deviceAuthIssueTime";
    public static final String USER_AUTH_ISSUE_TIME = "userAuthIssueTime";
    public static final String CUSTOM_CHECK = "custom_data_check";
    public static final String CUSTOM_DATA = "custom_data";
    public static final String DEVICE_CONFIG = "device_configuration";
    public static final String USER_CONFIG = "user_configuration";
    public static final String USER_EMAIL_STRING = "device_configuration_email_string";
    public static final String USER_ON_TV_SETTING = "device_configuration_on_tv_setting";
    public static final String USER_LIST = "user_list";
    public static final String SOURCE_ACTIVITY = "source_activity";
    public static final String SOURCE_FRAGMENT = "source_fragment";
}
