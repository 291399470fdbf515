package tv.fan.mobile.constants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fixed values shared by the tasks and screens.
 */
public class Constants {

    /**
     * Status codes that mean a failed call even when they arrive in a normal reply body.
     */
    public static final List<Integer> ERROR_CODE_List = Arrays.asList(400, 401, 403, 404, 409, 500);

    /**
     * Providers (mso) whose live channels the app can play itself.
     */
    public static final List<String> INTERNAL_TV_PROVIDERS = Arrays.asList("twc");

    /**
     * Currency code to the symbol shown before a price.
     */
    public static final Map<String, String> MY_CURRENCIES = new HashMap<>();

    static {
        // Several codes share "$". A code not listed gives null from get.
        MY_CURRENCIES.put("USD", "$");
        MY_CURRENCIES.put("CAD", "$");
        MY_CURRENCIES.put("MXN", "$");
        MY_CURRENCIES.put("CLP", "$");
        MY_CURRENCIES.put("EUR", "€");
        MY_CURRENCIES.put("GBP", "£");
    }

    /**
     * The "source_activity" name of the splash screen.
     */
    public static final String SPLASH_SCREEN_NAME = "SplashScreen";
}
