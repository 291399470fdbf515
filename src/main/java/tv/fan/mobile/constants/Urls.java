/*
 * Builds the request, image and service URLs the app calls. Most getters join a base URL from
 * ResourceUtils with a path template kept here and fill its %s or %d slots with String.format; the
 * fan-API paths have no leading slash and are appended to a separate base. Image and service URLs
 * instead come from a DeviceConfiguration that is parsed again from JSON stored in SharedPrefUtils
 * on each call and read by field name through reflection. The home-section URL comes from a static
 * language-to-URL map that setLocaleSectionMap must fill before getHomeSectionUrl can return a
 * localized address.
 */
package tv.fan.mobile.constants;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import tv.fan.mobile.models.deviceconfiguration.DeviceConfiguration;
import tv.fan.mobile.models.deviceconfiguration.ResourceLocator;
import tv.fan.mobile.models.locale.SectionLocale;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;

public class Urls {


    public static final String USER_ACCOUNT = "/user/account";
    public static final String USER_PREFERENCE = "/user/preferences";
    public static final String USER_PREFERENCES = "/user/preferences";
    public static final String USER_LINE_UP_UPDATE = "/user/profile";
    public static final String VOICE_SEARCH_URL = "wss://roviaudio.veveo.net:8001/ws?custid=CUSTOMER_ID";
    public static final String THIRD_PARTY_USER_LOGIN = "/authentication/login/user";
    public static final String THIRD_PARTY_USER_REGISTRATION = "/authentication/register/user";
    public static final String AUTH_URL_DEVICE = "/auth/devices";
    public static final String AUTH_URL_USER = "/authentication/users";
    public static final String AUTH_URL_FORGOT_PASSWORD = "/users/password/reset";
    public static final String AUTH_URL_USER_LOGOUT = "/user/logout";
    public static final String DEVICE_CONFIG_URL = "/device/configuration";
    public static final String CONTENT_DETAILS = "/content/multi/get";
    public static final String WATCH_NOW_PROGRAM_LINKS = "/program/links/multi/get";

    public static final String WATCH_NOW_RESOURCE_HOST_NAME = "http://assets.example";
    private static final String HOME_URL = "/home/sections";
    public static String PROGRAM_SOURCES = "/sources/list";
    private static String TV_LISTING_BROWSE = "/live_tv/browse/%s";
    /**
     * The %s and %d slots in these templates are filled by the getters below; a %d slot needs an
     * integer argument, otherwise String.format throws IllegalFormatConversionException, which is
     * why those getters take int parameters.
     */
    private static String TV_LISTING_COLLECTION = "/live_tv/collections/%d/events";

    private static String TV_LISTING_USER_LIST = "/live_tv/user_lists/%d";
    private static String TV_LISTING_TMS_GENRES = "/live_tv/tms_genres";

    private static String TV_LISTING_STATION_SCHEDULE = "/live_tv/stations/schedule";
    private static String USER_LINEUP_STATIONS = "/live_tv/user_lineup";

    /**
     * Content type first, then content id: resolveOnTvUrl("movie", "123") yields the base URL
     * followed by "/live_tv/airing/movie/123".
     */
    private static String ON_TV_LISTING = "/live_tv/airing/%s/%s";


    private static String ZIP_CODE_SEARCH = "/live_tv/zipcodes/%s/lineups";
    private static final String USER_LINE_UP = "/lineups/%s";
    private static String SEARCH_AUTOCOMPLETE_URL = "/autocomplete/all?term=%s&limit=50";

    private static String SEARCH_URL_TEXT = "/search/text";
    private static String SEARCH_URL_VOICE = "/search/conversation";

    public static String DELETE_CUSTOM_LIST = "/collections/%s";
    public static String GET_ALL_LIST_ID = "/collections/users/%s";
    public static String CREATE_CUSTOM_LIST = "/collections";

    private static String UPDATE_CUSTOM_LIST = "/collections/%d";
    /**
     * Slots are list slug, item type, item id; addItemToListl(12, "movie", 345) yields the base
     * URL followed by "/collections/12/movie/345".
     */
    public static String ADD_ITEM_TO_LIST = "/collections/%d/%s/%d";

    public static String GET_SEEN_STATUS = "/viewtrack/seen_status";
    public static String ADD_SEEN_STATUS = "/viewtrack/seen_list";
    public static String GET_SEEN_STATUS_FOR_SERIES = "/viewtrack/seen_list?item_type=tv/series";
    public static String GET_SEEN_COUNT = "/viewtrack/multi/get/episodes/stats";
    /**
     * Type first, then numeric id: ("movie", 42) gives "/movie/42/clip/links"; TRAILER_CLIPS fills
     * the same two slots.
     */
    public static String VIDEO_CLIPS = "/%s/%d/clip/links";
    public static String TRAILER_CLIPS = "/%s/%d/trailer/links";
    public static String FAN_ACTION = "/fan/%s/%s";
    public static String I_AM_FAN = "/fan/%s/%s";

