/*
 * Serializable record for a user list or list entry, parsed by Gson; its nested
 * ParameterizedListItem type is also Serializable.
 */
package tv.fan.mobile.models.mylist;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class MyListItem implements Serializable{
    public String name;
    @SerializedName("parameterized_name")
    public String parameterizedName;
    @SerializedName("display_name")
    public String displayName;
    /**
     * These initializers give an empty description and private visibility when the JSON omits
     * those keys.
     */
    public String description = "";
    public String category;
    public int slug;
    public String icon;
    public String type;

    @SerializedName("public")
    public boolean isPublic = false;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("created_at")
    public String created_at;
    @SerializedName("updated_at")
    public String updatedAt;
    /**
     * Both fields hold ParameterizedListItem entries but are read from the separate keys lists and
     * items.
     */
    public List<ParameterizedListItem> lists;
    public ArrayList<ParameterizedListItem> items;
}
