/*
 * Defines the string keys used to store and read back values passed between components; whatever
 * stores a value and whatever reads it must use the same constant, since a key that differs in any
 * character finds nothing. Each field is a compile-time constant copied into the classes that use
 * it. Many values do not follow their constant names, and several differ only in case or
 * separators, which Java string comparison treats as different keys.
 */
package tv.fan.mobile.constants;

public class BundleKeys {
    public static final String GAME_DETAILS = "game_details";
    public static final String ID = "id";
    public static final String CONTENT = "bundle_content";
    public static final String TYPE = "type";
    /**
     * TITLE maps to "seasontitle", not "title", and TITLE_KEY maps to "titlekey"; the two never
     * address the same entry.
     */
    public static final String TITLE = "seasontitle";
    public static final String TITLE_KEY = "titlekey";
    /**
     * KEY is "bundleKey" and BUNDLE_KEY is "bundlekey"; they differ only in the case of one
     * letter, so they name two different entries.
     */
    public static final String KEY = "bundleKey";
    public static final String BUNDLE_KEY = "bundlekey";
    public static final String BUNDLE_KEY_ROTTEN = "bundlekeyrotten";
    public static final String BUNDLE_KEY_METACRITIC = "bundlekeymeta";
    public static final String BUNDLE_TITLE = "bundleTitle";
    public static final String FRAGMENT_TO_START = "fragment_to_start";
    /**
     * BUNDLE_PARAMETER is "parameter" while PARAMETER below is "parametertype", so these similarly
     * named constants are not interchangeable.
     */
    public final static String BUNDLE_PARAMETER = "parameter";
    /**
     * BUNDLE_CONTENT_TYPE ("contenttype") and CONTENT_TYPE ("content_type") differ by an
     * underscore, so they are separate keys.
     */
    public static final String BUNDLE_CONTENT_TYPE = "contenttype";
    public static final String DEEPLINKID = "DeepLinkId";
    public static final String RUNTIME = "run_time";
    /**
     * The same string as PrefKeys.TILE_DETAILS; USER_LIST likewise equals PrefKeys.USER_LIST.
     */
    public static final String TILE_DETAILS = "tile_details";
    public static final String CONTENT_TYPE = "content_type";
    public static final String CONTENT_ID = "content_id";
    public static final String CONTENT_PREFIX = "content_prefix";
    public static final String CONTENT_TITLE = "content_title";
    public static final String CONTENT_DATA = "content_data";
    public static final String CONTEXT_SEARCH_STRING = "context_search_string";
    public static final String NEXT_SEARCH_STRING = "next_search_string";
    public static final String BUNDLE_TILES = "bundleTiles";
    public static final String CONTENT_POSITION = "content_position";
    public static final String ITEM_POSITION = "item_position";
    public static final String USER_LIST = "user_list";
    public static final String PARAMETER = "parametertype";
    public static final String ACTIVITY_TO_START = "activity_to_start";
    public static final String LINE_UP_DATA = "bundle_line_up_data";

    /**
     * PATH and DATA hold specific values, "bg_blur_path" and "sound_track_data", so their short
     * names do not show what they address.
     */
    public static final String PATH = "bg_blur_path";
    public static final String DATA = "sound_track_data";
    public static final String SETTING_CHANGE = "setting_change";
    public static final String SETTING_SERVICE_CHANGE = "setting_service_change";
    public static final String SET_BACKGROUND_BITMAP = "set_background_bitmap";
    public static final String PLAYBACK_LIST_ICON = "playback_list_icon";
    public static final String PLAYBACK_ITEMS = "playback_items";
    public static final String PLAYBACK_ITEM_POSITION = "playback_items_position";
    public static final String DATE = "date";
    public static final String TOTAL_ITEMS = "total_items";
    public static final String ON_TV_LIST_DATA = "on_tv_list_data";
    public static final String ON_TV_LIST_EVENT_DATA = "on_tv_list_event_data";


    public static final String PAGE = "page";
    public static final String IS_CDP_PAGE = "cdp_page";
    public static final String URL_PATH = "url_path";
    public static final String MORE_SEASON_DETAILS = "more_season_details";
    public static final String SEASON_ID = "season_id";
    public static final String SEASON_REFRESH = "season_refresh";

    public static final String LIST_TYPE = "list_type";
    public static final String LIST_ITEM = "List_item";
    public static final String IM_FAN_LIST_ID = "Im_fan_list_id";
    public static final String WATCH_LIST_ID = "watch_list_id";
    public static final String SEASON_DETAILS = "SeasonDetails";
    public static final String IS_FROM_DEEP_LINK = "isfromdeeplink";
    public static final String CDP_DATA = "cdp_data";
    public static final String DATA_SLUG = "data_slug";
    /**
     * DATA_TILE holds "data_title"; use the constant rather than retyping a value guessed from its
     * name.
     */
    public static final String DATA_TILE = "data_title";
    public static final String NEXT_PROGRAM = "NextProgram";
    public static final String SEARCH_MULTI_GET_DATA = "search_multi_get_data";
    public static final String SEARCH_REQUEST_DATA = "search_request_data";
    public static final String REVIEW_DATA = "review_data";
    /**
     * This value contains a space and reads "episodeTitle details"; readers must use this exact
     * text, not "episode_id".
     */
    public static final String EPISODE_ID = "episodeTitle details";
    public static final String MEDIA_TYPE = "MediaType";
    public static final String SEARCH_RESULT = "search_result";
    /**
     * Identical to AnalyticsConstants.TRIGGER, "Trigger".
     */
    public static final String TRIGGER = "Trigger";
    public static final String IS_FROM_SEARCH_ACTIVITY = "isfromSearchActivity";
    public static final String PLAYER_TYPE = "PlayerType";
    public static final String RECOGNIZED_TEXT = "recognized_text";
    /**
     * The value is "on_tv_from", which does not contain the word ENABLE from the name.
     */
    public static final String ON_TV_ENABLE = "on_tv_from";
    public static final String CONTENT_DATA_MINE = "content_mine";
    public static final String CONTENT_DATA_ALL = "content_all";
    public static final String TILE_DATA = "bundleTileData";
    public static final String BUNDLE_PERSON_TITLE = "bundlePersonTitle";
    public static final String BUNDLE_PERSON_PATH = "bundlePersonPath";
    public static final String BUNDLE_PERSON_ID = "PersonId";
}
