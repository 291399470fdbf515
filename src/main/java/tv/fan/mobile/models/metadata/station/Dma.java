package tv.fan.mobile.models.metadata.station;

/**
 *
 * This class will provide the field for the Dma partner data.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class Dma {
    /**
     * Code and rank are primitives, so each reads 0 when the key is absent.
     */
    public int code;
    public String name;
    public int rank;
}