    /**
     * These and MULTI_GET have no leading slash and are joined to
     * ResourceUtils.getFanAPIBaseUrl(), not getBaseUrl().
     */
    private static final String DISCOVER_RECOMMENDATION = "discover/recommendation";
    private static final String PERSONALIZATION_EVENT = "events";
    private static final String SIMILAR_MOVIE_OR_SHOW_URL = "discover/related";

    private static final String MULTI_GET = "metadata/multi/get";

    public static String getFanAPISimilarMoviesUrl() {
        return ResourceUtils.getFanAPIBaseUrl() + SIMILAR_MOVIE_OR_SHOW_URL;
    }

    /**
     * The two %s slots take the source screen name first and the target screen name second.
     */
    public static final String TWITTER_FRIENDSHIP = "https://api.twitter.com/1.1/friendships/show.json&source_screen_name=%s&target_screen_name=%s";

    /**
     * Maps a two-letter language code to the full URL of that language's home-section JSON. It is
     * static and shared by every caller; setLocaleSectionMap only adds or overwrites entries and
     * never clears it.
     */
    private static HashMap<String, String> localeSectionMap = new HashMap<>();
    public static final String LOCALE_SECTION_BASE_URL = "http://static.example/fh/home_sections/";
    public static final String LOCALE_MAIN_URL = LOCALE_SECTION_BASE_URL + "locale_main.json";
    public static final String STATION_LOGO_URL = "http://static.example/fh/android/station_logos";
    public static final String STRING_CONSTANTS_BASE_URL = "http://static.example/fh/android/string_constants/";

    public static final String SUGGESTED_SEARCH_QUERY_URL = "http://static.example/fh/program/groups/android_mobile/default/config_veveo_search.json";
    public static final String TV_LISTING_CONFIG_URL = "http://static.example/fh/android/config_ontv.json";

    /**
     * These are computed once, when the class is initialized, with an empty resource name, so each
     * holds only the size-specific URL prefix that callers append a resource name to. If no device
     * configuration is stored at that moment they are empty, and being final they stay empty for
     * the rest of the process.
     */
    public static final String BACKDROP_THUMB_IMAGE_SIZE = Urls.resolveImageUrl(ImageType.BACKDROP, "", "thumb");
    public static final String BACKDROP_CDP_IMAGE_SIZE = Urls.resolveImageUrl(ImageType.BACKDROP, "", "cdp");
    public static final String BACKDROP_CDP_IMAGE_SIZE_LANDSCAPE = Urls.resolveImageUrl(ImageType.BACKDROP, "", "cdp_cropped_l");
    public static final String BACKDROP_CDP_IMAGE_SIZE_PORTRAIT = Urls.resolveImageUrl(ImageType.BACKDROP, "", "cdp_cropped_p");
    public static final String BACKDROP_ORIGINAL_IMAGE_SIZE = Urls.resolveImageUrl(ImageType.BACKDROP, "", "original");
    public static final String BACKDROP_HOME_PAGE_IMAGE_SIZE = Urls.resolveImageUrl(ImageType.BACKDROP, "", "home_page");
    public static final String TV_STILL_IMAGE_SIZE = Urls.resolveImageUrl(ImageType.STILL_TV, "", "original");
    public static final String TV_STILL_IMAGE_SIZE_WIDTH_184 = Urls.resolveImageUrl(ImageType.STILL_TV, "", "w184");

    public static final String POSTER_IMAGE_CDP_WIDTH = Urls.resolveImageUrl(ImageType.POSTER, "", "cdp");
    public static final String POSTER_MID_IMAGE_SIZE = Urls.resolveImageUrl(ImageType.POSTER, "", "mid");

    public static final String POSTER_THUMB_IMAGE_SIZE = Urls.resolveImageUrl(ImageType.POSTER, "", "thumb");

    public static final String POSTER_WIDTH_342_IMAGE_SIZE = Urls.resolveImageUrl(ImageType.POSTER, "", "w342");

