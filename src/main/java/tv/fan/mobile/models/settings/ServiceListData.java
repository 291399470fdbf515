/*
 * Holds a key and path for one row, checked by default, with an empty path.
 */
package tv.fan.mobile.models.settings;

public class ServiceListData {
    public String key;
    public String path = "";
    public boolean isChecked = true;

}
