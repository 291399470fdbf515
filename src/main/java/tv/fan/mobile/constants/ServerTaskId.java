/*
 * Defines the integer ids that label each kind of server request or result, such as content
 * details, watch-list edits, sign-in, person pages, live-TV listings and personalization events.
 * The values are compile-time constants, so they can serve as switch case labels and are inlined
 * into the classes that use them; changing a value means recompiling every user. Every value here
 * is distinct, but the numbering has gaps and is not in declaration order, so check the whole
 * class before picking a number for a new id.
 */
package tv.fan.mobile.constants;

public class ServerTaskId {

    /**
     * Declared first, but its value 30 sits between CUSTOM_ADD_AND_REMOVE (29) and REFRESH_LIST
     * (31), so 30 is taken even though the sequence below skips it.
     */
    public static final int ALL_ID_DATA = 30;
    public static final int BROWSE_ID = 1;
    public static final int DEEP_LINK_ID = 2;
    public static final int CONTENT_DETAILS = 3;
    public static final int CDP_CAST_DETAILS = 4;
    public static final int CDP_CREW_DETAILS = 5;
    public static final int CDP_REVIEWS = 6;
    public static final int CDP_BACKDROP = 7;
    public static final int CDP_SOUND_TRACK = 8;
    public static final int CDP_RELATED_APPS = 9;
    public static final int SIMILAR_MOVIES = 10;
    public static final int MORE_SEASON = 11;
    public static final int DIRECTER_NAME = 12;
    public static final int LAST_EPISODE_DETAILS = 13;
    public static final int EPISODE_TASK = 14;
    public static final int CLIPS = 15;
    public static final int TRAILER = 16;
    public static final int CDP_MAIN_DETAILS = 17;
    public static final int CONTENT_CAST_CREW_REQUEST = 18;
    public static final int ON_TV_LIST_REQUEST = 19;
    public static final int WATCH_LIST_ADDED = 20;
    public static final int WATCH_LIST_REMOVED = 21;
    public static final int WATCH_LIST_SEARCHED = 22;
    public static final int TWITTER_DATA_TASK = 23;
    public static final int WATCH_NOW = 24;
    public static final int CREATE_CUSTOM_LIST = 25;
    public static final int LOCAL_LIST_DETAILS = 26;
    public static final int SINGLE_LIST_ID = 27;
    public static final int ALL_IDS = 28;
    public static final int CUSTOM_ADD_AND_REMOVE = 29;
    public static final int REFRESH_LIST = 31;
    public static final int EPISODE_SEEN_STATUS = 32;
    public static final int EPISODE_SEEN_COUNT = 33;
    public static final int SEEN_STATUS_CHANGES = 34;
    public static final int SIGN_IN_SEEN_STATUS_CHANGES = 35;
    public static final int MORE_DETAILS = 36;
    public static final int EPISODE_ID = 37;
    public static final int EPISODE_NEW_SEEN = 38;
    public static final int SEARCH_TASK_ID = 39;
    public static final int FANHATTAN_SIGNIN_TASK = 40;
    /**
     * The sign-in and forgot-password failures have ids of their own, each one above its task id
     * (40 then 41, 42 then 43), and must not be confused with the task ids.
     */
    public static final int FANHATTAN_SIGNIN_TASK_ERROR = 41;
    public static final int FANHATTAN_FORGOT_PASSWORD_TASK = 42;
    public static final int FANHATTAN_FORGOT_PASSWORD_TASK_ERROR = 43;
    public static final int FACEBOOK_SIGNIN_TASK = 44;
    public static final int FANHATTAN_SIGNOUT_TASK = 45;
    public static final int NEXT_EPISODE_SEEN_STATUS = 46;
    public static final int NEXT_EPISODE_SEEN_STATUS_CHANGES = 47;
    public static final int PERSON_DETAILS = 48;
    public static final int PERSON_CREDITS = 49;
    public static final int PERSON_IMAGES = 50;
    public static final int CHECK_PERSON_FAN = 51;
    public static final int ADD_PERSON_FAN = 52;
    public static final int REMOVE_PERSON_FAN = 53;
    public static final int CHECK_PERSON_FAN_LOGIN = 54;
    /**
     * A general id, separate from the task-specific error ids 41 and 43.
     */
    public static final int ERROR = 55;
    public static final int SERVER_LIST_DETAILS = 56;
    public static final int WATCH_LIST_REFRESH = 57;
    public static final int SHOW_PROGRASS_BAR = 58;
    public static final int ON_TV_MAIN_LIST = 59;
    public static final int ON_TV_LIST_DETAILS = 60;
    public static final int ON_TV_LIST_DETAILS_HEADER = 61;
    public static final int ON_TV_CATEGORY_DETAILS_HEADER = 62;
    public static final int ON_TV_WATCH_LIST = 63;
    public static final int DELETE_CUSTOM_LIST = 64;
    public static final int SHOW_LIST_DETAILS = 65;
    public static final int MOVIE_LIST_DETAILS = 66;
    public static final int SIMILAR_CONTENT_ID = 67;
    public static final int PAGINATION_CAST = 68;
    public static final int PAGINATION_CREW = 69;
    public static final int UPDATE_CUSTOM_ITEM_LIST = 70;
    public static final int REFRESH_USER_LIST = 71;
    public static final int NEXT_EPISODE_DETAILS = 72;
    /**
     * Differs from LAST_EPISODE_DETAILS (13) only by the missing trailing S; the two are separate
     * ids and must not be swapped.
     */
    public static final int LAST_EPISODE_DETAIL = 73;
    public static final int SEASON_DETAILS = 74;
    public static final int ALL_SEASON_DETAILS = 75;
    public static final int GET_ALL_EPISODE_SEEN = 76;
    public static final int GET_ALL_EPISODE_SEEN_CHANGES = 77;
    public static final int LOAD_EPISODE_DATA = 78;
    /**
     * A separate id from CDP_REVIEWS (6); results tagged with one are not matched by a check for
     * the other.
     */
    public static final int CDP_NEW_REVIEWS = 79;