    public static final String PERSON_ORIGINAL_IMAGE_SIZE = Urls.resolveImageUrl(ImageType.PROFILE, "", "original");
    public static final String PERSON_BIO_IMAGE_SIZE = Urls.resolveImageUrl(ImageType.PROFILE, "", "bio");
    public static final String BACKDROP_PDP_IMAGE_SIZE_LANDSCAPE = Urls.resolveImageUrl(ImageType.PROFILE, "", "pdp_cropped_l");
    public static final String BACKDROP_PDP_IMAGE_SIZE_PORTRAIT = Urls.resolveImageUrl(ImageType.PROFILE, "", "pdp_cropped_p");
    public static final String BACKDROP_PDP_IMAGE_SIZE = Urls.resolveImageUrl(ImageType.PROFILE, "", "pdp");

    /**
     * Walks each SectionLocale and registers its path under the language part of every locale code
     * it lists. Sections with a null locale list are skipped. When two entries share a language,
     * the one processed later wins.
     */
    public static void setLocaleSectionMap(ArrayList<SectionLocale> sectionLocaleList) {
        try {
            for (int i = 0; i < sectionLocaleList.size(); i++) {
                SectionLocale sectionLocale = sectionLocaleList.get(i);
                if (null != sectionLocale.locale) {
                    for (int j = 0; j < sectionLocale.locale.size(); j++) {
                        String langCountryCode = sectionLocale.locale.get(j);
                        // Only the first two characters form the key: "en_US" and "en_GB" both map
                        // to "en". A code shorter than two characters throws
                        // StringIndexOutOfBoundsException.
                        localeSectionMap.put(langCountryCode.substring(0, 2), LOCALE_SECTION_BASE_URL + sectionLocale.path);
                    }
                }
            }
        } catch (Exception e) {
            // A null list or any exception ends the whole loop; entries already put stay in the
            // map, and languages that were not reached fall back to the default URL in
            // getHomeSectionUrl.
            e.printStackTrace();
            // use default English json list
        }
    }

    /**
     * Returns the localized URL only when internationalization is enabled and the device language
     * code is a key in localeSectionMap. In every other case it returns the base URL plus
     * "/home/sections".
     */
    public static String getHomeSectionUrl() {
        if (SharedPrefUtils.isInternationalizationSupported()) {
            String deviceLocale = DeviceUtils.getDeviceLocaleLangCode();
            // The lookup is exact and case-sensitive: with "fr" registered, a device language "fr"
            // gets the French URL, while "de" or "FR" falls through to the default.
            if (localeSectionMap.containsKey(deviceLocale)) {
                return localeSectionMap.get(deviceLocale);
            }
        }
        return ResourceUtils.getBaseUrl() + HOME_URL;
    }

    public static String getTvListingBrowseUrl(String browseType) {
        // The base URL and the template are joined before formatting, so a '%' in the base URL
        // would be read as a format specifier.
        return String.format(ResourceUtils.getBaseUrl() + TV_LISTING_BROWSE, browseType);
    }

    public static String getTvListingCategoryUrl(int collectionId) {
        return String.format(ResourceUtils.getBaseUrl() + TV_LISTING_COLLECTION, collectionId);
    }

    public static String getTvListingUserListUrl(int userListId) {
        return String.format(ResourceUtils.getBaseUrl() + TV_LISTING_USER_LIST, userListId);
    }

    public static String getTvListingGenresUrl() {
        // With no arguments, String.format returns the joined string unchanged as long as it holds
        // no '%'.
        return String.format(ResourceUtils.getBaseUrl() + TV_LISTING_TMS_GENRES);
    }

    public static String getLiveTVStationScheduleUrl() {
        return String.format(ResourceUtils.getBaseUrl() + TV_LISTING_STATION_SCHEDULE);
    }

    public static String getLineupStationsUrl() {
        return String.format(ResourceUtils.getBaseUrl() + USER_LINEUP_STATIONS);
    }

    public static String resolveOnTvUrl(String contentType, String contentId) {
        return String.format(ResourceUtils.getBaseUrl() + ON_TV_LISTING, contentType, contentId);
    }

    /**
     * Parses the stored JSON on every call, so each resolve method sees the latest saved
     * configuration. When nothing is stored, the default empty string makes Gson return null,
     * which callers must check for.
     */
    public static DeviceConfiguration getDeviceConfiguration() {
        Gson gson = new Gson();
        String json = SharedPrefUtils.getString("device_configuration", "");
        return gson.fromJson(json, DeviceConfiguration.class);
    }

