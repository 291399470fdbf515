/*
 * Holds the human-readable strings used as analytics event names, parameter names and parameter
 * values, loosely grouped by the section comments in the class. Every member is a public static
 * final String set from a literal, so each is a compile-time constant that Java copies into the
 * classes that use it; a changed value reaches those classes only after they are recompiled. There
 * are no methods and no state beyond these constants, and nothing here ties an event to the
 * parameters it carries. Several fields share one string value, so comparing strings cannot tell
 * those fields apart.
 */
package tv.fan.mobile.constants;

/**
 * Every member is static and the class keeps its implicit public constructor, so an instance would
 * hold nothing; code reads the fields through the class name.
 */
public class AnalyticsConstants {
    //    mobile specific event
    public static final String LAUNCH = "Launch";
    /**
     * MAIN_MENU_ITEM_SELECT and ITEM_SELECT are separate strings, so selections recorded under one
     * never merge with the other.
     */
    public static final String MAIN_MENU_ITEM_SELECT = "Main Menu Item Select";
    public static final String ITEM_SELECT = "Item Select";

    public static final String RESUME = "Resume";
    public static final String USER_STATE = "User State";
    public static final String AUTHENTICATION_TYPE = "Authentication Type";
    public static final String STATUS = "Status";
    /**
     * This value differs from FANTV_ID further down, so the two constants give two separate
     * parameter names.
     */
    public static final String FAN_TV_UUID = "Fan TV UUID";
    public static final String VIEW = "View";
    public static final String DEVICE_TYPE = "Device Type";
    public static final String TYPE = "Type";
    public static final String PLATFORM = "Platform";
    /**
     * The string is only "Device"; the word model appears in the constant name alone, so anything
     * matching on the recorded text must use "Device".
     */
    public static final String DEVICE_MODEL = "Device";
    public static final String ORIENTATION = "Orientation";
    public static final String TIMEZONE = "Timezone";
    public static final String VALUE = "Value";
    public static final String TRIGGER = "Trigger";
    public static final String ENABLE_LIVE_TV = "Enable Live TV";

