/*
 * Describes one action by its text, type, url and title, plus a deep-link flag and a package name,
 * which maps from the keyword package.
 */
package tv.fan.mobile.models.watchnow;

import com.google.gson.annotations.SerializedName;

public class Action {
    public String action;
    public String text;
    public String type;
    public String url;
    public String title;
    @SerializedName("deep_link")
    public boolean isDeepLink;
    @SerializedName("package")
    public String packageName;
}
