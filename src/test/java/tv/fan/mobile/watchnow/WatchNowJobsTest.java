/*
 * Drives the app under Robolectric the way a user would: each test launches activities through a
 * Phone, taps or clicks views, then calls phone.settle(), whose returned Activity is checked for
 * its class before its views are read. Accounts, preferences and profiles are set up over HTTP
 * against the TestBackend that setUp starts, through the api helper. api uses the same host and
 * version path that requested() later finds in the app's own logged requests. The screen readers
 * (cardRows, listRows, texts) flatten the visible text of a card or list into one list, so a whole
 * screen is compared as a single string.
 */
package tv.fan.mobile.watchnow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.DeepLinkDialogActivity;
import tv.fan.mobile.activities.ExoPlayerActivity;
import tv.fan.mobile.activities.GenericCDPActivity;
import tv.fan.mobile.activities.PlaybackActivity;
import tv.fan.mobile.activities.SignInActivity;
import tv.fan.mobile.activities.SplashScreen;
import tv.fan.mobile.activities.WatchNowActivity;
import tv.fan.mobile.models.browsecontent.TileData;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.ontv.OnTvEvents;
import tv.fan.mobile.testsupport.Phone;
import tv.fan.mobile.testsupport.TestBackend;
import tv.fan.mobile.views.ExtendedEditText;
import tv.fan.mobile.views.TabLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Watch now and playback, as a user meets them: a title's sources on its page and on the watch now
 * screen, the filter, the playback options, the player, the shallow-link dialog and a generic live
 * program. Catalog facts used: film 101 is on StreamFlix (subscription) and VidMart (rent 3.99, buy
 * 12.99); film 105 is free on Free Stream and live now on FANHD (station 401) of lineup NY10003-TWC,
 * whose provider (twc) plays live TV in the app; sports event 501 is live on SPRT (403).
 */
@RunWith(RobolectricTestRunner.class)
public class WatchNowJobsTest {

    /**
     * Every account newUser creates gets this password, so signIn and token can use it without it
     * being passed along.
     */
    private static final String PASSWORD = "secret1";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in setUp, so each test starts with a fresh Phone.
     */
    private Phone phone;

    @Before
    public void setUp() {
        // Runs before the Phone exists and before any test step, so the first launched activity
        // and the api helpers both find the backend running.
        TestBackend.start();
        phone = new Phone();
    }

    @Test
    public void filmSourcesAreGroupedAndMineLeavesOutExcludedServicesAfterSignIn() throws Exception {
        // Passing null skips the profile PUT, so this account has neither a lineup nor an mso.
        String email = newUser(null);
        // Set from outside the app, as from another device; it only shows once the app is signed
        // in as this user, which is what the last assertion checks.
        api("POST", "/user/preferences", token(email), "{\"users_excluded_services\":[\"vidmart\"]}");
        Activity cdp = openFilm(101);
        // Not signed in yet, so the excluded service still appears; its rent and buy offers share
        // one row that shows the lower price.
        assertEquals("[StreamFlix: Watch, HD, VidMart: Buy/Rent, HD, $3.99]", cardRows(cdp).toString());

        cdp.findViewById(R.id.watch_now_header).performClick();
        Activity watchNow = phone.settle();
        assertTrue(watchNow instanceof WatchNowActivity);
        // Group headers have no source, so listRows prints them bare; the same service appears
        // once under Rent and once under Buy with its own price.
        assertEquals("[Watch, StreamFlix: Watch, HD, Rent, VidMart: Rent, HD, $3.99, Buy, VidMart: Buy, HD, $12.99]",
                listRows(watchNow).toString());

        // The second tab of the strip; tapping it while signed out opens the sign-in screen
        // instead of switching.
        tab(watchNow, 1).performClick();
        Activity signIn = phone.settle();
        assertTrue("Mine asks to sign in first", signIn instanceof SignInActivity);
        // Signing in returns to the same watch now screen, so the earlier watchNow reference is
        // read again below.
        signIn(signIn, email);
        assertEquals(1, ((TabLayout) watchNow.findViewById(R.id.tab_layout)).getTab());
        // With the service excluded by the preference set above, only the subscription source is
        // left in this tab.
        assertEquals("[Watch, StreamFlix: Watch, HD]", listRows(watchNow).toString());
    }

