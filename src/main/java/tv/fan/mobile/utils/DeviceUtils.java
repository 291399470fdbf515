/*
 * Provides device, locale and screen facts to the rest of the app through one lazily built
 * singleton whose constructor snapshots the default display's metrics into mDisplayMetrics. The
 * instance methods that size layouts (grid columns, screen diagonal, pixel conversions, device
 * model bucket) read that snapshot, so getInstance rebuilds the instance whenever the
 * configuration orientation differs from the last one it saw. Static locale helpers read the
 * application context's configuration directly and need no instance. Other methods set system UI
 * visibility flags on a decor view and measure the status and navigation bars from platform
 * dimension resources.
 */
package tv.fan.mobile.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.google.gson.Gson;

import java.util.Locale;
import java.util.UUID;

import tv.fan.mobile.FanTv;
import tv.fan.mobile.models.userconfiguration.UserConfiguration;

public class DeviceUtils {
    /**
     * Snapshot of the default display taken once in the constructor and never refreshed in place,
     * so width and height reflect the orientation at the moment the instance was built.
     */
    private DisplayMetrics mDisplayMetrics;

    private WindowManager mWindowManager;

    private static Context sContext = null;

    private static DeviceUtils sInstance = null;

    /**
     * Last orientation getInstance compared against. It starts as portrait and is not set on first
     * construction, so an instance first built in landscape is rebuilt once on the next call.
     */
    private static int sCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;

    private DeviceUtils() {
        sContext = FanTv.getAppContext();
        mDisplayMetrics = new DisplayMetrics();
        mWindowManager = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        LogUtils.d("DeviceUtils", "Density : " + mDisplayMetrics.density);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Each later call
     * replaces the instance when the orientation has changed, so callers should fetch it again
     * rather than keep a reference across rotations.
     */
    public static synchronized DeviceUtils getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceUtils();
        } else {
            if (sContext.getResources().getConfiguration().orientation != sCurrentOrientation) {
                sCurrentOrientation = sContext.getResources().getConfiguration().orientation;
                sInstance = new DeviceUtils();
            }
        }

