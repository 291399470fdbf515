/*
 * Review summary from one source: its name, key, boxed value, count and the individual
 * ExternalReviews read from the external_reviews key.
 */
package tv.fan.mobile.models.cdp;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Reviews {

    @SerializedName("source_name")
    public String sourceName;

    @SerializedName("source_key")
    public String sourceKey;

    public Double value;

    public int count;

    @SerializedName("external_reviews")
    public ArrayList<ExternalReviews> externalReviews;
}
