/*
 * Identifies an item by three strings, source, space and key, and is Serializable so it can be
 * passed where Java serialization is used.
 */
package tv.fan.mobile.models.metadata;

import java.io.Serializable;

public class IdObject implements Serializable {
    public String source;
    public String space;
    public String key;

    /**
     * Stores the three parts exactly as given, with no checks for null or empty values.
     */
    public IdObject(String source, String space, String key) {
        this.source = source;
        this.space = space;
        this.key = key;
    }
}