        return sInstance;
    }

    /**
     * Derives a UUID string from build fields plus the device serial. The first part is a fixed
     * prefix followed by seven digits, each the length of one Build field modulo 10; for example,
     * a BOARD of length 7 and a BRAND of length 12 give the digits 7 and 2. That text's hash
     * becomes the UUID's high 64 bits and the serial's hash becomes the low 64 bits, both
     * sign-extended from int.
     */
    @SuppressLint("NewApi")
    public String getUniquePsuedoID() {
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        String serial = null;
        String uniqueId = null;
        try {
            // Reading SERIAL by reflection means a missing field or any access failure lands in
            // the catch block instead of failing the call.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            uniqueId = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // Fall back to a fixed value when the serial can't be read
            serial = "serial";
            // With the fixed serial, the ID depends only on the build-field digits, so devices
            // with equal field lengths get the same value.
            uniqueId = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }

        return uniqueId;
    }

    public String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public String getProvider() {
        return Build.BRAND;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Avoids repeating the maker in the name. With manufacturer "Maker" and model "Maker 5" it
     * returns "MAKER 5"; with model "X5" it returns "MAKER X5". The prefix check is
     * case-sensitive, so a model of "maker 5" becomes "MAKER MAKER 5".
     */
    public String getProductName() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return (manufacturer + " " + model).toUpperCase();
        }
    }

    public String getDeviceId() {
        return Build.SERIAL;
    }

    public String getDeviceName() {
        return "Android";
    }

    public String getDevicePlatform() {
        return "Android Mobile";
    }

    public String getOsName() {
        return "android_mobile";
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize attribute and converts it to pixels with the current
        // metrics; returns 0 when the theme does not define it.
        if (sContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, sContext.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Maps the configuration locale to a small set of tags: German gives de-DE, and Spanish gives
     * es-CL for Chile and es-MX for every other country. Any other language, or any exception,
     * falls back to en-US.
     */
    public static String getFanTVApiLocale() {
        try {
            Locale locale = FanTv.getAppContext().getResources().getConfiguration().locale;
            if ("de".equals(locale.getLanguage())) {
                return "de-DE";
            } else if ("es".equals(locale.getLanguage())) {
                return "CL".equals(locale.getCountry()) ? "es-CL" : "es-MX";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "en-US";
    }

    public static String getDeviceLocaleLangCountryCode() {
        Locale locale = FanTv.getAppContext().getResources().getConfiguration().locale;
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getDeviceLocaleLangCode() {
        Locale locale = FanTv.getAppContext().getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    public static String getLocaleLangCountryCode( Locale locale ) {
        return locale.getLanguage() + "-" + locale.getCountry();
    }
    public static Locale getDeviceLocale() {
        Locale locale = FanTv.getAppContext().getResources().getConfiguration().locale;
        return locale;
    }

    /**
     * Keeps the configured locale, country included, only when its language is English, Spanish,
     * German or French. Any other language is replaced by a bare English locale with no country.
     */
    public static Locale getCurrentLocale() {
        Locale locale = FanTv.getAppContext().getResources().getConfiguration().locale;
        if( "en".equals( locale.getLanguage() )
            || "es".equals( locale.getLanguage() )
            || "de".equals( locale.getLanguage() )
            || "fr".equals( locale.getLanguage() ) ) {

            return locale;
        } else {
            return new Locale( "en" );
        }
    }

    /**
     * Computes the diagonal in inches from the snapshot, using densityDpi for both axes. For
     * 1080x1920 at 480 dpi, 2.25 squared plus 4 squared is 21.06, whose root 4.59 formats as "4.6
     * inches". String.format uses the default locale, so the decimal separator may be a comma.
     */
    public String getScreenSize() {
        int densityDpi = mDisplayMetrics.densityDpi;
        double x = 0, y = 0;
        double screenInches = 0;
        x = Math.pow((double) mDisplayMetrics.widthPixels / densityDpi, 2);
        y = Math.pow((double) mDisplayMetrics.heightPixels / densityDpi, 2);
        screenInches = Math.sqrt(x + y);

        return String.format("%.1f", screenInches) + " inches";
    }

    /**
     * Divides one axis's pixel count by physical dpi over 160: width with xdpi in portrait, height
     * with ydpi otherwise. For 1080 pixels at an xdpi of 480 the result is 1080 / 3 = 360.
     */
    public int getDeviceWidthDp(Context context) {
        int dps = 0;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dps = Math.round(mDisplayMetrics.widthPixels / (mDisplayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        } else {
            dps = Math.round(mDisplayMetrics.heightPixels / (mDisplayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT));
        }
        return dps;
    }

    /**
     * Inverse of getDeviceWidthDp: multiplies by physical dpi over 160, with the same axis choice,
     * and rounds. A value of 16 at an xdpi of 480 gives 48 pixels.
     */
    public int getPixels(Context context, int dpi) {
        int pixels = 0;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            pixels = Math.round(dpi * (mDisplayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        } else {
            pixels = Math.round(dpi * (mDisplayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT));
        }
        return pixels;
    }

    public int getHeight() {
        return mDisplayMetrics.heightPixels;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when no
     * such resource exists, which leaves the result at 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        Resources resources = sContext.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns a height only when hasSoftKeysAtBottom finds an on-screen bar, which happens only in
     * portrait; every landscape case returns 0.
     */
    public int getNavigationBarHeight(WindowManager windowManager) {
        if (hasSoftKeysAtBottom(windowManager)) {
            int result = 0;
            Resources resources = sContext.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
            return result;
        }
        return 0;
    }

    public String getScreenResolution() {
        return getWidth() + "x" + getHeight();
    }

    public int getWidth() {
        return mDisplayMetrics.widthPixels;
    }

    /**
     * Fits as many fixed-width cells into the snapshot width as it can, rounding down. At a ydpi
     * of 420 the divider is 360, so 1080 pixels give 3 columns.
     */
    public int getGridColumnCount() {
        float dividerWidth = getGridWidthDivider();

        int columnCount = (int) Math.floor(mDisplayMetrics.widthPixels / dividerWidth);
        return columnCount;
    }

    /**
     * Chooses a cell width in pixels from vertical physical dpi in bands. Up to 200 gives 200,
     * above 200 up to 300 gives 240, below 400 gives 300, below 500 gives 360, and 500 or more
     * gives 480. Exactly 300 stays in the 240 band, while exactly 400 and 500 move up a band.
     */
    private int getGridWidthDivider() {
        float dpi = mDisplayMetrics.ydpi;
        int dividerWidth;
        if (dpi <= 300.0f) {
            if (dpi > 200.0f) {
                dividerWidth = 240;
            } else {
                dividerWidth = 200;
            }
        } else if (dpi < 400.0f) {
            dividerWidth = 300;
        } else if (dpi < 500.0f) {
            dividerWidth = 360;
        } else {
            dividerWidth = 480;
        }
        return dividerWidth;
    }

    public int getGridHeight() {
        float dividerWidth = getGridWidthDivider();

        // Scales the same divider by 1.36 and truncates, so cells keep one aspect ratio; a 240
        // divider gives 326.
        int height = (int) (dividerWidth * 1.36);
        return height;
    }

    public int getDpiFromPixel(int pixel) {
        return (int) (pixel * mDisplayMetrics.density);
    }

    public String getDeviceType() {
        return "phone";
    }

    public String getType() {
        // Classifies by the screen layout size class, so a large screen reports a tablet even
        // though getDeviceType returns "phone".
        return isPhone() ? "Android Phone" : "Android Tablet";
    }

    /**
     * Buckets the snapshot width into a model name by the first threshold it reaches; for example,
     * 1440 gives "android_fhd". Widths under 320 fall back to "android_hd", the same as the
     * initial value.
     */
    public String getDeviceModel() {
        String model = "android_hd";
        int width = mDisplayMetrics.widthPixels;
        if (width >= 1080) {
            model = "android_fhd";
        } else if (width >= 720) {
            model = "android_hd";
        } else if (width >= 540) {
            model = "android_qhd";
        } else if (width >= 480) {
            model = "android_wvga";
        } else if (width >= 320) {
            model = "android_hvga";
        } else {
            model = "android_hd";
        }

        return model;
    }

    public String getDisplayName() {
        return "Development";
    }

    public void setDisplayName(String displayName) {
    }

    /**
     * return current orientation of the activity
     *  @param activity the activity whose orientation is read
     * @return returns the orientation of the activity, or -1 if the activity is null
     */
    public static int getCurrentOrientation( Activity activity ) {
        if ( activity == null )
            return -1;

        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * Sets only the layout flags, so the bars reappear while content stays laid out behind them as
     * it was while they were hidden, which avoids a resize on each toggle.
     */
    public void showSystemUI( View decorView ) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    public void hideSysteUI( View decorView ) {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        // With plain IMMERSIVE, a swipe from the edge brings the bars back and clears these hide
        // flags until they are set again.
        decorView.setSystemUiVisibility(uiOptions);
    }

    public void showSystemUIFullScreenMode( View decorView ) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility( uiOptions );
        // Replaces the visibility set just above, so the final state is the sticky immersive flag
        // set.
        hideSysteUIFullScreenMode( decorView );
    }

    public void hideSysteUIFullScreenMode( View decorView ) {
        // Set the IMMERSIVE_STICKY flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Unlike hideSysteUI, the sticky flag lets a swipe show the bars only briefly; they then
        // hide again without the flags being cleared.
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Decides whether a navigation bar takes space at the bottom, and always answers false outside
     * portrait. Below API 17 it assumes soft keys whenever there is no permanent menu key.
     */
    @SuppressLint("NewApi")
    private boolean hasSoftKeysAtBottom(WindowManager windowManager) {
        if (FanTv.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            boolean hasSoftwareKeys =  false;
            if (android.os.Build.VERSION.SDK_INT < 17) {
                boolean hasMenuKey = ViewConfiguration.get(FanTv.getAppContext()).hasPermanentMenuKey();
                hasSoftwareKeys = !hasMenuKey;
            } else {
                Display d = windowManager.getDefaultDisplay();

                DisplayMetrics realDisplayMetrics = new DisplayMetrics();
                d.getRealMetrics(realDisplayMetrics );

                DisplayMetrics displayMetrics = new DisplayMetrics();
                d.getMetrics(displayMetrics);

                int realHeight = realDisplayMetrics.heightPixels;
                int displayHeight = displayMetrics.heightPixels;

                // Real metrics include the area under system decorations and getMetrics does not,
                // so a shorter usable height means a bar occupies the difference.
                hasSoftwareKeys = displayHeight < realHeight;
            }
            return hasSoftwareKeys;
        } else {
            return false;
        }
    }

    private boolean isPhone() {
        // Masks the size class out of screenLayout; small, normal and undefined sizes compare
        // below LARGE and count as phones.
        return (sContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Parses the stored user configuration JSON on every call. A missing or empty entry makes Gson
     * return null, so the method returns null; malformed JSON throws Gson's JsonSyntaxException to
     * the caller.
     */
    public String getAnalyticsId() {
        String userConfigString = SharedPrefUtils.getString("user_configuration", "");
        Gson gson = new Gson();
        UserConfiguration mUserConfiguration = gson.fromJson(userConfigString, UserConfiguration.class);
        if (mUserConfiguration != null) {
            return mUserConfiguration.analyticsId;
        }
        return null;
    }
}
