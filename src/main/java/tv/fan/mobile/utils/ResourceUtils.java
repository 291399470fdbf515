/*
 * Resolves Android resources (dimensions, strings, layouts, colors, drawables, shared preferences)
 * through one lazily cached application context. Each public accessor calls initContext before
 * touching sContext. A rating is multiplied by 100, truncated to an int and sorted into three
 * bands that pick a color, a description string or a circle drawable. Server base URLs are read
 * from stored server settings, with the constants here as defaults. String keys can be remapped
 * through a JSON mapping kept in preferences.
 */
package tv.fan.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import tv.fan.mobile.FanTv;
import tv.fan.mobile.R;
import tv.fan.mobile.models.cdn.CDNStringConstants;

/**
 * Utility class to provide device context.
 */
public class ResourceUtils {

    /**
     * Base Server URL
     */
    public static final String BASE_URL_PROD = "https://api-android.mediaguide.example/3.1";
    public static final String BASE_URL_DEV = "https://serv-api-dev.mediaguide.example/3.1";
    public static final String BASE_URL_PROD_SECURE = "https://api-android.mediaguide.example/3.1";
    public static final String BASE_URL_DEV_SECURE = "https://serv-api-dev.mediaguide.example/3.1";

    /**
     * FAN API Base Server URL
     */
    public static final String FAN_API_BASE_URL_PROD = "https://api.streamhub.example/1.0/";
    public static final String FAN_API_BASE_URL_DEV = "https://api-dev.streamhub.example/1.0/";

    /**
     * Cached application context, filled on first use by initContext and reused for the life of
     * the process.
     */
    private static Context sContext;

    public static float getDimension(int resId){
        initContext();
        return sContext.getResources().getDimension(resId);
    }

    public static SharedPreferences getSharedPref(String prefName){
        initContext();
        return sContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static View getLayout(int resId){
        initContext();
        // Inflated with no parent, so the returned view is not attached to anything.
        return getLayoutInflater().inflate(resId, null);
    }

    public static View getLayout(int resId, ViewGroup viewGroup){
		// With a parent, attachToRoot is false, so the parent only supplies layout parameters and
		// the view is not added to it. A null parent falls back to the one-argument overload.
		return viewGroup == null ? getLayout(resId): getLayoutInflater().inflate(resId, viewGroup, false);
    }

    public static String getString(int id) {
        initContext();
        return sContext.getResources().getString(id);
    }

    public static String getString(int id, Object... formatArgs) {
        initContext();
        // The format arguments are applied to the resource string, in the order they are passed.
        return sContext.getResources().getString(id, formatArgs);
    }

    public static String[] getStringArray(int id) {
        initContext();
        return sContext.getResources().getStringArray(id);
    }

    public static int getMetacriticRatingColor(double rating){
        initContext();
        // Truncation decides the band: 0.25 gives 25 (low, under 40), 0.5 gives 50 (medium, 40 to
        // 60) and 0.75 gives 75 (high, 61 and up).
        int ratings = (int) (rating * 100);
        int color;
        if(ratings < 40){
            color = R.color.metacritic_low_score;
        }else if(ratings < 61){
            color = R.color.metacritic_medium_score;
        }else{
            color = R.color.metacritic_high_score;
        }

        // Resolves the color resource id to a packed ARGB int.
        return sContext.getResources().getColor(color);
    }

    public static String getMetacriticRatingText(double rating, int userRatingCount){

        initContext();
        int text;
        // Uses the same bands as getMetacriticRatingColor. The count is passed as the string's
        // only format argument.
        int ratings = (int) (rating * 100);
        if(ratings < 40){
            text = R.string.unfavorable_score_description_meta;
        }else if(ratings < 61){
            text = R.string.mixed_score_description_meta;
        }else{
            text = R.string.favorable_score_description_meta;
        }

        return getString(text,userRatingCount);
    }

    public static Drawable getMetacriticCircleDrawable(double rating){
        initContext();
        // Uses the same band boundaries as the color and text methods, so the circle drawable and
        // the color always agree.
        int ratings = (int) (rating * 100);
        int drawable;
        if(ratings < 40){
            drawable = R.drawable.red_circle_text_view;
        }else if(ratings < 61){
            drawable = R.drawable.yellow_circle_text_view;
        }else{
            drawable = R.drawable.green_circle_text_view;
        }

        return sContext.getResources().getDrawable(drawable);
    }

    public static String getMetacriticRatingUser(double rating,int criticRatingCount){
        initContext();
        int text;
        // Uses the same bands as getMetacriticRatingText but picks the user-description strings.
        int ratings = (int) (rating * 100);
        if(ratings < 40){
            text = R.string.unfavorable_score_description_user;
        }else if(ratings < 61){
            text = R.string.mixed_score_description_user;
        }else{
            text = R.string.favorable_score_description_user;
        }

        return getString(text,criticRatingCount);
    }

    public static String getBaseUrl() {
        // Passes the production URL as the default for the "BaseUrl" setting. The other two
        // getters do the same with their own keys.
        return SharedPrefUtils.getServerString("BaseUrl",ResourceUtils.BASE_URL_PROD);
    }

    public static String getFanAPIBaseUrl() {
        return SharedPrefUtils.getServerString("fanBaseUrl",ResourceUtils.FAN_API_BASE_URL_PROD);
    }

    public static String getSecuredBaseUrl() {
        return SharedPrefUtils.getServerString("BaseSecureUrl",ResourceUtils.BASE_URL_PROD_SECURE);
    }

    private static LayoutInflater getLayoutInflater(){
        initContext();
        return LayoutInflater.from(sContext);
    }

    private static void initContext(){
        if (sContext == null) {
            // The first call stores the application context. Later calls skip this step.
            sContext = FanTv.getAppContext();
        }
    }

    /**
     * Returns the mapped value for key when internationalization is enabled and a
     * "string_constants" JSON is stored. The map used is chosen by contentType, "TVListing" or
     * "WatchNow". Otherwise key comes back unchanged. For example, with a watchNowMap of
     * {"A":"B"}, getStringFromCDN("A", "WatchNow") returns "B". Another content type, or a key
     * missing from the map, returns "A".
     */
    public static String getStringFromCDN( String key, String contentType){

        try{
            if(SharedPrefUtils.isInternationalizationSupported()){
                String data = SharedPrefUtils.getString("string_constants", null);
                if(data != null && !data.isEmpty()){
                    Gson gson = new Gson();
                    // The stored JSON is parsed again on every call; nothing is cached.
                    CDNStringConstants constants = gson.fromJson(data, CDNStringConstants.class);
                    if("TVListing".equals(contentType)){
                        if(constants.tvListingMap.containsKey(key)) {
                            // If the map holds the key with a null value, null is returned.
                            key =  constants.tvListingMap.get(key);
                        }
                    }else if("WatchNow".equals(contentType)){
                        if(constants.watchNowMap.containsKey(key)) {
                            key = constants.watchNowMap.get(key);
                        }
                    }
                    return key;
                }
            }
        }catch (Exception e){
            // Any failure, such as malformed JSON or a missing map, is printed. The original key
            // is then returned, because key is only reassigned after the last step that can throw.
            e.printStackTrace();
        }

        return key;

    }
}
