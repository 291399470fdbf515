package tv.fan.mobile.models.metadata.movie;

/**
 *
 * This class will provide the field for the just code and name type.
 * Information:  All variables are public so that these can be get/set outside the class.
 */
public class CodeName {
    /**
     * Both fields map to JSON keys of the same names, so renaming either one breaks Gson parsing.
     */
    public String code;
    public String name;
}
