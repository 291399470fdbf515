/*
 * Clip price as an integer amount with its currency string.
 */
package tv.fan.mobile.models.cdp;

public class ClipPrice {

    public int amount;
    public String currency;
}
