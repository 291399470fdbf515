/*
 * Gson model for one rating source: its name, key, score, review count and the individual reviews
 * behind it.
 */
package tv.fan.mobile.models.browsecontent;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExternalRatings {

    @SerializedName("source_name")
    public String sourceName;

    @SerializedName("source_key")
    public String sourceKey;

    /**
     * Boxed Double, so an absent value stays null rather than 0.
     */
    @SerializedName("value")
    public Double value;

    @SerializedName("external_reviews")
    public List<ExternalReviews> externalReviews;

    @SerializedName("count")
    public int count;

    /**
     * A String here, unlike the int sourceId in ExternalId.
     */
    @SerializedName("source_id")
    public String sourceId;

}
