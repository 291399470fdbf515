package tv.fan.mobile.models.mylist;

import com.google.gson.annotations.SerializedName;

/**
 *
 * Information:  All variables are public so that these can be get/set outside the class.
 * Use: This is to be used in CreateListError class.
 */
public class Error {
    /**
     * Name and list_error hold the messages for the create-list error.
     */
    public String name;
    @SerializedName("list_error")
    public String listError;
}
