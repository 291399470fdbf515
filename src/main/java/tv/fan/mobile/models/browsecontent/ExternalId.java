/*
 * Gson model for one external identifier attached to a title.
 */
package tv.fan.mobile.models.browsecontent;

import com.google.gson.annotations.SerializedName;

public class ExternalId {
    public String source;
    /**
     * source_id is parsed as an int here, while ExternalRatings keeps its source_id as a String.
     */
    @SerializedName("source_id")
    public int sourceId;
    @SerializedName("source_name")
    public String sourceName;
    @SerializedName("source_key")
    public String sourceKey;
}
