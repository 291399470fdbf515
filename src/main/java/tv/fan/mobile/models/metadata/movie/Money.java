package tv.fan.mobile.models.metadata.movie;

/**
 *
 * This class will provide the field for the just budget, popularity and increase_budget etc type.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class Money {
    /**
     * Number leaves the numeric type open, so whole and decimal amounts both parse; read it
     * through a method such as doubleValue().
     */
    public Number amount;
    public String currency;
}
