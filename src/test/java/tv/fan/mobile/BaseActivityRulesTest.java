/*
 * Robolectric tests that drive the app as a user would, through the Phone helper's launch, settle,
 * top and tap, against a TestBackend started before each test. Each test checks a navigation rule
 * by the intents the app starts and by which activity instance ends up in front. The rules covered
 * are Up from nested screens, drawer fragment switches on and off the home screen, and the
 * drawer's user-list group across sign-out and sign-in. Sign-in goes through the drawer and the
 * Facebook button, with LoginManager.sAccessToken set only for the click.
 */
package tv.fan.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.facebook.login.LoginManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.HomeActivity;
import tv.fan.mobile.activities.SettingsActivity;
import tv.fan.mobile.activities.SplashScreen;
import tv.fan.mobile.activities.TileDetailActivity;
import tv.fan.mobile.testsupport.Phone;
import tv.fan.mobile.testsupport.TestBackend;
import tv.fan.mobile.utils.SharedPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of BaseActivity that the jobs rest on: Up, startFragmentOrHomeActivity and
 * the drawer's user lists.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityRulesTest {

    private final Phone mPhone = new Phone();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.start();
    }

    /** Up follows the parent the screen was opened with; a screen without a handler just closes. */
    @Test
    public void upGoesToTheParentTheScreenWasOpenedFrom() {
        // Taps the first home row and then the first tile row, leaving a content page two screens
        // deep.
        HomeActivity home = (HomeActivity) launch();
        Phone.tap(((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(0));
        TileDetailActivity tiles = (TileDetailActivity) mPhone.settle();
        Phone.tap(((RecyclerView) tiles.findViewById(R.id.tile_detail_list)).getChildAt(0));
        CDPActivity content = (CDPActivity) mPhone.settle();

        shadowOf(content).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(mApp).getNextStartedActivity();
        // Up must rebuild the tile screen with the same sound_track_data extra it was opened with.
        assertEquals(TileDetailActivity.class.getName(), up.getComponent().getClassName());
        assertEquals(tiles.getIntent().getStringExtra("sound_track_data"), up.getStringExtra("sound_track_data"));
        // Masking with the two flags checks that both are set while ignoring any other flags on
        // the intent.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                up.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertTrue(content.isFinishing());
        // assertSame proves the existing tile screen came back to the front, not a newly created
        // one.
        assertSame(tiles, mPhone.settle());

        shadowOf(tiles).clickMenuItem(android.R.id.home);
        // peek leaves the queue untouched; null means Up on the tile screen starts nothing and
        // only finishes it, which uncovers the home screen.
        assertNull(shadowOf(mApp).peekNextStartedActivity());
        assertSame(home, mPhone.settle());
    }

    /** On the home screen the fragment switches in place; elsewhere the home screen comes back with it. */
    @Test
    public void startFragmentOrHomeActivityOnAndOffHome() {
        HomeActivity home = signedInHome();
        drawer(R.id.base_nav_my_tv_provider);
        // On home, the drawer item must not start an activity: the same instance stays in front
        // with the new fragment.
        assertSame(home, mPhone.top());
        assertEquals("MyTVProviderHomeFragment", home.getCurrentFragment());

        drawer(R.id.base_nav_settings);
        SettingsActivity settings = (SettingsActivity) mPhone.top();
        // Called directly on a non-home screen, the resulting intent must carry both the fragment
        // name and its data and clear the stack above home.
        settings.startFragmentOrHomeActivity("TVListingsFragment", "{}");
        Intent back = shadowOf(mApp).peekNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("TVListingsFragment", back.getStringExtra("fragment_to_start"));
        assertEquals("{}", back.getStringExtra("sound_track_data"));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** The drawer lists the signed-in user's lists, opens one, and drops them on sign-out. */
    @Test
    public void drawerListsTheUsersLists() throws Exception {
        // One token is reused so the second sign-in is the same backend user and sees the list
        // created in between. The nanoTime suffix keeps list names from earlier runs apart.
        String token = "base-" + System.nanoTime();
        HomeActivity home = signedInHome(token);
        String sunday = "Sunday Picks " + System.nanoTime() % 1000;
        // Created on the backend after sign-in, so the drawer can only show it by loading the
        // lists again on the next sign-in.
        createList(sunday);
        drawer(R.id.base_nav_sign_out);
        // After sign-out, no visible entries may remain in the user-list group.
        assertEquals(new ArrayList<String>(), userLists(home));

        home = signedInHome(token);
        // Order matters: the two built-in lists come first, then the created one.
        assertEquals(Arrays.asList("Watch List", "I'm a Fan", sunday), userLists(home));
        Menu menu = ((NavigationView) home.findViewById(R.id.base_navigation_view)).getMenu();
        MenuItem list = menu.getItem(menuIndexOf(menu, sunday));
        menu.performIdentifierAction(list.getItemId(), 0);
        mPhone.settle();
        assertEquals("MyListDetailHomeFragment", home.getCurrentFragment());
        assertTrue(list.isChecked());
    }

    // ---- the user's steps ---------------------------------------------------------------------

    private Activity launch() {
        return mPhone.launch(new Intent(mApp, SplashScreen.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts the app from the launcher and signs a new user in with Facebook from the drawer. */
    private HomeActivity signedInHome() {
        return signedInHome("base-" + System.nanoTime());
    }

    private HomeActivity signedInHome(String facebookToken) {
        // Launches only when home is not already in front, so an existing home screen is reused.
        if (!(mPhone.top() instanceof HomeActivity)) {
            launch();
        }
        drawer(R.id.base_nav_sign_in);
        // The token is set just around the click and cleared afterwards, so it affects only this
        // sign-in.
        LoginManager.sAccessToken = facebookToken;
        mPhone.top().findViewById(R.id.fb_sign_in).performClick();
        LoginManager.sAccessToken = null;
        return (HomeActivity) mPhone.settle();
    }

    private void drawer(int item) {
        NavigationView drawer = mPhone.top().findViewById(R.id.base_navigation_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        mPhone.settle();
    }

    /** The visible entries of the drawer's user-list group. */
    private static List<String> userLists(HomeActivity home) {
        Menu menu = ((NavigationView) home.findViewById(R.id.base_navigation_view)).getMenu();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Counts only items that are both in the user-list group and visible; hidden items in
            // the group are left out.
            if (item.getGroupId() == R.id.base_nav_group_user_lists && item.isVisible()) {
                names.add(item.getTitle().toString());
            }
        }
        return names;
    }

    private static int menuIndexOf(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares against the CharSequence title, which need not be a String.
            // The method returns -1 when no item matches.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** Creates a list for the signed-in user on the backend, as another of the user's devices would. */
    private static void createList(String name) throws Exception {
        HttpURLConnection connection = (HttpURLConnection)
                new URL("https://api-android.mediaguide.example/3.1/collections").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The tokens the app saved at sign-in make this request act for the signed-in user.
        connection.setRequestProperty("device_token", SharedPrefUtils.getString("device_token", ""));
        connection.setRequestProperty("user_token", SharedPrefUtils.getString("user_token", ""));
        try (OutputStream body = connection.getOutputStream()) {
            body.write(("{\"name\":\"" + name + "\"}").getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test here, before the drawer is checked.
        assertEquals(200, connection.getResponseCode());
    }
}
