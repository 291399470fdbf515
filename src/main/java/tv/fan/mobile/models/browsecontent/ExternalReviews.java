/*
 * Gson model of one external review, with the author and link keys renamed to camelCase fields.
 */
package tv.fan.mobile.models.browsecontent;

import com.google.gson.annotations.SerializedName;

public class ExternalReviews {

    public String text;

    @SerializedName("author_name")
    public String authorName;

    @SerializedName("author_href")
    public String authorLink;

    public String publisher;
    public String date;

    @SerializedName("href")
    public String link;

    /**
     * Primitive double, so an absent value reads as 0.0.
     */
    public double value;

}
