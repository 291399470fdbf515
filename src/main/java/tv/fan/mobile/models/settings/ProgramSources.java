/*
 * Maps string keys to AvailableSource and Service entries read from JSON.
 */
package tv.fan.mobile.models.settings;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ProgramSources {
    /**
     * The LinkedHashMap keeps availability sources in insertion order, unlike the plain HashMap
     * used for services.
     */
    @SerializedName("availability_source")
    public LinkedHashMap<String,AvailableSource> availableSource;
    public HashMap<String ,Service> service;

}
