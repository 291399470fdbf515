/*
 * Descriptive metadata for a clip; runtime_in_seconds parses to an int that reads 0 when the key
 * is absent.
 */
package tv.fan.mobile.models.cdp;

import com.google.gson.annotations.SerializedName;

public class ClipInformation {

    public String title;
    public String description;
    @SerializedName("thumbnail_url")
    public String thumbnailUrl;
    @SerializedName("clip_type")
    public String clipType;
    @SerializedName("runtime_in_seconds")
    public int runtimeInSeconds;
    public String content_rating;
}
