package tv.fan.mobile.browse;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.login.LoginManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.EpisodeDetailActivity;
import tv.fan.mobile.activities.HomeActivity;
import tv.fan.mobile.activities.PDPActivity;
import tv.fan.mobile.activities.SplashScreen;
import tv.fan.mobile.activities.TileDetailActivity;
import tv.fan.mobile.helper.DeepLinkHelper;
import tv.fan.mobile.testsupport.Phone;
import tv.fan.mobile.testsupport.TestBackend;
import tv.fan.mobile.utils.SharedPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the browse screen's jobs, run from SplashScreen against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseJobsTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with its own Phone.
     */
    private Phone phone = new Phone();

    @Before
    public void setUp() {
        TestBackend.start();
    }

    /**
     * A null link starts as from the launcher. Otherwise the path is appended to the example host,
     * for example "/movies/101-night-harbor".
     */
    private Activity launch(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
        if (link == null) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://www.example" + link));
        }
        return phone.launch(intent);
    }

    /** The list on screen in the activity in front. */
    private RecyclerView list() {
        // Searches the front activity's whole decor view, so it finds the list whichever fragment
        // or tab put it there.
        return Phone.shown(phone.top().getWindow().getDecorView(), RecyclerView.class);
    }

    /**
     * Checks the view itself, then its children in order, depth-first, and returns the first match
     * or null. contentEquals also matches styled CharSequence text.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The colour of a tile's image as drawn, and of a placeholder image of the backend. */
    private static int color(View tile) {
        // Reads pixel (0, 0) of the loaded drawable. The cast fails if the image has not loaded as
        // a bitmap yet.
        NetworkImageView image = tile.findViewById(R.id.list_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static int color(String backendImage) {
        // For example "red" decodes images/red.png from the backend's directory, to compare with
        // what a tile drew.
        return BitmapFactory.decodeFile(new File(TestBackend.server().dir(), "images/" + backendImage + ".png").getPath()).getPixel(0, 0);
    }

    @Test
    public void launchRegistersTheDeviceAndShowsTheCatalogsSections() {
        Activity home = launch(null);

        assertTrue(home instanceof HomeActivity);
        // A non-empty device token shows that the launch registered the device before home
        // appeared.
        assertTrue(SharedPrefUtils.getString("device_token", "").length() > 0);
        RecyclerView movies = list();
        assertEquals(6, movies.getAdapter().getItemCount()); // Recommended for you + the 5 tiles of the Movies section
        assertEquals(Arrays.asList("RECOMMENDED FOR YOU", "NIGHT HARBOR", "COMEDY NIGHT"), Phone.texts(movies).subList(0, 3));
        // Child 0 is the recommended row, so child 1 is the first Movies tile, and its pixel must
        // match red.png.
        assertEquals(color("red"), color(movies.getChildAt(1))); // Night Harbor's backdrop
    }

    @Test
    public void showsTabListsTheShowsSectionInOneColumnThenTwoInLandscape() {
        Activity home = launch(null);

        // The tab is found by its label and tapped, and settle lets the pager move before the
        // checks.
        Phone.tap(withText(home.getWindow().getDecorView(), "Shows"));
        phone.settle();

        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        RecyclerView shows = list();
        assertEquals(Arrays.asList("RECOMMENDED FOR YOU", "HARBOR LIGHTS", "BINGE-WORTHY", "KITCHEN RIVALS"), Phone.texts(shows));
        assertEquals(1, ((GridLayoutManager) shows.getLayoutManager()).getSpanCount());
        // Turning to landscape changes the same list's layout manager from one span to two.
        phone.turn("+land");
        assertEquals(2, ((GridLayoutManager) shows.getLayoutManager()).getSpanCount());
    }

    @Test
    public void tileOpensItsContentPage() {
        launch(null);

        // Child 1 is the first movie tile after the recommended row.
        Phone.tap(list().getChildAt(1)); // Night Harbor
        Activity page = phone.settle();

        assertTrue(page instanceof CDPActivity);
        assertTrue(Phone.texts(page).contains("Night Harbor (2015)"));
    }

    @Test
    public void listTileListsItsTitlesAndUpFromOneReturnsToTheList() {
        launch(null);

        Phone.tap(list().getChildAt(2)); // Comedy Night
        Activity tileList = phone.settle();
        assertTrue(tileList instanceof TileDetailActivity);
        assertEquals("Comedy Night", tileList.getTitle().toString());
        assertEquals(Arrays.asList("The Paper Kite", "Laughing Matters"), Phone.texts(list()));

        Phone.tap(list().getChildAt(0));
        Activity page = phone.settle();
        assertTrue(page instanceof CDPActivity);
        assertTrue(Phone.texts(page).contains("The Paper Kite (2018)"));

        // The action bar's up item from the content page must return the same TileDetailActivity
        // instance, still showing both titles.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertSame(tileList, phone.settle());
        assertEquals(Arrays.asList("The Paper Kite", "Laughing Matters"), Phone.texts(list()));
    }

    @Test
    public void recommendedTileShowsTheTopRecommendationAndListsTheRecommendedFilms() {
        launch(null);
        // The tile's colour is captured before opening it, so it can be matched against the
        // top-ranked film afterwards.
        int tileImage = color(list().getChildAt(0));

        Phone.tap(list().getChildAt(0));
        Activity recommended = phone.settle();

        assertTrue(recommended instanceof TileDetailActivity);
        assertEquals("Recommended For You", recommended.getTitle().toString());
        // films the services offer, ranked for this device (its events in earlier tests of the JVM count)
        List<String> films = Phone.texts(list());
        // titles and backdrops are parallel: the first film's index picks its colour, for example
        // "Iron Meadow" at index 2 gives "green".
        List<String> titles = Arrays.asList("Night Harbor", "The Paper Kite", "Iron Meadow", "Salt and Ember",
                "Laughing Matters", "Glass Canyon");
        List<String> backdrops = Arrays.asList("red", "orange", "green", "orange", "purple", "blue");
        assertFalse(films.isEmpty());
        assertTrue(films.toString(), titles.containsAll(films));
        // the tile shows the top recommendation's backdrop
        assertEquals(color(backdrops.get(titles.indexOf(films.get(0)))), tileImage);
    }

    @Test
    public void drawerSwitchesTheHomeScreensAndMarksTheCurrentOne() {
        HomeActivity home = (HomeActivity) launch(null);
        NavigationView drawer = home.findViewById(R.id.base_navigation_view);
        assertEquals(R.id.base_nav_browse, drawer.getCheckedItem().getItemId());
        // Signing in through Facebook first is needed because the loop visits My Lists, which the
        // drawer hides while signed out.
        LoginManager.sAccessToken = "drawer-" + System.nanoTime();
        drawer.getMenu().performIdentifierAction(R.id.base_nav_sign_in, 0);
        phone.settle().findViewById(R.id.fb_sign_in).performClick();
        assertSame(home, phone.settle());

        // items and screens are parallel. For each item, the named fragment must be current and
        // resumed, and the drawer must check that item.
        int[] items = {R.id.base_nav_my_tv_provider, R.id.base_nav_my_lists, R.id.base_nav_browse};
        String[] screens = {"MyTVProviderHomeFragment", "MyListHomeFragment", "BrowseHomeFragment"};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            phone.settle();
            assertEquals(screens[i], home.getCurrentFragment());
            assertTrue(home.getSupportFragmentManager().findFragmentByTag(screens[i]).isResumed());
            assertEquals(items[i], drawer.getCheckedItem().getItemId());
        }
    }

    @Test
    public void deepLinksOpenTheirPagesAndAnUnreadableOneOpensHome() {
        // links, screens and texts are parallel. The last link has no numeric id, so it falls back
        // to HomeActivity showing the browse list.
        String[] links = {"/movies/101-night-harbor", "/shows/201-harbor-lights", "/people/301-mara-quinn",
                "/shows/201-harbor-lights/season/1/episode/2", "/movies/night-harbor"};
        Class<?>[] screens = {CDPActivity.class, CDPActivity.class, PDPActivity.class, EpisodeDetailActivity.class, HomeActivity.class};
        String[] texts = {"Night Harbor (2015)", "Series Details", "Mara Quinn", "Fog Bell", "NIGHT HARBOR"};
        for (int i = 0; i < links.length; i++) {
            // A new Phone for each link means screens from the previous link are not counted.
            phone = new Phone();
            Activity screen = launch(links[i]);
            assertEquals(links[i], screens[i], screen.getClass());
            assertTrue(links[i], Phone.texts(screen).contains(texts[i]));
        }
    }

    @Test
    public void deepLinkHelperReadsTheEpisodeNumbersAndFallsBackHome() {
        Application app = RuntimeEnvironment.getApplication();
        // These links lack an id, use an unknown section, or name a season without an episode.
        // Each must start HomeActivity with no extras and finish the host.
        for (String unreadable : new String[]{"/movies", "/videos/101-night-harbor",
                "/shows/201-harbor-lights/season/2"}) {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            new DeepLinkHelper(host).openDeepLink(Uri.parse("https://www.example" + unreadable));
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(unreadable, HomeActivity.class.getName(), next.getComponent().getClassName());
            assertNull(unreadable, next.getExtras());
            assertTrue(host.isFinishing());
        }

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkHelper(host).openDeepLink(Uri.parse("https://www.example/shows/201-harbor-lights/season/2/episode/3"));
        // The episode link is resolved asynchronously, so the test waits up to 30 s for an
        // activity to start.
        TestBackend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 30000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("episode_details_activity", next.getStringExtra("activity_to_start"));
        assertEquals(2123, next.getIntExtra("episodeTitle details", 0)); // season 2, episode 3: Signal Fire
    }

    @Test
    public void configurationAboveTheAppsVersionShowsTheUpdateDialogInsteadOfHome() {
        // setConfig returns the previous value, which the finally block puts back so later tests
        // see the original config.
        String before = TestBackend.server().setConfig("lastvalidappversion", "1.1");
        try {
            Activity splash = launch(null);

            assertTrue(splash instanceof SplashScreen);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("A newer version of the app is required.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The positive button must open the store page for this package. idle runs pending
            // work before the started intent is read.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestBackend.idle();
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Uri.parse("market://details?id=tv.fan.mobile"), store.getData());
        } finally {
            TestBackend.server().setConfig("lastvalidappversion", before);
        }
    }
}