    /**
     * Returns "" when no configuration is stored; otherwise it returns the services field that
     * matches the requested type.
     */
    public static String resolveServiceUrl(FanhattanServiceType serviceType) {
        String serviceUrl = "";
        DeviceConfiguration deviceConfiguration = getDeviceConfiguration();
        if (deviceConfiguration == null) {
            return serviceUrl;
        }
        switch (serviceType) {
            case COMMUNICATION_PREF:
                serviceUrl = deviceConfiguration.services.communication_preferences;
                break;
            case ALERTS_PREFS:
                serviceUrl = deviceConfiguration.services.alerts_preferences;
                break;
            case SERVICES_PREFS:
                serviceUrl = deviceConfiguration.services.services_preferences;
                break;
            case TERMS_OF_USE:
                serviceUrl = deviceConfiguration.services.terms_of_use;
                break;
            case HELP_SUPPORT:
                serviceUrl = deviceConfiguration.services.help_and_support;
                break;
            case PRIVACY_POLICY:
                serviceUrl = deviceConfiguration.services.privacy_policy;
                break;
            // Any service type without a case above keeps the empty result.
            default:
                break;
        }
        return serviceUrl;
    }

    /**
     * Maps an ImageType to its image-kind object in the configuration. LOGO and LOGOV2 have no
     * case here and yield null. There is no null check on the configuration, so a missing one
     * throws NullPointerException; the only caller shown catches it.
     */
    private static Object resolveImageType(ImageType imageType) {
        DeviceConfiguration deviceConfiguration = getDeviceConfiguration();
        Object imageKind = null;
        switch (imageType) {
            case BACKDROP:
                imageKind = deviceConfiguration.imageKinds.backdrops;
                break;
            case BANNER:
                imageKind = deviceConfiguration.imageKinds.banners;
                break;
            case NEWS:
                imageKind = deviceConfiguration.imageKinds.news;
                break;
            case POSTER:
                imageKind = deviceConfiguration.imageKinds.posters;
                break;
            case PROFILE:
                imageKind = deviceConfiguration.imageKinds.profiles;
                break;
            case PROGRAM_BANNER:
                imageKind = deviceConfiguration.imageKinds.programBanner;
                break;
            case PROGRAM_LOGO:
                imageKind = deviceConfiguration.imageKinds.programLogo;
                break;
            case SERVICE:
                imageKind = deviceConfiguration.imageKinds.services;
                break;
            case STILL:
                imageKind = deviceConfiguration.imageKinds.still;
                break;
            case STILL_TV:
                imageKind = deviceConfiguration.imageKinds.tvstills;
                break;
            case WATCH_NOW:
                imageKind = deviceConfiguration.imageKinds.watchNow;
                break;
            case WATCH_NOW_V2:
                imageKind = deviceConfiguration.imageKinds.watchNowV2;
                break;
        }

        return imageKind;
    }

    // Uses the first declared size field of the image kind as the default option
    public static String resolveImageUrl(ImageType imageType, String resourceName) {
        String imageOption = "";
        getDeviceConfiguration();
        try {
            Object obj = resolveImageType(imageType);
            // A null image kind (no configuration, or LOGO and LOGOV2) or a class with no declared
            // fields throws here, and the catch below returns "".
            Field[] fields = obj.getClass().getDeclaredFields();
            imageOption = fields[0].getName();
        } catch (Exception e) {
            return imageOption;
        }
        // Delegates to the three-argument overload, passing the field name found above as the size
        // option.
        imageOption = resolveImageUrl(imageType, resourceName, imageOption);
        return imageOption;
    }