    /**
     * 81 and 82 are declared out of order, and no id uses 85 to 90.
     */
    public static final int MULTI_FOLD_DETAIL_TASK = 80;
    public static final int SUGGESTED_SEARCH_QUERY_TASK = 82;
    public static final int GPLUS_SIGNIN_TASK = 81;
    public static final int NEXT_PAGE_DETAIL_TASK = 83;
    public static final int SEASON_DETAIL_TASK = 84;
    public static final int TV_LISTING_BROWSE_CATEGORY_TASK = 91;
    public static final int TV_LISTING_CONFIG_DATA_TASK = 92;
    public static final int TV_LISTING_COLLECTION_TASK = 93;
    public static final int TV_LISTING_TMS_GENRES_TASK = 94;

    public static final int TV_LISTING_USER_LIST_TASK = 95;
    public static final int TV_LISTING_STATION_SCHEDULE_TASK = 96;

    public static final int LINEUP_STATIONS_TASK = 97;

    public static final int TV_LISTING_RECOMMENDATION_TASK = 98;

    /**
     * No id uses 99 or 100; the personalization-event ids run from 101 to 105.
     */
    public static final int PERSONALIZATION_EVENT_RATED_TASK = 101;
    public static final int PERSONALIZATION_EVENT_ADDED_TO_TASK = 102;
    public static final int PERSONALIZATION_EVENT_REMOVED_FROM_TASK = 103;
    public static final int PERSONALIZATION_EVENT_VIEWED_VOD__TASK = 104;
    public static final int PERSONALIZATION_EVENT_VIEWED_PROGRAM_TASK = 105;

    /**
     * These sit well above the rest: 121 is declared after 135 and 136, and no id uses 106 to 120
     * or 122 to 134.
     */
    public static final int BROWSE_RECOMMENDED_DATA = 135;
    public static final int BROWSE_RECOMMENDED_MULTI_GET = 136;

    public static final int PERSON_CREDITS_LIST = 121;

}
