/*
 * Drives sign-up, email, Facebook and Google sign-in, password reset, sign-out and the refresh at
 * the next launch through the app's own screens under Robolectric. Each test starts TestBackend
 * and a fresh Phone, launches from SplashScreen, then acts through the helpers drawer, type, done
 * and dialogMessage. Accounts that must already exist are made by register, which POSTs straight
 * to the backend. Results are checked in shared preferences, in the visible drawer items and in
 * the requests the backend records. After each test the Facebook and Google token fields are
 * cleared, so a sign-in from one test cannot carry into the next.
 */
package tv.fan.mobile.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tv.fan.mobile.R;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.testsupport.Phone;
import tv.fan.mobile.testsupport.TestBackend;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.views.ExtendedEditText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-up, sign-in (email, Facebook, Google), forgotten password, sign-out and the refresh at the
 * next launch, each run from the app's own screens against the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * Accounts made by register only accept this value, so every sign-in that should succeed types
     * it.
     */
    private static final String PASSWORD = "secret1";

    /**
     * mHome is set by launch and read by drawer, drawerItems and signIn, so a test must call
     * launch before using them.
     */
    private Phone mPhone;
    private Activity mHome;
    private String mEmail;

    @Before
    public void setUp() {
        // The backend is started before anything is launched or registered, because both launch
        // and register reach it.
        TestBackend.start();
        mEmail = "signin-" + System.nanoTime() + "@example.com";
        mPhone = new Phone();
    }

    /** Starts the app from the launcher; it opens on the home screen. */
    private void launch() {
        // The intent matches a launcher tap. The assertion requires the start to end on
        // HomeActivity; a second call replaces mHome with the new home screen.
        mHome = mPhone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(mHome instanceof HomeActivity);
    }

    @After
    public void forgetThirdPartyTokens() {
        // Tests set these static fields to answer the Facebook and Google sign-in. Nulling them
        // stops a later test from being signed in without asking.
        LoginManager.sAccessToken = null;
        GoogleSignInApi.sIdToken = null;
    }

    @Test
    public void signUpFromTheSignInScreen() {
        launch();
        // The sign-up screen is reached only through the sign-in screen's sign-up link.
        Activity signIn = drawer(R.id.base_nav_sign_in);
        signIn.findViewById(R.id.sign_up_text).performClick();
        Activity signUp = mPhone.settle();
        assertTrue(signUp instanceof SignUpActivity);

        signUp.findViewById(R.id.terms_text).performClick();
        Activity terms = mPhone.settle();
        // The terms link opens a screen whose WebView must have loaded the terms address. Going
        // back and settling returns to sign-up before the fields are typed.
        assertEquals("http://www.fan.example/terms",
                shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());
        terms.onBackPressed();
        mPhone.settle();

        type(signUp, R.id.first_name_field, "Ann");
        type(signUp, R.id.email_field, mEmail);
        type(signUp, R.id.password_field, PASSWORD);
        // The request count is taken before Done so the next assertion can show that Done, with
        // the last name still empty, sent nothing.
        int sent = TestBackend.server().requests().size();
        done(signUp, R.id.password_field);
        mPhone.settle();
        assertEquals("nothing is sent while a field is empty", sent, TestBackend.server().requests().size());

        // With all four fields filled, Done submits, and a successful sign-up brings back
        // HomeActivity already signed in.
        type(signUp, R.id.last_name_field, "Lee");
        done(signUp, R.id.password_field);
        assertTrue(mPhone.settle() instanceof HomeActivity);
        assertTrue(AuthenticationTask.isSignIn(mHome));
        // The typed email is kept under device_configuration_email_string, and the drawer switches
        // to its signed-in items.
        assertEquals(mEmail, SharedPrefUtils.getString("device_configuration_email_string", null));
        List<String> items = drawerItems();
        assertTrue(items.toString(), items.contains("Watch List") && items.contains("I'm a Fan"));
        assertTrue(items.contains("Sign Out") && !items.contains("Sign In"));
    }

    @Test
    public void emailSignInShowsTheServersMessageUntilTheRightPassword() {
        launch();
        // The watch-now cache is seeded with "[]" and the device token is saved, so the end of the
        // test can show that sign-in clears the first and keeps the second.
        register(mEmail);
        SharedPrefUtils.updateWatchNowString("watch_now_sources", "[]");
        String deviceToken = SharedPrefUtils.getString("device_token", null);
        Activity signIn = drawer(R.id.base_nav_sign_in);

        type(signIn, R.id.email_field, mEmail);
        type(signIn, R.id.password_field, "wrong-password");
        signIn.findViewById(R.id.sign_in_button).performClick();
        mPhone.settle();
        // A wrong password shows the server's own message in a dialog; dialogMessage closes it so
        // the next check reads a new one.
        assertEquals("The email or password is incorrect.", dialogMessage());
        // An empty password gets a different message, and the sign-in screen stays in front and
        // signed out.
        type(signIn, R.id.password_field, "");
        signIn.findViewById(R.id.sign_in_button).performClick();
        mPhone.settle();
        assertEquals("Please enter your email and password.", dialogMessage());
        assertFalse(AuthenticationTask.isSignIn(signIn));
        assertTrue(mPhone.top() == signIn);

        type(signIn, R.id.password_field, PASSWORD);
        // The keyboard's Done key also submits, not only the button.
        done(signIn, R.id.password_field);
        assertTrue(mPhone.settle() instanceof HomeActivity);
        assertTrue(AuthenticationTask.isSignIn(mHome));
        // A watch_list_id above 0 shows that the user's lists were fetched after signing in.
        assertTrue("the user's private lists were read with the user's token",
                SharedPrefUtils.getInt("watch_list_id", 0) > 0 && drawerItems().contains("Watch List"));
        // the watch-now cache of the last session goes, the device stays registered
        assertNull(SharedPrefUtils.getWatchNowString("watch_now_sources", null));
        assertEquals(deviceToken, SharedPrefUtils.getString("device_token", null));
    }

    @Test
    public void forgotPassword() {
        launch();
        register(mEmail);
        Activity signIn = drawer(R.id.base_nav_sign_in);
        type(signIn, R.id.email_field, mEmail);
        // Forgot-password uses whatever the email field holds: a registered address gives the
        // app's own reset string, an unknown one gives the server's text.
        signIn.findViewById(R.id.forgot_password_text).performClick();
        mPhone.settle();
        assertEquals(ResourceUtils.getString(R.string.base_password_reset_sent), dialogMessage());

        type(signIn, R.id.email_field, "nobody-" + mEmail);
        signIn.findViewById(R.id.forgot_password_text).performClick();
        mPhone.settle();
        assertEquals("No account uses that email.", dialogMessage());
    }

    @Test
    public void facebookAndGoogleSignIn() {
        launch();
        // The Facebook token is set before the tap. The stored email equals the token string,
        // "fb-" plus the address, so the assertion shows which provider signed in.
        LoginManager.sAccessToken = "fb-" + mEmail;
        drawer(R.id.base_nav_sign_in).findViewById(R.id.fb_sign_in).performClick();
        assertTrue(mPhone.settle() instanceof HomeActivity);
        assertTrue(AuthenticationTask.isSignIn(mHome));
        assertEquals("fb-" + mEmail, SharedPrefUtils.getString("device_configuration_email_string", null));
        // Signing out through the drawer leaves the home screen signed out, ready for the Google
        // sign-in.
        drawer(R.id.base_nav_sign_out);
        assertFalse(AuthenticationTask.isSignIn(mHome));

        GoogleSignInApi.sIdToken = "g-" + mEmail;
        Activity signIn = drawer(R.id.base_nav_sign_in);
        signIn.findViewById(R.id.gplus_sign_in).performClick();
        // the Google account picker answers the screen's request
        Intent picker = shadowOf(signIn).getNextStartedActivityForResult().intent;
        shadowOf(signIn).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertTrue(mPhone.settle() instanceof HomeActivity);
        assertEquals("g-" + mEmail, SharedPrefUtils.getString("device_configuration_email_string", null));
        assertTrue(drawerItems().contains("Watch List"));
    }

    @Test
    public void signOutFromTheMenuAndFromTheDrawer() {
        launch();
        register(mEmail);
        signIn();
        // Switching to the provider screen first makes it visible that sign-out goes back to
        // BrowseHomeFragment.
        drawer(R.id.base_nav_my_tv_provider);
        assertEquals("MyTVProviderHomeFragment", ((HomeActivity) mHome).getCurrentFragment());

        // Sign-out from the options menu removes user_token and hides the signed-in drawer items.
        shadowOf(mHome).clickMenuItem(R.id.option_sign_out);
        mPhone.settle();
        assertFalse(AuthenticationTask.isSignIn(mHome));
        assertNull(SharedPrefUtils.getString("user_token", null));
        assertEquals("BrowseHomeFragment", ((HomeActivity) mHome).getCurrentFragment());
        List<String> items = drawerItems();
        assertTrue(items.toString(), items.contains("Sign In") && !items.contains("My Lists")
                && !items.contains("Watch List"));

        signIn();
        drawer(R.id.base_nav_sign_out);
        assertFalse(AuthenticationTask.isSignIn(mHome));
        assertTrue(drawerItems().contains("Sign In"));
    }

    @Test
    public void aScreenThatNeedsAUserGetsItsResult() {
        // No launch here: mHome stays null, so drawer and signIn cannot be used. The app starts
        // from a deep link to movie 101 with the account already made.
        register(mEmail);
        Activity cdp = mPhone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://www.example/movies/101-harbor-lights")));
        View watchList = cdp.findViewById(R.id.user_watch_list_id);
        // A down and up touch 50 ms apart is dispatched to the watch-list control. While signed
        // out, this must lead to SignInActivity.
        long t = SystemClock.uptimeMillis();
        watchList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        watchList.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Activity signIn = mPhone.settle();
        assertTrue(signIn instanceof SignInActivity);

        type(signIn, R.id.email_field, mEmail);
        type(signIn, R.id.password_field, PASSWORD);
        signIn.findViewById(R.id.sign_in_button).performClick();
        // After signing in, the movie page comes back to the front, not the home screen.
        assertTrue(mPhone.settle() == cdp);
        // request 8 came back RESULT_OK, so the page added the film to the new user's watch list
        assertTrue(TestBackend.server().requests().contains("POST api-android.mediaguide.example/3.1/collections/"
                + SharedPrefUtils.getInt("watch_list_id", 0) + "/film/101 -> 200"));
    }

    @Test
    public void theUserConfigurationIsRefreshedAtTheNextLaunch() throws Exception {
        launch();
        register(mEmail);
        signIn();
        // the user picks a provider elsewhere (another device)
        call("PUT", "/user/profile", new JSONObject().put("lineup_id", "CA90210-SAT").put("mso", "skydish"),
                SharedPrefUtils.getString("user_token", null));
        // The PUT changed only the server, so before relaunching, the app still holds "none".
        assertEquals("none", SharedPrefUtils.getString("old_line_up_id", null));

        // The second launch is what fetches the new lineup, time zone and mso into the
        // preferences.
        launch();
        assertEquals("CA90210-SAT", SharedPrefUtils.getString("old_line_up_id", null));
        assertEquals("America/Los_Angeles", SharedPrefUtils.getString("user_current_time_zone", null));
        assertEquals("skydish", SharedPrefUtils.getString("mso", null));
    }

    // ---- what the user does ---------------------------------------------------------------

    /** Picks a drawer item on the home screen; returns the screen in front afterwards. */
    private Activity drawer(int itemId) {
        // The visibility check fails the test if it tries an item the current sign-in state hides.
        // performIdentifierAction then acts as a tap on it.
        NavigationView nav = (NavigationView) mHome.findViewById(R.id.base_navigation_view);
        assertTrue(nav.getMenu().findItem(itemId).isVisible());
        nav.getMenu().performIdentifierAction(itemId, 0);
        return mPhone.settle();
    }

    /**
     * Needs register and launch first. Success must return to the same mHome instance, signed in.
     */
    private void signIn() {
        Activity signIn = drawer(R.id.base_nav_sign_in);
        type(signIn, R.id.email_field, mEmail);
        type(signIn, R.id.password_field, PASSWORD);
        signIn.findViewById(R.id.sign_in_button).performClick();
        assertTrue(mPhone.settle() == mHome);
        assertTrue(AuthenticationTask.isSignIn(mHome));
    }

    /**
     * Only visible items are collected, in menu order, as plain strings, so tests can check which
     * items a sign-in state shows.
     */
    private List<String> drawerItems() {
        Menu menu = ((NavigationView) mHome.findViewById(R.id.base_navigation_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                titles.add(String.valueOf(item.getTitle()));
            }
        }
        return titles;
    }

    /**
     * Sets the text on the custom field directly; no keyboard input or Done action is involved.
     */
    private static void type(Activity screen, int fieldId, String text) {
        ((ExtendedEditText) screen.findViewById(fieldId)).setText(text);
    }

    /** The keyboard's Done key on a field. */
    private static void done(Activity screen, int fieldId) {
        ((EditText) screen.findViewById(fieldId).findViewById(R.id.edit_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The message of the dialog on screen, which is then closed. */
    private static String dialogMessage() {
        // The showing check fails if no new dialog appeared, because the previous one was
        // dismissed and getLatestDialog still returns it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        String message = String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
        // Dismissing here is what lets the next call detect a missing dialog.
        dialog.dismiss();
        return message;
    }

    // ---- set-up through the backend --------------------------------------------------------

    /** An account made elsewhere (the web site), for the tests that sign in with it. */
    private static void register(String email) {
        // Checked exceptions are wrapped so tests that call register need not declare throws
        // Exception.
        try {
            call("POST", "/authentication/users", new JSONObject().put("email", email).put("password", PASSWORD)
                    .put("first_name", "Test").put("last_name", "User"), null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends a JSON body to the secured base URL plus path, for example "/user/profile". The
     * user_token header is added only when a token is given.
     */
    private static void call(String method, String path, JSONObject body, String userToken) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ResourceUtils.getSecuredBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (userToken != null) {
            c.setRequestProperty("user_token", userToken);
        }
        // The stream is closed before the response code is read. getResponseCode completes the
        // exchange, and any status other than 200 fails the test.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
