package tv.fan.mobile.models.mylist;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 *
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class MyList implements Serializable {
    /**
     * MyList is Serializable, so every field type it holds must also be Serializable.
     */
    @SerializedName("item_count")
    public int itemCount;

    /**
     * These items are MyListItem, which implements Serializable.
     */
    public List<MyListItem> items;
    public int page;
    public String order;
    @SerializedName("per_page")
    public int perPage;
}
