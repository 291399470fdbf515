/*
 * A lightweight reference to another item: a type string plus an IdObject that identifies it, with
 * no further metadata.
 */
package tv.fan.mobile.models.metadata;

public class FanTVItem {
    public String type;
    public IdObject id;
}
