package tv.fan.mobile.constants;

/**
 * This class contains response parameters keys
 */
public class ResponseKeys {
    /**
     * Same "next" field name as RequestKeys.NEXT, but this one is read from responses.
     */
    public static final String NEXT = "next";
    public static final String RESULTS = "results";
}