    @Test
    public void playbackChoiceOpensThePickedInternalSource() throws Exception {
        // The lineup and the mso twc are what give film 105 its live airing alongside the free
        // source.
        signInAs(newUser("NY10003-TWC"));
        Activity cdp = openFilm(105);
        // The merged row has no content description, so cardRows prints it as null.
        assertEquals("the free stream and the live airing share one row", "[null: Play]", cardRows(cdp).toString());

        ((ViewGroup) cdp.findViewById(R.id.watch_now_list)).getChildAt(0).performClick();
        Activity options = phone.settle();
        assertTrue(options instanceof PlaybackActivity);
        ListView list = (ListView) options.findViewById(R.id.playback_option_list);
        // Options are listed live first; the live one shows quality and the time left, the free
        // one the running time.
        assertEquals("Watch Live", text(list.getChildAt(0), R.id.item_title));
        assertTrue(text(list.getChildAt(0), R.id.item_duration).matches("HD \\| .+ left"));
        assertEquals("Play Free", text(list.getChildAt(1), R.id.item_title));
        assertEquals("1 Hr 32 Min", text(list.getChildAt(1), R.id.item_duration));

        Phone.tap(list.getChildAt(1));
        Activity player = phone.settle();
        assertTrue(player instanceof ExoPlayerActivity);
        // The value is the one the app put in the player intent for this pick; the test only pins
        // it.
        assertEquals(2, player.getIntent().getIntExtra("PlayerType", 0));
        // The picked option decides the stream: the free source's file rather than the live
        // station.
        assertEquals("http://video.example/go/freestream-105.mp4", playing(player));
    }

    @Test
    public void playerPlaysTheTrailerWithItsProgramInfo() throws Exception {
        // No sign-in is needed for the trailer.
        Activity cdp = openFilm(101);
        Phone.tap(cdp.findViewById(R.id.user_play_trailer_id));
        Activity player = phone.settle();
        assertTrue(player instanceof ExoPlayerActivity);
        assertEquals("http://video.example/101/trailer.mp4", playing(player));
        // The channel button is hidden for a trailer; the live test below relies on it being shown
        // for a station.
        assertEquals(View.GONE, player.findViewById(R.id.channel_info_button).getVisibility());

        player.findViewById(R.id.program_info_button).performClick();
        List<String> info = Phone.texts(player);
        // The message carries the whole text list, so a failure shows what was on screen.
        assertTrue(info.toString(), info.contains("Night Harbor") && info.contains("Released Oct 2, 2015") && info.contains("PG-13"));
    }

    @Test
    public void playerPlaysALiveStationAndSwitchesChannel() throws Exception {
        signInAs(newUser("NY10003-TWC"));
        openFilm(105).findViewById(R.id.watch_now_header).performClick();
        Activity watchNow = phone.settle();
        ListView list = shownList(watchNow);
        Phone.tap(row(list, "Watch Live"));
        ExoPlayerActivity player = (ExoPlayerActivity) phone.settle();
        assertEquals("http://live.example/401/index.m3u8", playing(player));
        // The player asked the backend for the station schedule; the channel panel opened next is
        // built from it.
        assertTrue(requested("POST api-android.mediaguide.example/3.1/live_tv/stations/schedule"));

        player.findViewById(R.id.channel_info_button).performClick();
        RecyclerView channels = (RecyclerView) player.findViewById(R.id.channel_info_list);
        View watchSports = null;
        // Clicks each card in turn and reads it again through card(), since the click can rebind
        // the view; stops at the first card holding the sports event. If none does, watchSports
        // stays null and the click below fails the test.
        for (int i = 0; i < channels.getAdapter().getItemCount() && watchSports == null; i++) {
            card(channels, i).performClick();
            View card = card(channels, i);
            if (texts(card).contains("City Cup Final: Lions at Bears")) {
                watchSports = card.findViewById(R.id.watch_now);
            }
        }
        watchSports.performClick();
        // Gives the channel switch time to finish before the stream and title are read.
        TestBackend.settle(1500, 10000);
        assertEquals("http://live.example/403/index.m3u8", playing(player));
        // The activity title follows the new channel's program, not the film the player was opened
        // for.
        assertEquals("City Cup Final: Lions at Bears", player.getTitle().toString());
    }

