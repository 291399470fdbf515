/*
 * Name/value pair forming one key of a clip's deep link.
 */
package tv.fan.mobile.models.cdp;

public class ClipDeepLink {

    public String name;
    public String value;
}
