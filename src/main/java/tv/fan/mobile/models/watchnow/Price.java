/*
 * Holds an amount as a float with its currency string, both set at construction.
 */
package tv.fan.mobile.models.watchnow;

public class Price {
    public Price (float amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }
    public float amount;
    public String currency;
}
