/*
 * A rating from one source, with its value, count and overview, plus the external reviews attached
 * to it.
 */
package tv.fan.mobile.models.metadata.extended.extendedrating;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExtendedRatingMetadata {

    public String source;
    public String type;
    /**
     * Typed as Number so both integer and decimal JSON values fit.
     */
    public Number value;
    public int count;
    public String overview;
    @SerializedName("external_reviews")
    public ArrayList<ExternalReview> externalReviews;
}
