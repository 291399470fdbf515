/*
 * Defines the parameter names used when building requests; each is a compile-time constant copied
 * into its users, and the value, not the constant name, is the text that appears in a request.
 */
package tv.fan.mobile.constants;

public class RequestKeys {
    public static final String OPERATOR = "operator";
    public static final String ITEMS = "items";
    public static final String ITEM = "item";
    public static final String ID = "id";
    public static final String VALUE = "value";
    public static final String DETAILS = "details";
    public static final String DURATION = "duration";
    /**
     * ITEM_ID ("item_id") and ID ("id") are distinct field names.
     */
    public static final String ITEM_ID = "item_id";
    public static final String USER_ID = "user_id";
    public static final String KEY = "key";
    public static final String POSITION = "position";
    public static final String CHANNEL_ID = "channel_id";
    public static final String PERSONALIZED = "personalized";
    public static final String FILTERS = "filters";
    public static final String TIMESTAMP = "timestamp";
    public static final String LIMIT = "limit";
    public static final String INTERSECTION_OF = "intersection_of";
    public static final String EVENT_TYPE = "event_type";
    public static final String QUERY_CONTEXT = "query_context";
    public static final String STATION_IDS = "station_ids";
    public static final String OTT_SERVICES = "ott_services";
    public static final String SPACE = "space";
    /**
     * Same text as ResponseKeys.NEXT.
     */
    public static final String NEXT = "next";
    public static final String TARGET = "target";
    public static final String RECOMMENDATION_TYPE = "recommendation_type";
    public static final String RATING = "rating";
    public static final String CONSTRAINT = "constraint";
    public static final String SOURCE = "source";
    public static final String EVENTS = "events";
    /**
     * PROFILE_ID and PROFILE_IDS both hold "profile_ids", so either one gives the same plural
     * field name.
     */
    public static final String PROFILE_ID = "profile_ids";
    public static final String PROFILE_IDS = "profile_ids";
}
