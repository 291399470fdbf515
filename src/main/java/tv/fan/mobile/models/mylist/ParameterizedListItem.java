package tv.fan.mobile.models.mylist;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class ParameterizedListItem implements Serializable {
    /**
     * An Integer rather than an int, so a missing id stays null instead of 0.
     */
    public Integer id;
    @SerializedName("parameterized_name")
    public String parameterizedName;
    public String type;
}
