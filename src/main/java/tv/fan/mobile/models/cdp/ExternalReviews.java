/*
 * One external review; author_name keeps its JSON name, author_href maps to authorHref, and value
 * is boxed.
 */
package tv.fan.mobile.models.cdp;

import com.google.gson.annotations.SerializedName;

public class ExternalReviews {

    public String text;
    public String author_name;

    @SerializedName("author_href")
    public String authorHref;
    public String publisher;
    public String date;
    public String href;
    public Double value;

}
