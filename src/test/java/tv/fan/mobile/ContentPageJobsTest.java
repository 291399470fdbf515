/*
 * Robolectric tests that open a film page and a series page through a deep link to SplashScreen,
 * then act on them as a user would: taps, menus, dialogs, sign-in and turning the phone. Results
 * are checked on screen through Phone.texts and view state, and by the intents the app starts.
 * They are also checked on the server: TestBackend logs each request as a line, and the seen and
 * list helpers query the API with the user_token saved at sign-in. Actions that need a user first
 * land on SignInActivity; signIn completes it and returns the screen in front, which the tests
 * expect to be the starting page.
 */
package tv.fan.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.CastAndCrewListActivity;
import tv.fan.mobile.activities.ContentOverviewActivity;
import tv.fan.mobile.activities.EpisodeListActivity;
import tv.fan.mobile.activities.ExoPlayerActivity;
import tv.fan.mobile.activities.HomeActivity;
import tv.fan.mobile.activities.PDPActivity;
import tv.fan.mobile.activities.PhotoViewerActivity;
import tv.fan.mobile.activities.ReviewActivity;
import tv.fan.mobile.activities.SignInActivity;
import tv.fan.mobile.activities.SplashScreen;
import tv.fan.mobile.testsupport.Phone;
import tv.fan.mobile.testsupport.TestBackend;
import tv.fan.mobile.utils.SharedPrefUtils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Content page jobs: a film's and a series' page opened from a deep link, as the app opens
 * it (SplashScreen, HomeActivity, CDPActivity), and the screens and actions reached from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentPageJobsTest {

    /**
     * The number after the type is the content id the tests look for later: 101 for the film and
     * 201 for the series.
     */
    private static final String FILM = "/movies/101-night-harbor";
    private static final String SERIES = "/shows/201-harbor-lights";

    private final Phone mPhone = new Phone();

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void filmPageShowsDetailsScoresPeopleClipsAndSimilarTitles() {
        Activity page = open(FILM);
        // Passing the full text list as the assertion message shows what was on screen when an
        // expected string is missing.
        List<String> texts = Phone.texts(page);

        assertTrue(texts.toString(), texts.containsAll(asList("Night Harbor (2015)",
                "Released Oct 2, 2015 • 1 Hr 58 Min", "PG-13", "Thriller, Drama", "Director: Theo Lindqvist",
                "86%", "79%", "74", "Generally favorable reviews based on 31 critics",
                "Mara Quinn", "as Nora Vale", "Theo Lindqvist", "as Director", "Backdrops", "Video Clips",
                "SIMILAR MOVIES", "Salt and Ember")));
        assertEquals(View.VISIBLE, page.findViewById(R.id.user_play_trailer_id).getVisibility());
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.back_drop_list)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.clips_list)).getAdapter().getItemCount());
        // The cropped backdrop with the _p suffix is fetched in this orientation;
        // turningThePhoneKeepsThePage expects the _l one after turning to landscape.
        assertTrue(requested("GET img.example/backdrops/cdp_cropped_p/red.jpg"));
    }

    @Test
    public void seriesPageShowsEpisodeGuideSeasonsAndSimilarShows() {
        Activity page = open(SERIES);
        List<String> texts = Phone.texts(page);

        assertTrue(texts.toString(), texts.containsAll(asList("Series Details", "TV-14",
                "Next episode", "Signal Fire", "Season 2, Episode 3", "Last episode", "Ship in a Bottle",
                "Season 2, Episode 2", "Generally favorable reviews based on 18 critics", "Ada Okafor",
                "as Nell Carrow", "SIMILAR SHOW", "Kitchen Rivals")));
        // The series page must not show the director line that the film page has.
        assertFalse(texts.toString().contains("Director:"));

        page.findViewById(R.id.more_episode_click).performClick();
        Activity episodes = mPhone.settle();

        assertTrue(episodes instanceof EpisodeListActivity);
        // The episode list receives the series id, and the page stores JSON in preferences under
        // that id followed by more_season, here with a total of 2.
        assertEquals(201, episodes.getIntent().getIntExtra("content_position", 0));
        assertTrue(SharedPrefUtils.getString("201more_season", "").contains("\"total\":2"));
    }

    @Test
    public void overviewShowsPostersAndTextAndItsSeenToggleSignsInFirst() throws Exception {
        open(FILM).findViewById(R.id.movie_details_card_id).performClick();
        Activity overview = mPhone.settle();

        assertTrue(overview instanceof ContentOverviewActivity);
        assertTrue(Phone.texts(overview).containsAll(asList("Night Harbor (2015)",
                "Director: Theo Lindqvist", "Mark as Seen")));
        // The overview's pager holds two pages.
        assertEquals(2, ((ViewPager) overview.findViewById(R.id.view_pager)).getAdapter().getCount());

        overview.findViewById(R.id.seen_status_movie).performClick();
        // Tapping while signed out goes to sign-in first; afterwards the same overview instance
        // must be in front again.
        assertSame(overview, signIn(mPhone.settle()));
        assertTrue(Phone.texts(overview).contains("Seen"));
        // Checked on the server, not only on screen, so the toggle must actually have sent its
        // request.
        assertTrue(seen("film", 101));

        overview.findViewById(R.id.seen_status_movie).performClick();
        mPhone.settle();
        assertTrue(Phone.texts(overview).contains("Mark as Seen"));
        assertFalse(seen("film", 101));
    }

    /** A seen request that fails (server down) leaves the toggle as it was: the next tap sends the other value. */
    @Test
    public void overviewSeenToggleIsUndoneWhenItsRequestFails() throws Exception {
        open(FILM).findViewById(R.id.movie_details_card_id).performClick();
        Activity overview = mPhone.settle();
        Phone.tap(overview.findViewById(R.id.seen_status_movie));
        assertSame(overview, signIn(mPhone.settle()));
        assertTrue(seen("film", 101));

        // With the server down, the tap's request fails. The stored value must still be seen, and
        // the following tap must send unseen.
        TestBackend.setServerDown(true);
        Phone.tap(overview.findViewById(R.id.seen_status_movie));
        mPhone.settle();
        TestBackend.setServerDown(false);
        assertTrue(seen("film", 101));

        Phone.tap(overview.findViewById(R.id.seen_status_movie));
        mPhone.settle();
        assertTrue(Phone.texts(overview).contains("Mark as Seen"));
        assertFalse(seen("film", 101));
    }

    @Test
    public void castAndCrewScreenShowsCastAndCrewTabsAndARowOpensThePersonPage() {
        open(FILM).findViewById(R.id.header_view).performClick();
        Activity screen = mPhone.settle();

        assertTrue(screen instanceof CastAndCrewListActivity);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // Tab titles come from the pager's adapter, and the two lists are the pager's first two
        // child views.
        assertEquals("Cast", pager.getAdapter().getPageTitle(0));
        assertEquals("Crew", pager.getAdapter().getPageTitle(1));
        assertEquals(3, ((ListView) pager.getChildAt(0).findViewById(R.id.list)).getCount());
        assertEquals(2, ((ListView) pager.getChildAt(1).findViewById(R.id.list)).getCount());
        assertTrue(Phone.texts(screen).containsAll(asList("Ravi Menon", "as Captain Hale",
                "Ilse Brandt", "as Screenplay, Novel")));

        // Child 1 is the second visible row; its person id is checked through the intent extra.
        Phone.tap(((ListView) pager.getChildAt(0).findViewById(R.id.list)).getChildAt(1));
        Activity person = mPhone.settle();
        assertTrue(person instanceof PDPActivity);
        assertEquals(304, person.getIntent().getIntExtra("PersonId", 0));
    }

    @Test
    public void castCardOpensThePersonPage() {
        // The same person as the second row of the cast-and-crew screen, reached here from the
        // page's horizontal cast card.
        tapItem((RecyclerView) open(FILM).findViewById(R.id.cast_and_crew_card_id).findViewById(R.id.scroll_view), 1);
        Activity person = mPhone.settle();

        assertTrue(person instanceof PDPActivity);
        assertEquals(304, person.getIntent().getIntExtra("PersonId", 0));
        assertTrue(Phone.texts(person).contains("Born Jul 3, 1978 · Kochi, India"));
    }

    @Test
    public void reviewScreenOpensOnTheTabOfTheTappedScore() {
        Activity page = open(FILM);
        page.findViewById(R.id.metric_detail_layout).performClick();
        Activity reviews = mPhone.settle();

        assertTrue(reviews instanceof ReviewActivity);
        // The metric score opens the review screen on tab 1; the other score, tapped below, opens
        // it on tab 0.
        assertEquals(1, ((ViewPager) reviews.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(Phone.texts(reviews).contains("J. Moreau - Harbor Gazette"));

        reviews.onBackPressed();
        // Back must uncover the same page instance, so the second score is tapped on that page.
        assertSame(page, mPhone.settle());
        page.findViewById(R.id.rotten_tomatoes_view).performClick();
        assertEquals(0, ((ViewPager) mPhone.settle().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void photoViewerPagesFromTheTappedBackdrop() {
        RecyclerView backdrops = (RecyclerView) open(FILM).findViewById(R.id.back_drop_list);
        // Scrolling first lets the third item be laid out, which tapItem waits for before tapping.
        backdrops.scrollToPosition(2);
        tapItem(backdrops, 2);
        Activity viewer = mPhone.settle();

        assertTrue(viewer instanceof PhotoViewerActivity);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.photo_view_pager);
        // The viewer opens on the position of the tapped backdrop.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Night Harbor", viewer.getTitle().toString());
        // Jumps without animation; the test then waits for image loads and expects original-size
        // images to have been fetched.
        pager.setCurrentItem(0, false);
        TestBackend.settle(500, 10000);
        assertTrue(requested("GET img.example/backdrops/original/green.jpg"));
        assertTrue(requested("GET img.example/backdrops/original/red.jpg"));
    }

    @Test
    public void trailerAndClipsOpenThePlayer() {
        Activity page = open(FILM);
        // Tapped with touch events rather than performClick, and the started activity is read
        // through nextStarted, which waits for it.
        tap(page.findViewById(R.id.user_play_trailer_id));
        Intent trailer = nextStarted();
        assertEquals(ExoPlayerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("http://video.example/101/trailer.mp4", trailer.getStringExtra("url"));
        // The trailer is started with PlayerType 1.
        assertEquals(1, trailer.getIntExtra("PlayerType", 0));

        // The clip at position 1 plays its own URL.
        tapItem((RecyclerView) page.findViewById(R.id.clips_list), 1);
        assertEquals("http://video.example/101/featurette.mp4", nextStarted().getStringExtra("url"));
    }

    @Test
    public void shareSendsTheTitleAndItsLink() {
        // Registers a single app that answers plain-text ACTION_SEND, so the share submenu has one
        // known target at index 0.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        Menu menu = ((Toolbar) open(FILM).findViewById(R.id.toolbar)).getMenu();

        menu.performIdentifierAction(R.id.share_id, 0);
        SubMenu targets = menu.findItem(R.id.share_id).getSubMenu();
        // Choosing that target must start its component with the title and the page link as
        // EXTRA_TEXT.
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);

        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
        assertEquals("Check out Night Harbor on Watch Guide: https://www.example/movies/101", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void upReturnsToTheScreenThatOpenedThePage() {
        Activity page = open(FILM);
        // A deep-linked page has no screen below it, so Up must start home on the browse fragment
        // with CLEAR_TOP and finish the page.
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        Intent up = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
        assertEquals("BrowseHomeFragment", up.getStringExtra("fragment_to_start"));
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(page.isFinishing());
    }

    @Test
    public void watchListButtonSignsInFirstThenAddsAndRemoves() throws Exception {
        Activity page = open(FILM);
        tap(page.findViewById(R.id.user_watch_list_id));
        assertSame(page, signIn(mPhone.settle()));
        // watchListSlug reads the list id the app saved to preferences, which exists only after
        // sign-in.
        assertTrue(listHas(watchListSlug(), 101));

        // A second tap removes the same film from the watch list.
        tap(page.findViewById(R.id.user_watch_list_id));
        mPhone.settle();
        assertFalse(listHas(watchListSlug(), 101));
    }

    @Test
    public void addToListSignsInFirstThenShowsTheUsersListsAndAddsToTheCheckedOne() throws Exception {
        Activity page = open(FILM);
        tap(page.findViewById(R.id.add_custom_list));
        assertSame(page, signIn(mPhone.settle()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView lists = (ListView) dialog.findViewById(R.id.add_item_to_list);
        assertEquals(2, lists.getCount());
        for (int i = 0; i < lists.getChildCount(); i++) {
            if (lists.getChildAt(i).findViewById(R.id.add_custom_list_text) != null
                    && "I'm a Fan".equals(((TextView) lists.getChildAt(i).findViewById(R.id.add_custom_list_text)).getText().toString())) {
                lists.getChildAt(i).findViewById(R.id.add_custom_list_check_box).performClick();
            }
        }
        mPhone.settle();
        // The item must go only to the checked list, not also to the watch list.
        assertTrue(listHas(SharedPrefUtils.getInt("Im_fan_list_id", 0), 101));
        assertFalse(listHas(watchListSlug(), 101));
    }

    @Test
    public void pageSeenToggleSignsInFirst() throws Exception {
        Activity page = open(FILM);
        page.findViewById(R.id.seen_status_movie).performClick();
        assertSame(page, signIn(mPhone.settle()));

        // After sign-in, the same page shows the new state, and the server records the film as
        // seen.
        assertEquals("Seen", ((TextView) page.findViewById(R.id.seen_status_movie)).getText().toString());
        assertTrue(seen("film", 101));
    }

    @Test
    public void turningThePhoneKeepsThePage() {
        Activity page = open(FILM);
        List<String> before = Phone.texts(page);
        // Records the request count before turning, so only requests made since the turn are
        // inspected.
        int requests = TestBackend.server().requests().size();

        // The same activity instance must survive the turn and still show every text it showed
        // before.
        assertSame(page, mPhone.turn("+land"));
        assertTrue(Phone.texts(page).containsAll(before));
        List<String> since = TestBackend.server().requests().subList(requests, TestBackend.server().requests().size());
        // Turning fetches the landscape crop of the backdrop, and no request containing multi/get
        // may be sent again.
        assertTrue(since.toString(), since.contains("GET img.example/backdrops/cdp_cropped_l/red.jpg -> 200"));
        assertFalse(since.toString(), since.toString().contains("multi/get"));
    }

    @Test
    public void seriesSeenMarkUpdatesTheNewEpisodeCount() throws Exception {
        Activity page = open(SERIES);
        // Signs in from the menu first, so the episode toggle acts at once with no sign-in detour.
        shadowOf(page).clickMenuItem(R.id.option_sign_in);
        signIn(mPhone.settle());
        assertEquals("Mark as Seen", ((TextView) page.findViewById(R.id.seen_status_episode)).getText().toString());

        page.findViewById(R.id.seen_status_episode).performClick();
        mPhone.settle();
        // Marking the episode seen must also update the new-episode count shown on the page.
        assertTrue(Phone.texts(page).containsAll(asList("Seen", "4/5 new")));
        assertTrue(seen("tv/episode", 2122));
    }

    // ---- the user's part ---------------------------------------------------------------------

    private Activity open(String link) {
        Activity page = mPhone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://www.example" + link)));
        assertTrue(String.valueOf(page), page instanceof CDPActivity);
        return page;
    }

    /** Signs in on the sign-in screen with the Facebook stand-in; returns the screen in front after. */
    private Activity signIn(Activity signInScreen) {
        assertTrue(String.valueOf(signInScreen), signInScreen instanceof SignInActivity);
        // Uses a fresh random token on each call, so every sign-in creates a new user.
        LoginManager.sAccessToken = "content-" + UUID.randomUUID();
        signInScreen.findViewById(R.id.fb_sign_in).performClick();
        return mPhone.settle();
    }

    /** A finger down and up: the page's round buttons act when their press animation ends. */
    private static void tap(View button) {
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at (1, 1) in the button's own coordinates, sent straight to the
        // button.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void tapItem(final RecyclerView list, final int position) {
        // Waits until the RecyclerView has laid out the item, then taps its centre in the list's
        // coordinates; for example, left 200 and width 100 give x = 250.
        TestBackend.idleUntil(() -> list.getLayoutManager().findViewByPosition(position) != null, 5000);
        View item = list.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Intent nextStarted() {
        // Waits until a start is queued, then removes it from the queue so the next call sees the
        // following one.
        TestBackend.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static boolean requested(String line) {
        // Matches one line of the backend's request log, where each line ends with the response
        // status.
        return TestBackend.server().requests().contains(line + " -> 200");
    }

    // ---- what the server stored, asked with the signed-in user's token -----------------------------

    private static boolean seen(String type, int id) throws Exception {
        // Asks for one item's status and reads the seen flag of the only entry returned.
        String body = "{\"items\":[{\"id_type\":\"fh\",\"item_type\":\"" + type + "\",\"id\":" + id + "}]}";
        JsonArray status = JsonParser.parseString(api("POST", "/viewtrack/seen_status", body)).getAsJsonArray();
        return status.get(0).getAsJsonObject().get("seen").getAsBoolean();
    }

    private static int watchListSlug() {
        return SharedPrefUtils.getInt("watch_list_id", 0);
    }

    private static boolean listHas(int slug, int id) throws Exception {
        // The trailing comma keeps id 101 from matching a longer id such as 1010.
        return api("GET", "/collections/" + slug, null).contains("\"id\":" + id + ",");
    }

    private static String api(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api-android.mediaguide.example/3.1" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("user_token", SharedPrefUtils.getString("user_token", ""));
        // Output is opened only when there is a body, so a GET sends none.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // Delimiting at the start of input makes the whole response one token, so next returns
            // the entire body.
            return s.useDelimiter("\\A").next();
        }
    }
}
