/*
 * Holds a process-wide map from list item id to type string. setList rebuilds the whole map from a
 * list of ParameterizedListItem. The other methods add, remove or check single ids.
 */
package tv.fan.mobile.utils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import tv.fan.mobile.models.mylist.ParameterizedListItem;

/**
 * Singleton class which stores my list entries
 */
public class WatchListData {

    private static WatchListData instance = null;
    /**
     * ConcurrentHashMap rejects null values, so adding a null type throws NullPointerException.
     */
    private ConcurrentHashMap<Integer, String> dataMap = null;//Should be concurrent

    private WatchListData() {
        dataMap = new ConcurrentHashMap<Integer, String>();
    }

    /**
     * Thread safe DCL singleton
     */
    public static WatchListData getInstance() {
        if (instance == null) {
            synchronized (WatchListData.class) {
                if (instance == null) {
                    instance = new WatchListData();
                }
            }
        }
        return instance;
    }

    public void clearDataEntry() {
        dataMap.clear();
    }

    public boolean isDataPresent(int key) {
        // The int key is autoboxed to Integer for the lookup.
        return dataMap.containsKey(key);
    }

    public void addDataEntry(int key, String value) {
        // A duplicate id overwrites the type stored earlier.
        dataMap.put(key, value);
    }

    public void removeDataEntry(int key) {
        dataMap.remove(key);
    }

    public synchronized void setList(ArrayList<ParameterizedListItem> mList)
    {
        try
        {
            // Clears first so the map holds only mList's entries; a null or empty list leaves it
            // empty. synchronized only serializes calls to setList. The single-entry methods are
            // not synchronized, so they can run during a rebuild and see a partly filled map.
            clearDataEntry();
            if(mList != null) {
                if (mList.size() > 0) {
                    for (int i = 0; i < mList.size(); i++)
                        addDataEntry(mList.get(i).id, mList.get(i).type);
                }
            }
        }catch (Exception e)
        {
            // An exception, such as a null item or null type, ends the loop and leaves whatever
            // entries were added before it.
            e.printStackTrace();
        }

    }

}
