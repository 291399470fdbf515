/*
 * Lists, as string sets, the service categories, services, platforms, partners, source ids and
 * program format ids of one availability source.
 */
package tv.fan.mobile.models.settings;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class AvailableSource {
    /**
     * Sets keep each value at most once, so duplicates in the JSON collapse.
     */
    @SerializedName("service_category")
    public Set<String> serviceCategory;
    public Set<String> service;
    public Set<String> platform;
    public Set<String> partner;
    @SerializedName("availability_source_id")
    public Set<String> sourceId;
    @SerializedName("program_format_id")
    public Set <String> programFormatId;

}