    /**
     * Picks the image-kind object for the type, reads the ResourceLocator stored in its field
     * named imageOption, and appends resourceName to that locator's URL. For example, (BACKDROP,
     * "", "thumb") returns the URL of the backdrops "thumb" locator. It returns "" when no
     * configuration is stored, the type has no case, or the option is not found.
     */
    public static String resolveImageUrl(ImageType imageType, String resourceName, String imageOption) {
        String imageUrl = "";
        DeviceConfiguration deviceConfiguration = getDeviceConfiguration();
        if (deviceConfiguration == null) {
            return imageUrl;
        }

        switch (imageType) {
            case BACKDROP:
                imageUrl = resolveImageUrlWithOption(deviceConfiguration.imageKinds.backdrops, imageOption);
                break;
            case BANNER:
                imageUrl = resolveImageUrlWithOption(deviceConfiguration.imageKinds.banners, imageOption);
                break;
            case NEWS:
                imageUrl = resolveImageUrlWithOption(deviceConfiguration.imageKinds.news, imageOption);
                break;
            case POSTER:
                imageUrl = resolveImageUrlWithOption(deviceConfiguration.imageKinds.posters, imageOption);
                break;
            case PROFILE:
                imageUrl = resolveImageUrlWithOption(deviceConfiguration.imageKinds.profiles, imageOption);
                break;
            case PROGRAM_BANNER:
                imageUrl = resolveImageUrlWithOption(deviceConfiguration.imageKinds.programBanner, imageOption);
                break;
            case PROGRAM_LOGO:
                imageUrl = resolveImageUrlWithOption(deviceConfiguration.imageKinds.programLogo, imageOption);
                break;
            case SERVICE:
                imageUrl = resolveImageUrlWithOption(deviceConfiguration.imageKinds.services, imageOption);
                break;
            case STILL:
                imageUrl = resolveImageUrlWithOption(deviceConfiguration.imageKinds.still, imageOption);
                break;
            case STILL_TV:
                imageUrl = resolveImageUrlWithOption(deviceConfiguration.imageKinds.tvstills, imageOption);
                break;
            case WATCH_NOW:
                imageUrl = resolveImageUrlWithOption(deviceConfiguration.imageKinds.watchNow, imageOption);
                break;
            case WATCH_NOW_V2:
                imageUrl = resolveImageUrlWithOption(deviceConfiguration.imageKinds.watchNowV2, imageOption);
                break;
            case LOGO:
                imageUrl = resolveImageUrlWithOption(deviceConfiguration.imageKinds.logos, imageOption);
                break;
            case LOGOV2:
                imageUrl = resolveImageUrlWithOption(deviceConfiguration.imageKinds.logos_v2, imageOption);
                break;
            default:
                break;
        }

        // resourceName is appended only when a prefix was found; otherwise the result stays ""
        // even if resourceName is not empty, so callers never get a bare resource name.
        imageUrl = "".equalsIgnoreCase(imageUrl) ? "" : imageUrl + resourceName;
        return imageUrl;
    }

    /**
     * Finds the field whose name exactly equals option, looking only at fields declared on the
     * image kind's own class and not on inherited ones. The field must hold a ResourceLocator and
     * must be accessible, since setAccessible is not called. A missing field prints a stack trace
     * and gives "", a denied access gives "" silently, and a null locator also gives "".
     */
    private static String resolveImageUrlWithOption(Object imageKind, String option) {
        String locatorUrl = "";
        try {
            Field imageField = imageKind.getClass().getDeclaredField(option);
            ResourceLocator locator = (ResourceLocator) imageField.get(imageKind);
            if (locator != null) {
                locatorUrl = locator.url;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
        }
        return locatorUrl;
    }

    public static String getZipCodeSearchUrl(String zipCode) {
        // The zip code is inserted as given, with no URL encoding.
        return String.format(ResourceUtils.getBaseUrl() + ZIP_CODE_SEARCH, zipCode);
    }

    public static String getLineUpUrl(String id) {
        return String.format(ResourceUtils.getBaseUrl() + USER_LINE_UP, id);
    }

    public static String getSearchUrl(String key) {
        // The trimmed key is URL encoded before it is inserted into the query string. A null key
        // throws.
        String encodedKey;
        try {
            // For example, " star wars " is trimmed to "star wars" and form-encoded to
            // "star+wars", since URLEncoder turns spaces into '+'; the result fills the term slot,
            // and the limit stays fixed at 50.
            encodedKey = URLEncoder.encode(key.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            encodedKey = key.trim();
        }
        return String.format(ResourceUtils.getBaseUrl() + SEARCH_AUTOCOMPLETE_URL, encodedKey);
    }

    public static String getSearchUrlText() {
        return ResourceUtils.getBaseUrl() + SEARCH_URL_TEXT;
    }

    public static String getSearchUrlVoice() {
        return ResourceUtils.getBaseUrl() + SEARCH_URL_VOICE;
    }

    public static String getAllListIdUrl(String publicId) {
        return String.format(ResourceUtils.getBaseUrl() + GET_ALL_LIST_ID, publicId);
    }

    public static String getSlugUrl(int slug) {
        // Fills the single %d slot: getSlugUrl(7) yields the base URL followed by
        // "/collections/7".
        return String.format(ResourceUtils.getBaseUrl() + UPDATE_CUSTOM_LIST, slug);
    }

    public static String addItemToListl(int listSlug, String type, int itemId) {
        return String.format(ResourceUtils.getBaseUrl() + ADD_ITEM_TO_LIST, listSlug, type, itemId);
    }

    /**
     * Uses the fan-API base URL, like the recommendation, multi-get and similar-content getters.
     */
    public static String getPersonalizationEventUrl(){
        return ResourceUtils.getFanAPIBaseUrl() + PERSONALIZATION_EVENT;
    }

    public static String getDiscoverRecommendationUrl(){
        return ResourceUtils.getFanAPIBaseUrl() + DISCOVER_RECOMMENDATION;
    }

    public static String getMultigetUrl(){
        return ResourceUtils.getFanAPIBaseUrl() + MULTI_GET;
    }

}
