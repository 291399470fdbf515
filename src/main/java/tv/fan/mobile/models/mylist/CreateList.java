package tv.fan.mobile.models.mylist;

import com.google.gson.annotations.SerializedName;

/**
 *
 * Information:  All variables are public so that these can be get/set outside the class.
 * Use: To store the information related to the create myList.
 */
public class CreateList {
    /**
     * Gson only runs the field initializers if it can use the no-argument constructor, which this
     * class has implicitly.
     */
    public String name;
    @SerializedName("parameterized_name")
    public String parameterizedName;
    public String description;
    public String type;
    /**
     * The JSON key public is a Java keyword, so it is mapped onto isPublic.
     */
    @SerializedName("public")
    public boolean isPublic;
    @SerializedName("created_at")
    public String createdAt;
    /**
     * This defaults to 100 and keeps that value whenever the response has no status_code key.
     */
    @SerializedName("status_code")
    public int statusCode = 100;
}
