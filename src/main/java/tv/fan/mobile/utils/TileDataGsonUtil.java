/*
 * Lazily creates one shared Gson with the TileData deserializer registered. getInstance uses a
 * null check, then a class lock, then a second null check, so at most one instance is built under
 * contention.
 */
package tv.fan.mobile.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import tv.fan.mobile.models.browsecontent.TileData;

public class TileDataGsonUtil {

    private static TileDataGsonUtil instance = null;
    private Gson mTileDataGson = null;

    private TileDataGsonUtil() {
        mTileDataGson = new GsonBuilder()
                .registerTypeAdapter(TileData.class, new TileData.TileDataDeserilizer())
                .create();
    }

    /**
     * Thread safe DCL singleton
     */
    public static TileDataGsonUtil getInstance() {
        if (instance == null) {
            synchronized (TileDataGsonUtil.class) {
                if (instance == null) {
                    instance = new TileDataGsonUtil();
                }
            }
        }
        return instance;
    }

    public Gson getTileDataGson() {
        // Every caller gets the same Gson. Gson instances can be shared across threads for
        // fromJson and toJson.
        return mTileDataGson;
    }

}
