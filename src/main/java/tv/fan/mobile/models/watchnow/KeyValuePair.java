/*
 * Holds one name and value pair; WatchNowData keeps its deep link keys as these.
 */
package tv.fan.mobile.models.watchnow;

public class KeyValuePair {
        public String name;
        public String value;
}
