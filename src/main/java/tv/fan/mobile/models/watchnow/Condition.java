/*
 * Holds one comparison as a field, a comparator and a value.
 */
package tv.fan.mobile.models.watchnow;

public class Condition {
    public String field;
    public String comparator;
    public String value;
}