    public static final String DISABLE_LIVE_TV = "Disable Live TV";
    public static final String SET_LIVE_TV_PROVIDER = "Set Live TV Provider";
    public static final String MY_TV_PROVIDER = "My TV Provider";
    public static final String ROTTEN_TOMATOES = "Rotten Tomatoes";
    public static final String METACRITIC = "Metacritic";
    public static final String SIMILAR_SHOWS = "Similar Shows";
    public static final String SIMILAR_MOVIES = "Similar Movies";
    public static final String WATCHNOW_OTHERS = "WatchNow Others";
    public static final String CDP = "CDP";
    public static final String CDP_WATCHNOW_PANEL = "CDP WatchNow Panel";
    public static final String CDP_WATCHNOW_PANEL_HEADER = "CDP WatchNow Panel Header";
    public static final String CDP_WATCHNOW_PANEL_OTHERS = "CDP WatchNow Panel Others";
    public static final String ON_TV_PANEL = "On TV Panel";
    public static final String ON_TV_PANEL_HEADER = "On TV Panel Header";
    /**
     * The value leaves out the word Panel that the constant name contains, unlike
     * ON_TV_PANEL_HEADER, so matching must use "On TV Availabilities".
     */
    public static final String ON_TV_PANEL_AVAILABILITIES = "On TV Availabilities";
    public static final String ON_TV_OTHERS = "On TV Others";
    public static final String ON_TV_DETAILS = "On TV Details";
    public static final String TV_CREDITS = "TV Credits";
    public static final String MOVIE_CREDITS = "Movie Credits";
    public static final String BIO_DETAILS = "Bio Details";
    public static final String WATCHNOW_FILTER = "WatchNow Filter";
    /**
     * SELECT_WATCH_NOW_SERVICE further down holds the identical string, so either constant gives
     * the same text and equals() cannot tell them apart.
     */
    public static final String SELECT_WATCHNOW_SERVICE = "Select WatchNow Service";
    public static final String PLAYER = "Player";
    public static final String SERVICE_TYPE = "Service Type";
    public static final String SERVICE_NAME = "Service Name";
    public static final String CDP_COVER_PAGE = "CDP Cover Page";
    public static final String COVER_PAGE_TRAILER = "Cover Page Trailer";
    public static final String WATCH_TRAILER = "Watch Trailer";
    public static final String UNSEEN = "Unseen";
    public static final String SEEN = "Seen";
    public static final String MARK_SEEN = "Mark Seen";
    /**
     * The value ends in lower-case "id", unlike "Episode ID" and "Season ID"; string equality is
     * case-sensitive, so this key never matches a "Series ID" spelling.
     */
    public static final String SERIES_ID = "Series id";
    public static final String SERIES_NAME = "Series Name";
    public static final String TMS_ID = "TMS Id";
    public static final String TOP_BAR = "Top Bar";
    public static final String OVERFLOW_MENU = "Overflow Menu";
    public static final String PROGRAM_INFO = "Program Info";
    public static final String SHARE_ITEM = "Share Item";
    /**
     * Same value as SELECT_WATCHNOW_SERVICE; because Java interns equal string literals, the two
     * fields even refer to the same String object.
     */
    public static final String SELECT_WATCH_NOW_SERVICE = "Select WatchNow Service";
    public static final String ADD_TO_LIST = "Add To List";
    public static final String ADD_TO_IM_FAN = "Add To I'm a Fan";
    public static final String ADD_TO_WATCHLIST = "Add To WatchList";
    public static final String BROWSE = "Browse";
    public static final String HIDE = "Hide";
    /**
     * LANDSCAPE and PORTRAIT are plain value strings; ORIENTATION above is a separate key string.
     */
    public static final String LANDSCAPE = "Landscape";
    public static final String PORTRAIT = "Portrait";
    public static final String TIMESLOT = "Timeslot";
    public static final String MSO = "MSO";
    public static final String TMS_STATION = "TMS Station";
    public static final String ALL_SERVICES_TOGGLE = "All Services Toggle";
    public static final String SERVICE_TOGGLE = "Service Toggle";
    public static final String MY_SERVICES = "My Services";
    public static final String CHANNEL = "Channel";
    public static final String VOLUME_CONTROL = "Volume Control";
    //mobile events
    public static final String MAIN_MENU = "Main Menu";
    public static final String FIRST_TIME = "First Time";
    public static final String SETTINGS = "Settings";
    /**
     * The value writes timezone in lower case, while TIMEZONE holds "Timezone", so the two differ
     * in more than the Set prefix.
     */
    public static final String SET_TIMEZONE = "Set timezone";