    @Test
    public void shallowLinkAsksBeforeLeavingAndCanStopAsking() throws Exception {
        // Registers a launcher activity for the other app's package, so the app finds that app
        // installed and can start it.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName streamFlix = new ComponentName("com.streamflix.example", "com.streamflix.example.Main");
        pm.addActivityIfNotPresent(streamFlix);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(streamFlix, launcher);
        openFilm(101).findViewById(R.id.watch_now_header).performClick();
        Activity watchNow = phone.settle();
        ListView list = shownList(watchNow);

        Phone.tap(row(list, "StreamFlix"));
        // Tapping the outside source first goes through the dialog activity instead of starting
        // the other app.
        assertTrue(phone.settle() instanceof DeepLinkDialogActivity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Dialog texts in order: title, message, then the three choices.
        assertEquals("[Linking to StreamFlix, You are leaving Watch Guide to watch Night Harbor in the StreamFlix app., "
                + "Open, Open and don't ask again, Cancel]", texts(dialog.getWindow().getDecorView()).toString());
        ListView options = (ListView) dialog.findViewById(R.id.options);
        // The second choice is "Open and don't ask again".
        Phone.tap(options.getChildAt(1));
        // getNextStartedActivity removes the intent it returns, so the checks below only see later
        // starts.
        assertEquals(streamFlix, shadowOf(app).getNextStartedActivity().getComponent());

        // After the choice the dialog closes and the watch now screen is in front again.
        assertTrue(phone.settle() instanceof WatchNowActivity);
        Phone.tap(row(list, "StreamFlix"));
        assertEquals("opened without asking again", streamFlix, shadowOf(app).getNextStartedActivity().getComponent());
        // Nothing else was started, so the second tap did not pass through the dialog activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void genericLiveProgramShowsItsWatchNowCardAndPlaysLive() throws Exception {
        String email = newUser("NY10003-TWC");
        // The app's normal start runs before sign-in here, unlike the other tests, which go to
        // sign-in directly.
        phone.launch(new Intent(app, SplashScreen.class).setAction(Intent.ACTION_MAIN));
        signInAs(email);
        // as the TV listings open a program without a title of its own (TVListingGridAdapter.startGenericCDP)
        Gson gson = new Gson();
        // Takes the first event of the sports listing, event 501 on station 403.
        JsonObject page = gson.fromJson(api("GET", "/live_tv/browse/Sports", token(email), null), JsonObject.class);
        OnTvEvents event = gson.fromJson(page.getAsJsonArray("events").get(0), OnTvEvents.class);
        // Builds the tile as the listings would: the type comes from the event's link, and
        // tileData is the event's JSON read back as TileData, so only fields with matching names
        // carry over.
        TileDetails tile = new TileDetails();
        tile.type = event.program.fhLink.fhType;
        tile.tileData = gson.fromJson(gson.toJson(event, OnTvEvents.class), TileData.class);
        Activity generic = phone.launch(new Intent(app, GenericCDPActivity.class)
                .putExtra("tile_details", gson.toJson(tile, TileDetails.class)).putExtra("set_background_bitmap", true));
        assertEquals("City Cup Final: Lions at Bears", generic.getTitle().toString());
        // A single live row with no content description.
        assertEquals("[null: Watch Live]", cardRows(generic).toString());

        ((ViewGroup) generic.findViewById(R.id.watch_now_list)).getChildAt(0).performClick();
        Activity player = phone.settle();
        assertEquals("http://live.example/403/index.m3u8", playing(player));
        // Pinned as the app sets it for a live pick; the test does not interpret the number.
        assertEquals(3, player.getIntent().getIntExtra("MediaType", 0));
    }

    // ---- the user's steps -----------------------------------------------------------------------

    /** A new account on the backend, with the given lineup of its provider twc (or none). Returns its email. */
    private static String newUser(String lineupId) throws Exception {
        // nanoTime keeps emails distinct across tests that share one backend.
        String email = "watcher" + System.nanoTime() + "@example.com";
        // Creates the account; token() posts to the same path with only email and password to get
        // the user's token.
        api("POST", "/authentication/users", null, "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD
                + "\",\"first_name\":\"Wanda\",\"last_name\":\"Watcher\"}");
        if (lineupId != null) {
            // Only with a lineup does the account also get the provider twc.
            api("PUT", "/user/profile", token(email), "{\"lineup_id\":\"" + lineupId + "\",\"mso\":\"twc\"}");
        }
        return email;
    }

    private void signInAs(String email) {
        signIn(phone.launch(new Intent(app, SignInActivity.class)), email);
    }

    private void signIn(Activity signIn, String email) {
        ((ExtendedEditText) signIn.findViewById(R.id.email_field)).setText(email);
        ((ExtendedEditText) signIn.findViewById(R.id.password_field)).setText(PASSWORD);
        signIn.findViewById(R.id.sign_in_button).performClick();
        phone.settle();
    }

    /** Follows a shared link to the film's page, as from the browser. */
    private Activity openFilm(int id) {
        // A shared film link given to SplashScreen as ACTION_VIEW must end on the film page, which
        // is asserted before returning.
        Activity cdp = phone.launch(new Intent(app, SplashScreen.class).setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://www.example/movies/" + id + "-film")));
        assertTrue(cdp instanceof CDPActivity);
        return cdp;
    }

    // ---- what the user sees -----------------------------------------------------------------------

    /** The rows of a watch now card: the source (the row's description) and the row's texts. */
    private static List<String> cardRows(Activity activity) {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.watch_now_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // For example "StreamFlix: Watch, HD"; a row without a content description prints
            // "null".
            out.add(row.findViewById(R.id.watch_now_layout).getContentDescription() + ": " + String.join(", ", texts(row)));
        }
        return out;
    }

    /** The list of the watch now tab that is selected. */
    private static ListView shownList(Activity watchNow) {
        int tab = ((ViewPager) watchNow.findViewById(R.id.pager)).getCurrentItem();
        // The fragment manager can hold pages of other tabs too, so the one whose
        // SelectedWatchNowTab argument equals the pager's current item is picked.
        for (Fragment page : ((FragmentActivity) watchNow).getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("SelectedWatchNowTab") == tab) {
                return (ListView) page.getView().findViewById(R.id.sticky_list_view);
            }
        }
        throw new AssertionError("no page for tab " + tab);
    }

