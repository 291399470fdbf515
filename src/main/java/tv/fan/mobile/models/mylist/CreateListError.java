package tv.fan.mobile.models.mylist;

import com.google.gson.annotations.SerializedName;

/**
 *
 * Information:  All variables are public so that these can be get/set outside the class.
 * Use: To store the error information related to the create myList.
 */
public class CreateListError {
    /**
     * The default of 0 remains when the response omits status_code.
     */
    @SerializedName("status_code")
    public int statusCode = 0;
    @SerializedName("status_message")
    public String statusMessage;
    /**
     * This type is the Error class in this package, not java.lang.Error.
     */
    public Error errors;
}