    //    common event_params
    public static final String LIST_TYPE = "List Type";
    public static final String EVENT_NAME = "Event Name";
    public static final String LIST_TYPE_EDITORIAL = "Editorial";
    public static final String LIST_TITLE = "List Title";
    public static final String LIST_ID = "List ID";
    public static final String LIST_NAME = "List Name";
    public static final String SERVICE_ITEM_PRICE = "Service Item Price";
    /**
     * ALL, ON and OFF are short generic values that carry no event context of their own.
     */
    public static final String ALL = "All";
    public static final String ON = "On";
    public static final String OFF = "Off";
    public static final String LOCATION = "Location";
    public static final String FANTV_ID = "Fan TV ID";
    public static final String ANALYTICS_ID = "Analytics ID";
    public static final String EPISODE_ID = "Episode ID";
    public static final String NONE = "None";
    public static final String MOVIES = "Movies";
    /**
     * The value is "Series", not "TV Series", and it differs from both SHOWS and SHOW.
     */
    public static final String TV_SERIES = "Series";
    public static final String MOVIE = "Movie";
    public static final String STANDARD = "Standard";
    public static final String MINE = "Mine";
    public static final String REMOVE_FROM_IM_FAN = "Remove From I'm a Fan";
    public static final String REMOVE_FROM_WATCHLIST = "Remove From WatchList";
    public static final String ITEM_ID = "Item ID";
    public static final String ITEM_TYPE = "Item Type";
    public static final String ITEM_NAME = "Item Name";
    public static final String ITEM_DETAILS = "Item Details";
    /**
     * CLIP and TYPE_CLIP hold the same string, as do EPISODE and TYPE_EPISODE, so picking one over
     * the other changes nothing in the text that is produced.
     */
    public static final String CLIP = "Clip";
    public static final String SHOWS = "Shows";
    public static final String ITEM_POSIION = "Item Position";
    /**
     * SEARCH_TERM and SEARCH_QUERY are distinct strings, so data recorded under one key is not
     * found under the other.
     */
    public static final String SEARCH_TERM = "Search Term";
    public static final String SEARCH_QUERY = "Search Query";
    public static final String TREATMENT = "Treatment";
    public static final String EPISODE = "Episode";
    public static final String SEARCH = "Search";
    public static final String SERIES_DETAILS = "Series Details";
    public static final String SHOW = "Show";
    /**
     * Identical to SHOW just above despite the separate name; both give "Show".
     */
    public static final String INITIAL_CAPS_SHOW = "Show";
    public static final String GENRE = "Genre";
    public static final String LIVE = "Live";
    public static final String SPORTS = "Sports";
    public static final String CREATE_LIST = "Create List";
    public static final String EDIT_LIST = "Edit List";
    public static final String MY_LISTS = "My Lists";
    public static final String LIST_SELECT = "List Select";
    public static final String DELETE_LIST = "Delete List";
    public static final String REMOVE_FROM_LIST = "Remove From List";
    /**
     * The only value in this class written entirely in lower case; a consumer matching on "User"
     * will not match it.
     */
    public static final String USER = "user";
    public static final String POSTER = "Poster";
    public static final String BACKDROP = "Backdrop";
    /**
     * LINE_UP_ID later in the class repeats this exact "Lineup ID" string.
     */
    public static final String LINEUP_ID = "Lineup ID";
    /**
     * CAST_AND_CREW_DETAIL further down differs from this value only by the final letter s, so the
     * two are distinct strings.
     */
    public static final String CAST_AND_CREW_DETAILS = "Cast & Crew Details";
    public static final String TYPE_SEASON = "Season";
    public static final String GENERIC_CDP = "Generic CDP";
    public static final String TYPE_CLIP = "Clip";
    public static final String EPISODE_GUIDE = "Episode Guide";
    public static final String EPISODE_GUIDE_PANEL_HEADER = "Episode Guide Panel Header";
    public static final String EPISODE_NAME = "Episode Name";
    public static final String EPISODE_NUMBER = "Episode Number";
    public static final String LINK = "Link";
    public static final String EPISODE_SELECT = "Episode Select";
    public static final String SEASON_SELECT = "Season Select";

    public static final String SEASON_NUMBER = "Season Number";
    public static final String SEASON_ID = "Season ID";
    public static final String TYPE_EPISODE = "Episode";
    public static final String CAST_AND_CREW_DETAIL = "Cast & Crew Detail";
    public static final String TYPE_PERSON = "Person";
    public static final String ERROR_TYPE = "Error Type";
    public static final String TEXT_SEARCH = "Text Search";
    public static final String VOICE_SEARCH = "Voice Search";
    /**
     * Despite the TIME suffix in both names, RECOGNITION_TEXT_TIME and SILENCE_DETECTION_TIME hold
     * plain labels with no unit or duration in the text.
     */
    public static final String RECOGNITION_TEXT_TIME = "Text Recognition";
    public static final String SILENCE_DETECTION_TIME = "Silence Detection";
    public static final String LIVE_TV_EVENT = "Live TV Event";
    public static final String PRIVATE = "Private";
    public static final String PUBLIC = "Public";
    public static final String LIST_PRIVACY_TOGGLE = "List Privacy Toggle";
    public static final String LIST_LAYOUT_TOGGLE = "List Layout Toggle";
    public static final String FACEBOOK = "Facebook";
    public static final String GPLUS = "Google+";
    public static final String HELP_AND_SUPPORT = "Help & Support";
    public static final String LINEUP_SELECT = "Lineup Select";
    /**
     * SIGNED_IN and SIGNED_OUT are hyphenated, while SIGN_IN, SIGN_OUT and SIGN_UP use spaces;
     * these are all separate strings.
     */
    public static final String SIGNED_IN = "Signed-In";
    public static final String SIGN_IN = "Sign In";
    public static final String PRIVACY_POLICY = "Privacy Policy";
    public static final String SIGN_OUT = "Sign Out";
    public static final String TC = "T&C";
    public static final String ANTENNA = "Antenna";
    public static final String CABLE = "Cable";
    public static final String SATELLITE = "Satellite";
    public static final String TV_PROVIDER = "TV Provider";
    public static final String NEXT_EPISODE = "Next Episode";
    public static final String LAST_EPISODE = "Last Episode";
    public static final String ON_TV_EPISODE = "On TV Episode";
    public static final String EPISODE_CDP = "Episode CDP";
    public static final String EPISODE_CDP_PANEL_HEADER = "Episode CDP Panel Header";
    public static final String EPISODE_CDP_WATCHNOW_OTHERS = "Episode CDP WatchNow Others";
    public static final String EPISODE_GUIDE_MORE_EPISODES = "Episode Guide More Episodes";
    /**
     * Both review strings begin with the plural "Reviews" although the constant names say REVIEW.
     */
    public static final String REVIEW_DETAILS = "Reviews Details";
    public static final String REVIEW_FILTER = "Reviews Filter";