    /** Group headers as they are, source rows as "source: texts". */
    private static List<String> listRows(Activity watchNow) {
        ListView list = shownList(watchNow);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View source = list.getChildAt(i).findViewById(R.id.watch_now_layout);
            String texts = String.join(", ", texts(list.getChildAt(i)));
            // Header rows have no watch_now_layout, so they print as their texts alone.
            out.add(source == null ? texts : source.getContentDescription() + ": " + texts);
        }
        return out;
    }

    /** The row whose source is the given name, or whose texts hold it. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View source = list.getChildAt(i).findViewById(R.id.watch_now_layout);
            // String.valueOf turns a missing description into "null" instead of throwing, so such
            // rows fall through to the text check.
            if (source != null && (name.equals(String.valueOf(source.getContentDescription())) || texts(source).contains(name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The channel panel's card at the position, scrolled into view. */
    private static View card(RecyclerView channels, int position) {
        // The row may not be laid out yet; scrolling and settling first lets findViewByPosition
        // return it instead of null.
        channels.scrollToPosition(position);
        TestBackend.settle(300, 10000);
        return channels.getLayoutManager().findViewByPosition(position);
    }

    private static View tab(Activity activity, int position) {
        // The strip's first child holds the tab views, indexed by position.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(position);
    }

    private static String playing(Activity player) {
        // Reads the URI set on the shadowed VideoView, not what a real player would be fetching.
        return shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view is skipped with all its children, so only what a user could see is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Blank texts are dropped and the rest trimmed; depth-first order keeps the screen's
        // reading order.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static boolean requested(String prefix) {
        // Each logged request is a line starting with the method, host and path, which is what the
        // prefix is matched against.
        for (String line : TestBackend.server().requests()) {
            if (line.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    // ---- the backend, as another device of the same user would reach it ------------------------

    private static String token(String email) throws Exception {
        String user = api("POST", "/authentication/users", null, "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}");
        return new Gson().fromJson(user, JsonObject.class).get("user_token").getAsString();
    }

    private static String api(String method, String path, String userToken, String body) throws Exception {
        // Every call goes to this base URL; the path is appended as given.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api-android.mediaguide.example/3.1" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (userToken != null) {
            c.setRequestProperty("user_token", userToken);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status of 400 or above fails the test with the method, path and code in the message.
        assertTrue(method + " " + path + " -> " + c.getResponseCode(), c.getResponseCode() < 400);
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token; an empty body would make next()
            // throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }
}
