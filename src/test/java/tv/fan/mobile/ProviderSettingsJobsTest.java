/*
 * Runs the TV provider, time zone, services and settings screens end to end as a newly signed-in
 * user, reaching them from the navigation drawer or the settings list. Each test starts
 * TestBackend and signs in through signedInHome. The helpers click a view and then call
 * mPhone.settle(), so each assertion sees the activity now on top. Apart from what shows on
 * screen, the tests check what the server kept: account and get read the backend over HTTP with
 * the app's stored tokens, and TestBackend.server().requests() lists the calls the app made.
 * Broadcasts and started activities are read from Robolectric's shadows.
 */
package tv.fan.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import tv.fan.mobile.activities.HomeActivity;
import tv.fan.mobile.activities.MyServicesActivity;
import tv.fan.mobile.activities.MyTvProviderActivity;
import tv.fan.mobile.activities.SettingsActivity;
import tv.fan.mobile.activities.SplashScreen;
import tv.fan.mobile.activities.TimeZoneActivity;
import tv.fan.mobile.activities.TvProviderSearchActivity;
import tv.fan.mobile.activities.WebViewActivity;
import tv.fan.mobile.testsupport.Phone;
import tv.fan.mobile.testsupport.TestBackend;
import tv.fan.mobile.utils.SharedPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TV provider, time zone and settings jobs, run as a signed-in user from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderSettingsJobsTest {

    /**
     * Base URL for reading the server's stored state back; its host and version match the
     * request-log entries that the tests check.
     */
    private static final String API = "https://api-android.mediaguide.example/3.1";

    /**
     * JUnit builds a new instance for each test, so every test starts with an empty activity
     * stack.
     */
    private final Phone mPhone = new Phone();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void myTvProviderOnHomeOpensListingsOnlyWithALineup() {
        HomeActivity home = signedInHome();
        drawer(R.id.base_nav_my_tv_provider);
        assertEquals("MyTVProviderHomeFragment", home.getCurrentFragment());
        assertTrue(Phone.texts(home).containsAll(Arrays.asList("None", "Eastern")));
        View ok = home.findViewById(R.id.okay_button);
        // With no lineup chosen, the OK button is disabled, so clicking it leaves the same
        // fragment showing.
        assertFalse(ok.isEnabled());
        ok.performClick();
        // executePendingTransactions applies any queued fragment change before getCurrentFragment
        // is read.
        home.getSupportFragmentManager().executePendingTransactions();
        assertEquals("MyTVProviderHomeFragment", home.getCurrentFragment());

        home.findViewById(R.id.my_tv_provider).performClick();
        // The provider row opens the search screen; the cast fails if any other activity ends up
        // on top.
        TvProviderSearchActivity search = (TvProviderSearchActivity) mPhone.settle();
        typeZip(search, "10001");
        pick(search, 0, "Local Broadcast");
        // Picking a lineup finishes the search, so back returns home, which now shows the lineup
        // and enables OK.
        assertEquals(home, mPhone.back());
        assertTrue(Phone.texts(home).contains("Local Broadcast"));
        assertTrue(ok.isEnabled());
        ok.performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        // Once a lineup is set, OK swaps the listings fragment in.
        assertEquals("TVListingsFragment", home.getCurrentFragment());
    }

    @Test
    public void providerSearchSavesThePickedLineupToTheProfile() throws Exception {
        signedInHome();
        MyTvProviderActivity provider = openFromSettings(R.id.settings_my_tv_provider);
        provider.findViewById(R.id.my_tv_provider).performClick();
        TvProviderSearchActivity search = (TvProviderSearchActivity) mPhone.settle();
        typeZip(search, "90210");
        // Tab 2 is the Satellite tab; picking a lineup there sets RESULT_OK and saves the lineup
        // id to the account, which is read back from the server.
        pick(search, 2, "SkyDish West");
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("CA90210-SAT", account().get("lineup_id").getAsString());

        assertEquals(provider, mPhone.back());
        assertTrue(Phone.texts(provider).containsAll(Arrays.asList("SkyDish West", "Eastern")));
        // Toggling live TV stores false under this preference key and sends the listing-feature
        // broadcast, which the application shadow records.
        Phone.tap(provider.findViewById(R.id.enable_live_tv));
        assertFalse(SharedPrefUtils.getBool("device_configuration_on_tv_setting", true));
        assertTrue(shadowOf(mApp).getBroadcastIntents().toString().contains("tv.fan.mobile.intent.action.tv.listing.feature"));
    }

    /** Rules of the search: no request below five digits; lineups grouped by type; the empty state. */
    @Test
    public void providerSearchGroupsLineupsByTypeFromFiveDigits() {
        signedInHome();
        mPhone.launch(new Intent(mApp, TvProviderSearchActivity.class).putExtra("set_background_bitmap", true));
        TvProviderSearchActivity search = (TvProviderSearchActivity) mPhone.top();
        // Four digits send no lineup request, and the All tab shows the empty state.
        typeZip(search, "1000");
        assertFalse(TestBackend.server().requests().toString().contains("/zipcodes/1000/"));
        assertEquals(Collections.emptyList(), rows(search, 0));

        typeZip(search, "10001");
        // For 10001 the All tab lists both lineups, while each type tab lists only its own: one
        // cable, no satellite, one antenna.
        assertEquals(Arrays.asList("FanCable New York", "Local Broadcast"), rows(search, 0));
        assertEquals(Collections.singletonList("FanCable New York"), rows(search, 1));
        assertEquals(Collections.emptyList(), rows(search, 2));
        assertEquals(Collections.singletonList("Local Broadcast"), rows(search, 3));

        // An unknown zip code still gets a 200 reply, but with no lineups, so the empty state
        // shows.
        typeZip(search, "99999");
        assertTrue(TestBackend.server().requests().toString().contains("/zipcodes/99999/lineups -> 200"));
        assertEquals(Collections.emptyList(), rows(search, 0));
    }

    /** A search that the system recreates (here for night mode) fills its restored pages. */
    @Test
    public void providerSearchRecreatedByTheSystemFillsItsPages() {
        signedInHome();
        mPhone.launch(new Intent(mApp, TvProviderSearchActivity.class).putExtra("set_background_bitmap", true));
        // turn applies the +night qualifier, so Robolectric recreates the activity; the instance
        // it returns is the new one, and its restored pager pages must still fill.
        TvProviderSearchActivity search = (TvProviderSearchActivity) mPhone.turn("+night");
        typeZip(search, "10001");
        assertEquals(Collections.singletonList("FanCable New York"), rows(search, 1));
    }

    @Test
    public void timeZonePickIsSavedAndShown() throws Exception {
        HomeActivity home = signedInHome();
        drawer(R.id.base_nav_my_tv_provider);
        home.findViewById(R.id.time_zone).performClick();
        TimeZoneActivity timeZone = (TimeZoneActivity) mPhone.settle();
        ListView zones = timeZone.findViewById(R.id.time_zone_list);
        // In the time zone list, the first row starts with its check mark shown.
        assertEquals(View.VISIBLE, zones.getChildAt(0).findViewById(R.id.time_zone_check_box).getVisibility());
        // The Pacific row is found by its index in the value array, so the list's row order must
        // follow that array.
        int pacific = Arrays.asList(mApp.getResources().getStringArray(R.array.time_zone_array_value)).indexOf("Pacific");
        Phone.tap(zones.getChildAt(pacific));

        // The pick finishes the time zone screen and stores the id both locally and on the account
        // as lineup_timezone.
        assertEquals(home, mPhone.settle());
        assertEquals("America/Los_Angeles", SharedPrefUtils.getString("user_current_time_zone", null));
        assertEquals("America/Los_Angeles", account().get("lineup_timezone").getAsString());
        assertTrue(Phone.texts(home).contains("Pacific"));
        assertTrue(shadowOf(mApp).getBroadcastIntents().toString()
                .contains("tv.fan.mobile.custom.intent.action.time.zone.updated"));
    }

    /** Excluding one service, and then all through the header switch, is kept by the server. */
    @Test
    public void myServicesExclusionsAreKeptAcrossReloads() throws Exception {
        signedInHome();
        MyServicesActivity services = openFromSettings(R.id.settings_my_services);
        // Three services, all included at first; serviceSwitches skips the header rows.
        assertEquals(Arrays.asList(true, true, true), serviceSwitches(services));
        ListView list = services.findViewById(R.id.my_service_list);
        // Child 2 ends up as the second service, because after the reload the switches read true,
        // false, true, which puts one header at child 0.
        Phone.tap(list.getChildAt(2).findViewById(R.id.service_switch));
        mPhone.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(services).getResultCode());

        mPhone.back();
        services = openFromSettings(R.id.settings_my_services);
        // Reopening the screen reads the exclusion back from the server, and the header switch is
        // off because not every service is on.
        assertEquals(Arrays.asList(true, false, true), serviceSwitches(services));
        Switch all = services.findViewById(R.id.service_switch);
        assertFalse(all.isChecked());

        // The header switch turns every service on, then the second tap turns them all off.
        Phone.tap(all);
        mPhone.settle();
        assertEquals(Arrays.asList(true, true, true), serviceSwitches(services));
        Phone.tap(all);
        mPhone.settle();
        // The menu's settings item starts SettingsActivity for a result with request code 19 and
        // the service-change flag; the same intent also waits in the application's
        // started-activity queue.
        shadowOf(services).clickMenuItem(R.id.settings_menu);
        ShadowActivity.IntentForResult settings = shadowOf(services).getNextStartedActivityForResult();
        assertEquals(settings.intent, shadowOf(mApp).getNextStartedActivity());
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(19, settings.requestCode);
        assertTrue(settings.intent.getBooleanExtra("setting_service_change", false));

        mPhone.back();
        services = openFromSettings(R.id.settings_my_services);
        // After the reload every service is off, and the server's preferences list all three as
        // excluded.
        assertEquals(Arrays.asList(false, false, false), serviceSwitches(services));
        assertEquals("[\"freestream\",\"streamflix\",\"vidmart\"]",
                get("/user/preferences").get("users_excluded_services").toString());
    }

    @Test
    public void settingsOpenThePagesAndSignOut() {
        signedInHome();
        drawer(R.id.base_nav_settings);
        SettingsActivity settings = (SettingsActivity) mPhone.top();
        // Each settings row opens a web page with this title and URL; the rows and pages pair up
        // by index.
        String[][] pages = {
                {"Help & Support", "http://www.fan.example/help"},
                {"Privacy Policy", "http://www.fan.example/privacy"},
                {"Terms of Use", "http://www.fan.example/terms"}};
        int[] rows = {R.id.settings_help_support, R.id.settings_privacy_policy, R.id.settings_terms_of_use};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            WebViewActivity page = (WebViewActivity) mPhone.settle();
            assertEquals(pages[i][0], page.getTitle().toString());
            // getLastLoadedUrl is the shadow WebView's record of the loadUrl call, so no page is
            // fetched.
            assertEquals(pages[i][1], shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
            assertEquals(settings, mPhone.back());
        }

        // Sign-out calls logout on the server, sets RESULT_OK and hides the rows that only apply
        // to a signed-in account.
        settings.findViewById(R.id.settings_sign_out).performClick();
        mPhone.settle();
        assertTrue(TestBackend.server().requests().toString().contains("/user/logout -> 200"));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_sign_out).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_my_tv_provider).getVisibility());
    }

    /** In a QA build settings list the servers; a pick moves every later request there. */
    @Test
    public void serverEndpointPickMovesTheRequests() {
        // Marking the application debuggable makes settings show the server list.
        mApp.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        signedInHome();
        drawer(R.id.base_nav_settings);
        SettingsActivity settings = (SettingsActivity) mPhone.top();
        ListView servers = settings.findViewById(R.id.settings_server_endpoints);
        assertEquals(View.VISIBLE, servers.getChildAt(0).findViewById(R.id.time_zone_check_box).getVisibility());
        // Row 1 is stored as "Development" in the server preference and shows the check mark.
        Phone.tap(servers.getChildAt(1));
        mPhone.settle();
        assertEquals("Development", SharedPrefUtils.getServerString("ServerEndPoint", null));
        assertEquals(View.VISIBLE, servers.getChildAt(1).findViewById(R.id.time_zone_check_box).getVisibility());

        settings.findViewById(R.id.settings_my_services).performClick();
        mPhone.settle();
        // The next request after the pick goes to the development host.
        assertTrue(TestBackend.server().requests().toString().contains("serv-api-dev.mediaguide.example/3.1/sources/list"));
    }

    // ---- the user's steps ---------------------------------------------------------------------

    /** Starts the app from the launcher and signs a new user in with Facebook from the drawer. */
    private HomeActivity signedInHome() {
        // Starts the app the way the launcher does.
        mPhone.launch(new Intent(mApp, SplashScreen.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER));
        drawer(R.id.base_nav_sign_in);
        // The nanoTime token makes each call sign in a new user; the token is set only around the
        // click and cleared right after it.
        LoginManager.sAccessToken = "provider-" + System.nanoTime();
        mPhone.top().findViewById(R.id.fb_sign_in).performClick();
        LoginManager.sAccessToken = null;
        // The cast fails if signing in doesn't return to home.
        return (HomeActivity) mPhone.settle();
    }

    private void drawer(int item) {
        NavigationView drawer = mPhone.top().findViewById(R.id.base_navigation_view);
        // performIdentifierAction runs the menu item as a tap on it would, without opening the
        // drawer.
        drawer.getMenu().performIdentifierAction(item, 0);
        mPhone.settle();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T openFromSettings(int row) {
        // Opens settings through the drawer only when it isn't already on top, so a second call
        // from settings doesn't stack another copy.
        if (!(mPhone.top() instanceof SettingsActivity)) {
            drawer(R.id.base_nav_settings);
        }
        mPhone.top().findViewById(row).performClick();
        // The cast is unchecked here; a wrong type throws ClassCastException where the caller
        // assigns the result.
        return (T) mPhone.settle();
    }

    /** Clears the zip code field and types the digits one by one. */
    private void typeZip(TvProviderSearchActivity search, String zip) {
        EditText field = search.findViewById(R.id.edit_text);
        // Appending one digit at a time fires the text-change callbacks once per key, as typing
        // does, so the five-digit rule sees each length in turn.
        field.setText("");
        for (char digit : zip.toCharArray()) {
            field.append(String.valueOf(digit));
        }
        mPhone.settle();
    }

    /** The lineup names on a tab (0 All, 1 Cable, 2 Satellite, 3 Antenna); empty when "No results found" shows. */
    private List<String> rows(TvProviderSearchActivity search, int tab) {
        ViewPager pager = search.findViewById(R.id.pager);
        // setCurrentItem without smooth scrolling makes the tab current at once, and settle lets
        // the pager build its page.
        pager.setCurrentItem(tab, false);
        mPhone.settle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which
        // finds this tab's fragment.
        View page = search.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
        List<String> names = new ArrayList<>();
        // When the no-results view shows, the list is reported as empty.
        if (page.findViewById(R.id.no_search_result).getVisibility() == View.VISIBLE) {
            return names;
        }
        RecyclerView list = page.findViewById(R.id.search_content_recycler_view);
        // Only rows that are laid out as children are read, so rows beyond the screen are not
        // counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(textOf(list.getChildAt(i)));
        }
        return names;
    }

    private void pick(TvProviderSearchActivity search, int tab, String name) {
        // If the name is missing, indexOf gives -1, getChildAt(-1) returns null, and the click
        // then throws NullPointerException.
        int row = rows(search, tab).indexOf(name);
        View page = search.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
        RecyclerView list = page.findViewById(R.id.search_content_recycler_view);
        list.getChildAt(row).performClick();
        mPhone.settle();
    }

    private static String textOf(View row) {
        // Lineup rows use the same text id as the time zone rows.
        return ((android.widget.TextView) row.findViewById(R.id.time_zone_text)).getText().toString();
    }

    private static List<Boolean> serviceSwitches(MyServicesActivity services) {
        ListView list = services.findViewById(R.id.my_service_list);
        List<Boolean> on = new ArrayList<>();
        // Starts after the header views, so the header's own switch is not counted.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            on.add(((Switch) list.getChildAt(i).findViewById(R.id.service_switch)).isChecked());
        }
        return on;
    }

    // ---- what the server stored ---------------------------------------------------------------

    private JsonObject account() throws Exception {
        return get("/user/account");
    }

    /** GETs a path of the backend as the signed-in user. */
    private JsonObject get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(API + path).openConnection();
        // Sends the device and user tokens the app stored, so the server answers as it would for
        // the signed-in user.
        connection.setRequestProperty("device_token", SharedPrefUtils.getString("device_token", ""));
        connection.setRequestProperty("user_token", SharedPrefUtils.getString("user_token", ""));
        // try-with-resources closes the reader; the body must be a JSON object or getAsJsonObject
        // throws.
        try (Reader body = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return JsonParser.parseReader(body).getAsJsonObject();
        }
    }
}