    /**
     * The capital L matches ADD_TO_WATCHLIST and REMOVE_FROM_WATCHLIST, which write WatchList the
     * same way.
     */
    public static final String WATCHLIST = "WatchList";
    public static final String SIGNED_OUT = "Signed-Out";
    public static final String LIST_FILTER = "List Filter";
    public static final String FUTURE_EPISODES_DETAILS = "Future Episodes Details";
    public static final String TYPE_PHOTO = "Photo";
    public static final String EPISODE_GUIDE_DETAILS = "Episode Guide Details";

    public static final String CAST_AND_CREW_FILTER = "Cast & Crew Filter";
    public static final String CAST = "Cast";
    public static final String CREW = "Crew";
    public static final String TEAM = "Team";

    public static final String TV_LISTINGS = "TV Listings";
    public static final String TV_LISTINGS_FILTER = "TV Listings Filter";

    public static final String SEARCH_RESULTS = "Search Results";


    public static final String REMOTE_NOTIFICATION = "Remote Notification";
    public static final String TV_LISTINGS_TIMELINE = "TV Listings Timeline";
    public static final String ON_NOW_LISTING_FILTER = "On Now Listing Filter";
    public static final String ON_NOW_LISTING_GENRE_FILTER = "On Now Listing Genre Filter";
    public static final String ON_NOW_LISTINGS_BROWSER = "On Now Listings Browser";
    public static final String PDP = "PDP";
    public static final String FILTER = "Filter";
    public static final String PEOPLE = "People";
    public static final String SEARCH_TYPE = "Search Type";
    /**
     * Same string as LINEUP_ID, so the two fields are interchangeable in output.
     */
    public static final String LINE_UP_ID = "Lineup ID";
    public static final String TOURNAMENT = "Tournament";
    public static final String FILTER_TYPE = "Filter Type";
    public static final String SUB_FILTER_TYPE = "Sub Filter Type";
    public static final String SIGN_IN_CANCEL = "Sign In Cancel";
    public static final String FORGOT_PASSWORD = "Forgot Password";
    public static final String SIGN_UP = "Sign Up";
    /**
     * SUCCESS and FAIL are plain outcome values, and the second is the bare word "Fail".
     */
    public static final String SUCCESS = "Success";
    public static final String FAIL = "Fail";
    public static final String SIGN_UP_CANCEL = "Sign Up Cancel";

    public static final String LINEUP_FILTER = "Lineup Filter";

    public static final String SEARCH_CANCEL = "Search Cancel";
    public static final String SEARCH_IN_FOCUS = "Search In Focus";

    /**
     * WATCH_NOW_DETAILS_FILTER and WATCHNOW_DETAILS both spell WatchNow as one word in the value,
     * even though one constant name splits it.
     */
    public static final String WATCH_NOW_DETAILS_FILTER = "WatchNow Details Filter";
    public static final String WATCHNOW_DETAILS = "WatchNow Details";
}
