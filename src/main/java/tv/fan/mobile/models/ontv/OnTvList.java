package tv.fan.mobile.models.ontv;

import java.io.Serializable;
import java.util.List;

/**
 * This class will provide the list class of OnTvListItem
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class OnTvList implements Serializable{
    /**
     * These values are set by the app, and this class has no Gson annotations.
     */
    public long window;
    public long startTime;
    /**
     * The list must hold Serializable items for the object to serialize, which OnTvListItem is.
     */
    public List<OnTvListItem> eventList;
}
