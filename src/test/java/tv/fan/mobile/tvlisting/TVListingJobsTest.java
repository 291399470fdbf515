/*
 * Robolectric tests that drive the TV listing screens against the local backend from TestBackend.
 * Each test calls openListings first, which launches the splash screen, signs up a fresh user,
 * fills the watch list, picks a lineup, opens TV Listings from the drawer and sets home, tabs and
 * requestsBefore for the helpers below. The helpers switch tabs, tap grid and list rows, pull to
 * refresh, read the category screen's adapter rows, and match the backend's request log by
 * substrings. Every user step is followed by phone.settle, which waits for the network and the
 * main looper to go quiet and returns the activity in front, before anything is asserted.
 */
package tv.fan.mobile.tvlisting;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.android.volley.Request;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.EpisodeDetailActivity;
import tv.fan.mobile.activities.GenericCDPActivity;
import tv.fan.mobile.activities.OnTvListingContentActivity;
import tv.fan.mobile.activities.SplashScreen;
import tv.fan.mobile.activities.TVListingCategoryDataActivity;
import tv.fan.mobile.activities.TimeZoneActivity;
import tv.fan.mobile.adapters.TVListingCategoryDataAdapter;
import tv.fan.mobile.models.mylist.UserList;
import tv.fan.mobile.models.ontv.TVListing.TVListingData;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.MyListPageTask;
import tv.fan.mobile.servercommunication.tasks.SettingTask;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.testsupport.Phone;
import tv.fan.mobile.testsupport.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * TV listings for a new user who signed up and chose a lineup the way the app does
 * (AuthenticationTask, then SettingTask), with Night Harbor and Harbor Lights on the watch list:
 * the listing from the drawer, the category screen, events opening their pages, and the rules
 * these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TVListingJobsTest {

    /**
     * Positions of the listing's tabs in the ViewPager, passed to page and openTile; the tests
     * rely on shows, movies and sports sitting in this order.
     */
    private static final int SHOWS = 0;
    private static final int MOVIES = 1;
    private static final int SPORTS = 2;

    private final Phone phone = new Phone();
    /**
     * Drops the results of tasks called directly; the tests read outcomes from the screens and
     * from the server's request log instead.
     */
    private final ServerTaskListener ignore = new ServerTaskListener() {
        public void onTaskSucceeded(int taskId, Object obj) {
        }

        public void onTaskFailed(int taskId, Object obj) {
        }
    };
    /**
     * The activity launched from the splash screen; after openListings it hosts the drawer and the
     * listing pager.
     */
    private Activity home;
    private ViewPager tabs;
    /**
     * Size of the backend's request log just before the listing opened, so requests() leaves out
     * the sign-up and setup calls.
     */
    private int requestsBefore;

    @Before
    public void setUp() {
        // Each test starts online, with the server and watch-now preferences cleared and the
        // Android clock at real time, so the half-hour slots computed here line up with the
        // backend's.
        TestBackend.start();
    }

    @Test
    public void listingFromTheDrawerShowsEachTilesEventsInItsWindow() {
        openListings();

        List<String> movies = page(MOVIES);
        assertTrue(movies.contains("From your Watchlist »"));
        // On Now shows the films airing now; For You builds its events from the recommendations
        String onNow = movies.get(movies.indexOf("On Now") + 1);
        assertTrue(onNow, onNow.equals("Night Harbor & more") || onNow.equals("Laughing Matters & more"));
        assertTrue(movies.contains("For You"));
        assertFalse(movies.get(movies.indexOf("For You") + 1).isEmpty());
        assertTrue(movies.toString(), anyStartsWith(movies, "For You・"));

        // each tile type asks for its own window: on now the next half hour, the others two weeks
        List<String> asked = requests();
        // Windows are in seconds: 1800 is half an hour, and 1209600 is 14 × 86400, two weeks.
        assertTrue(asked.toString(), anyContains(asked, "/live_tv/browse/Movies?", "&window=1800&", "page=1"));
        assertTrue(anyContains(asked, "/live_tv/browse/Movies?", "&window=1209600&", "&categories[]=Comedy"));
        assertTrue(anyContains(asked, "/live_tv/browse/Series?", "&window=1209600&", "&categories[]=Drama"));
        assertTrue(anyContains(asked, "/live_tv/collections/601/events?", "&window=1209600&"));
        // The same watch-list id that watch() used when adding the film and the series.
        assertTrue(anyContains(asked, "/live_tv/user_lists/" + MyListPageTask.getWatchListId() + "?", "&window=1209600&"));
        assertTrue(anyContains(asked, "POST ", "/live_tv/tms_genres"));
        assertTrue(anyContains(asked, "POST ", "/discover/recommendation"));
        assertTrue(anyContains(asked, "POST ", "/metadata/multi/get"));

        List<String> sports = page(SPORTS);
        assertTrue(sports.toString(), sports.contains("Harbor Sailing Series & more"));
    }

    @Test
    public void tileOpensItsCategoryScreenWithSlotsAndPullToRefresh() {
        openListings();
        // Row 2 of the movies grid is the On Now tile, as the title check below asserts.
        Activity category = openTile(MOVIES, 2);

        assertTrue(category instanceof TVListingCategoryDataActivity);
        assertEquals("On Now", category.getTitle().toString());
        List<TVListingData> rows = rows(category);
        // Type 1 rows are half-hour headers, so the three rows are the header, Night Harbor and
        // Laughing Matters.
        assertEquals(1, rows.get(0).type);
        assertEquals("On Now", rows.get(0).slotName);
        assertEquals("Night Harbor", rows.get(1).onTvEvents.program.title);
        assertEquals(3, rows.size());
        List<String> texts = Phone.texts(category);
        // The lineup chosen in openListings is a New York one, and until a zone is stored the
        // times are expected in Eastern time.
        assertTrue(texts.toString(), texts.contains(programTime(rows.get(1), "America/New_York") + " · Cinema One"));
        assertTrue(texts.contains("Laughing Matters"));

        // Counted before the pull so that only the refresh's own requests are searched below.
        int before = requests().size();
        pullToRefresh(category);
        phone.settle();
        assertTrue(anyContains(requests().subList(before, requests().size()), "/live_tv/browse/Movies?", "&window=1800&", "page=1"));
        assertEquals(3, rows(category).size());
        // The spinner stops only once the refresh listener has run and its answer arrived;
        // pullToRefresh ends the spinner's move by hand for this.
        assertFalse(((SwipeRefreshLayout) category.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void eventOpensItsContentPage() {
        openListings();

        Activity onNow = openTile(MOVIES, 2);
        // Row 1 is the first event under the On Now header: Night Harbor.
        tapRow(onNow, 1);
        Activity film = phone.settle();
        assertTrue(film instanceof CDPActivity);
        assertTrue(Phone.texts(film).contains("Night Harbor (2015)"));
        film.findViewById(R.id.on_tv_details_layout).performClick();
        Activity airings = phone.settle();
        assertTrue(airings instanceof OnTvListingContentActivity);
        assertTrue(Phone.texts(airings).toString(), Phone.texts(airings).containsAll(Arrays.asList("CINE", "Now")));
        // The three backs close the airings, the film page and the category screen, leaving the
        // listing in front for the next tile.
        phone.back();
        phone.back();
        phone.back();

        Activity dramas = openTile(SHOWS, 4);
        // firstEvent skips the leading header rows, which open nothing.
        tapRow(dramas, firstEvent(dramas));
        Activity episode = phone.settle();
        assertTrue(episode instanceof EpisodeDetailActivity);
        assertTrue(Phone.texts(episode).toString(), Phone.texts(episode).contains("Harbor Lights"));
        phone.back();
        phone.back();

        Activity sports = openTile(SPORTS, 1);
        tapRow(sports, 1);
        Activity generic = phone.settle();
        assertTrue(generic instanceof GenericCDPActivity);
        assertTrue(Phone.texts(generic).contains("City Cup Final: Lions at Bears"));
    }

    @Test
    public void storedTimeZoneDrivesTheTimesShown() {
        openListings();
        Activity category = openTile(MOVIES, 2);
        TVListingData nightHarbor = rows(category).get(1);
        String eastern = programTime(nightHarbor, "America/New_York");
        assertTrue(Phone.texts(category).contains(eastern + " · Cinema One"));

        // the user picks Pacific, as from My TV Provider; the listing reloads when it is back in front
        Activity timeZone = phone.launch(new Intent(category, TimeZoneActivity.class));
        // Child 4 of the list is the entry that stores America/Los_Angeles, as the preference
        // check below asserts; tapping it closes the screen, so settle returns to the category
        // screen.
        ListView zones = timeZone.findViewById(R.id.time_zone_list);
        Phone.tap(zones.getChildAt(4));
        assertEquals(category, phone.settle());

        assertEquals("America/Los_Angeles", SharedPrefUtils.getString("user_current_time_zone", null));
        // Rows are read again, as the listing reloaded on coming back to the front.
        String pacific = programTime(rows(category).get(1), "America/Los_Angeles");
        assertNotEquals(eastern, pacific);
        assertTrue(Phone.texts(category).toString(), Phone.texts(category).contains(pacific + " · Cinema One"));
    }

    @Test
    public void eventsAreGroupedUnderTheHeaderOfTheirHalfHour() {
        openListings();
        // A tile whose two-week window spans several half-hour slots, so grouping can be checked
        // across headers.
        Activity awardWinners = openTile(MOVIES, 6);

        List<TVListingData> rows = rows(awardWinners);
        // Start of the current half hour; events in it, or airing now, belong under On Now rather
        // than their own slot.
        long windowStart = DateHelper.getTVListingCurrentSlotTime();
        String header = null;
        List<String> headers = new ArrayList<>();
        for (TVListingData row : rows) {
            if (row.type == 1) {
                header = row.slotName;
                assertFalse("one header per slot: " + header, headers.contains(header));
                headers.add(header);
                continue;
            }
            long start = row.onTvEvents.eventStartTime;
            long slot = DateHelper.getTVListingSlotTime(start);
            // E.g. with the current slot at 8:00 PM, an event from 8:15 or one from 7:00 to 9:00
            // goes under On Now, while one at 9:00 goes under the header getTimeSlotString gives
            // for the 9:00 slot.
            boolean onNow = DateHelper.isLive(start, row.onTvEvents.eventEndTime) || slot == windowStart;
            assertEquals(onNow ? "On Now" : DateHelper.getTimeSlotString(slot), header);
            assertEquals(header, row.slotName);
        }
        assertEquals("On Now", headers.get(0));
        // At least five distinct headers shows the events really spread over several slots.
        assertTrue(headers.toString(), headers.size() >= 5);
    }

    @Test
    public void loadMoreRowPagesUntilTheTotalIsShown() {
        openListings();
        Activity sailing = openTile(SPORTS, 2);

        List<TVListingData> rows = rows(sailing);
        // The first page holds 100 events and ends with a type 4 row, the load-more row.
        assertEquals(100, events(rows));
        assertEquals(4, rows.get(rows.size() - 1).type);

        RecyclerView list = sailing.findViewById(R.id.activity_recycler_view);
        // Scrolling the load-more row into view is what makes the screen ask for page 2.
        list.smoothScrollToPosition(rows.size() - 1);
        phone.settle();

        assertTrue(anyContains(requests(), "/live_tv/browse/Sports?", "&page=2&", "&categories[]=Sailing"));
        rows = rows(sailing);
        // Page 2 adds 11 events, 100 + 11 = 111; with the total shown, the last row is no longer a
        // load-more row.
        assertEquals(111, events(rows));
        assertNotEquals(4, rows.get(rows.size() - 1).type);
    }

    // ---- the user's steps ------------------------------------------------------------------

    /**
     * From the launcher: sign up, fetch the lists and choose the New York cable lineup as the app
     * does, put a film and a series on the watch list, then open TV Listings from the drawer.
     */
    private void openListings() {
        // The JSON building throws checked exceptions, rethrown unchecked so the helper needs no
        // throws clause.
        try {
            home = phone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                    .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            AuthenticationTask auth = new AuthenticationTask(home, ignore);
            // nanoTime gives each sign-up a distinct email against the backend that runs once for
            // the whole JVM.
            auth.loginFanhattan(new JSONObject().put("email", "listings" + System.nanoTime() + "@example.com")
                    .put("password", "secret1").put("first_name", "Lee").put("last_name", "Stings"));
            // Each step settles before the next, so its request is answered and handled before the
            // next task starts.
            phone.settle();
            auth.getSignInUserList();
            phone.settle();
            watch("films", 101);
            watch("tv/series", 201);
            new SettingTask(ignore).updateTvProvider("NY10001-CABLE");
            phone.settle();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Taken after setup and before the drawer tap, so requests() covers only what the listing
        // asks for.
        requestsBefore = TestBackend.server().requests().size();
        NavigationView drawer = home.findViewById(R.id.base_navigation_view);
        // Acts as a tap on the drawer's TV Listings item; the listing opens inside home, which
        // settle confirms stays in front.
        drawer.getMenu().performIdentifierAction(R.id.base_nav_tv_listings, 0);
        assertEquals(home, phone.settle());
        tabs = home.findViewById(R.id.pager);
    }

    private void watch(String type, int id) {
        UserList entry = new UserList();
        entry.mSlug = MyListPageTask.getWatchListId();
        entry.mTileType = type;
        entry.mTileId = id;
        new MyListPageTask(ignore).updateItemList(entry, Request.Method.POST);
    }

    /** The texts of one tab's page, once shown. */
    private List<String> page(int tab) {
        tabs.setCurrentItem(tab);
        phone.settle();
        List<String> out = new ArrayList<>();
        // instantiateItem is used to reach the fragment for that tab position, whose view is then
        // walked for its texts.
        texts(((Fragment) tabs.getAdapter().instantiateItem(tabs, tab)).getView(), out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        // Only shown, non-empty TextViews count, trimmed; other views are searched only when they
        // are groups, in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Shows the tab and taps the grid row at that position (tiles follow the carousel and watch list rows). */
    private Activity openTile(int tab, int row) {
        tabs.setCurrentItem(tab);
        phone.settle();
        Fragment page = (Fragment) tabs.getAdapter().instantiateItem(tabs, tab);
        Phone.tapRow((RecyclerView) page.getView().findViewById(R.id.recyclerView), row);
        return phone.settle();
    }

    private void tapRow(Activity category, int row) {
        Phone.tapRow((RecyclerView) category.findViewById(R.id.activity_recycler_view), row);
    }

    /** A finger pulling the top of the list down. */
    private static void pullToRefresh(Activity category) {
        SwipeRefreshLayout swipe = category.findViewById(R.id.swipe_refresh_layout);
        // The finger presses at y 10, moves at 30, 70 … 390 (ten moves, each timed y ms after the
        // press), and lifts at 410, 450 ms in: a 400 px drag.
        float x = swipe.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 410; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, x, 410, 0));
        // Robolectric runs the spinner's move to its place but does not tell the view the move
        // ended, which is when the layout calls its listener: the host does that part
        TestBackend.idleUntil(() -> false, 400);
        // Each child that is not the list is the spinner view; calling its onAnimationEnd lets the
        // layout start the refresh.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (!(swipe.getChildAt(i) instanceof RecyclerView)) {
                ReflectionHelpers.callInstanceMethod(swipe.getChildAt(i), "onAnimationEnd");
            }
        }
    }

    // ---- what the user sees and what the server was asked --------------------------------------

    private static List<TVListingData> rows(Activity category) {
        RecyclerView list = category.findViewById(R.id.activity_recycler_view);
        // Adapter positions include header and load-more rows as well as events.
        TVListingCategoryDataAdapter adapter = (TVListingCategoryDataAdapter) list.getAdapter();
        List<TVListingData> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            out.add(adapter.getItemAtPosition(i));
        }
        return out;
    }

    private static int events(List<TVListingData> rows) {
        int n = 0;
        for (TVListingData row : rows) {
            // Rows without an event are headers or the load-more row, and are not counted.
            n += row.onTvEvents != null ? 1 : 0;
        }
        return n;
    }

    private static int firstEvent(Activity category) {
        List<TVListingData> rows = rows(category);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).onTvEvents != null) {
                return i;
            }
        }
        throw new AssertionError("no events");
    }

    /** "h:mm–h:mm a" in the zone, the start's AM/PM shown only when it differs from the end's. */
    private static String programTime(TVListingData row, String zone) {
        ZoneId id = ZoneId.of(zone);
        Instant start = Instant.ofEpochSecond(row.onTvEvents.eventStartTime);
        // The end is one second after eventEndTime, turning e.g. 9:29:59 into 9:30; a start of
        // 8:00 PM then gives "8:00–9:30 PM", while 11:00 AM to 12:30 PM keeps both marks: "11:00
        // AM–12:30 PM".
        Instant end = Instant.ofEpochSecond(row.onTvEvents.eventEndTime + 1L);
        DateTimeFormatter time = DateTimeFormatter.ofPattern("h:mm", Locale.US).withZone(id);
        DateTimeFormatter ampm = DateTimeFormatter.ofPattern("a", Locale.US).withZone(id);
        String startText = time.format(start) + (ampm.format(start).equals(ampm.format(end)) ? "" : " " + ampm.format(start));
        return startText + "\u2013" + time.format(end) + " " + ampm.format(end);
    }

    private List<String> requests() {
        List<String> all = TestBackend.server().requests();
        // Called again after each step so that later requests are included; the start stays at
        // requestsBefore.
        return all.subList(requestsBefore, all.size());
    }

    /**
     * A line matches only when it holds every part; e.g. "/live_tv/browse/Movies?" with
     * "&window=1800&" must both appear in one request line.
     */
    private static boolean anyContains(List<String> lines, String... parts) {
        for (String line : lines) {
            boolean all = true;
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyStartsWith(List<String> texts, String prefix) {
        for (String text : texts) {
            if (text.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
