/*
 * A single external review: its date and link, its text and publisher, its author with a link, and
 * its score.
 */
package tv.fan.mobile.models.metadata.extended.extendedrating;

import com.google.gson.annotations.SerializedName;

public class ExternalReview {

    public String date;
    public String href;
    public String text;
    public String publisher;
    @SerializedName("author_name")
    public String authorName;
    @SerializedName("author_href")
    public String authorHref;
    /**
     * Typed as Number, which accepts either integer or decimal scores.
     */
    public Number value;
}
