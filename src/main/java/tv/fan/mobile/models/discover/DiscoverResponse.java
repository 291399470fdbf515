/*
 * Parsed discover response: the two context strings, which map from snake_case keys, a version and
 * the Results page.
 */
package tv.fan.mobile.models.discover;

import com.google.gson.annotations.SerializedName;

public class DiscoverResponse {

    @SerializedName("query_context")
    public String queryContext;
    @SerializedName("details_context")
    public String detailsContext;
    public String version;
    public Results results;

}
