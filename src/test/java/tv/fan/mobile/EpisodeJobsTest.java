/*
 * Drives the episode screens of one series end to end, each from the screen the app opens it from:
 * deep links go through SplashScreen, and every click or back press is followed by phone.settle,
 * which returns the activity left in front. Most tests start on the series page, open the episode
 * list from its guide and move on to the season picker or the episode page. Marking an episode
 * seen while signed out opens the sign-in screen, and signing in there returns to the screen that
 * asked. The assertions read on-screen texts through Phone.texts and the backend's request log.
 */
package tv.fan.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.EpisodeDetailActivity;
import tv.fan.mobile.activities.EpisodeListActivity;
import tv.fan.mobile.activities.SeasonListActivity;
import tv.fan.mobile.activities.SignInActivity;
import tv.fan.mobile.activities.SplashScreen;
import tv.fan.mobile.interfaces.IUPButtonHandler;
import tv.fan.mobile.testsupport.Phone;
import tv.fan.mobile.testsupport.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Episode jobs of the series "Harbor Lights" (catalog: season 1 aired a year ago, season 2 has
 * two aired episodes and one a week ahead): the episode list, the season picker, seen marks and
 * the episode page, each from the screen the app opens it from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class EpisodeJobsTest {

    /**
     * One Phone per test instance; launch, settle and the activities they return all go through
     * it.
     */
    private final Phone phone = new Phone();

    @Before
    public void setUp() {
        // Each test starts the backend afresh before any screen is opened.
        TestBackend.start();
        // A new token built from System.nanoTime() before each test, so no two tests sign in with
        // the same one.
        LoginManager.sAccessToken = "episodes" + System.nanoTime() + "@fans.example";
    }

    private Activity open(String link) {
        // Links enter through SplashScreen with ACTION_VIEW, so the link's path alone decides
        // which screen ends up in front.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
        intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://www.example" + link));
        return phone.launch(intent);
    }

    /** The series page, then its episode guide's "All Episodes". */
    private Activity openEpisodeList() {
        Activity series = open("/shows/201-harbor-lights");
        // The series link must land on the content page before its guide button is there to click.
        assertTrue(series instanceof CDPActivity);
        return click(series, R.id.more_episode_click);
    }

    private Activity click(Activity activity, int viewId) {
        // The click only starts the move; settle lets it finish and returns whatever activity is
        // then in front, which may be the same one.
        activity.findViewById(viewId).performClick();
        return phone.settle();
    }

    /** The sign-in screen the app opened: sign in with Facebook (the stand-in signs in at once). */
    private Activity signIn(Activity signInScreen) {
        assertTrue(signInScreen instanceof SignInActivity);
        // Returns the screen the app shows after signing in, which the tests check is the one that
        // asked for it.
        return click(signInScreen, R.id.fb_sign_in);
    }

    /** The row of the episode list whose title is the given text. */
    private static View row(Activity list, String title) {
        RecyclerView rows = list.findViewById(R.id.episode_list_activity);
        // Only rows currently laid out as children are searched, so a row must be on screen to be
        // found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView rowTitle = rows.getChildAt(i).findViewById(R.id.season_list_title_id);
            if (rowTitle != null && title.equals(rowTitle.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        // A missing title fails with every text on screen, to show what the list held instead.
        throw new AssertionError(title + " is not on screen: " + Phone.texts(list));
    }

    private static String seenText(View row) {
        return ((TextView) row.findViewById(R.id.un_seen_it)).getText().toString();
    }

    @Test
    public void episodeListShowsTheLandingSeasonNewestFirst() {
        Activity list = openEpisodeList();

        assertTrue(list instanceof EpisodeListActivity);
        List<String> texts = Phone.texts(list);
        assertTrue(texts.toString(), texts.contains("3 Episodes"));
        assertTrue(texts.toString(), texts.contains("All Seasons"));
        // the coming episode is the "Next" one, above the aired ones; aired ones offer the seen mark
        int next = texts.indexOf("3. Signal Fire");
        assertTrue(texts.toString(), next >= 0 && texts.indexOf("2. Ship in a Bottle") > next && texts.indexOf("1. New Lamp") > next);
        assertTrue(texts.toString(), texts.contains("Next"));
        assertEquals("Mark as Seen", seenText(row(list, "1. New Lamp")));
        // Nothing is marked yet, so no seen count shows.
        assertFalse(texts.contains("1 Seen"));
    }

    @Test
    public void choosingASeasonShowsTheSeasonChosen() {
        Activity list = openEpisodeList();
        Activity seasons = click(list, R.id.go_to_all_season);
        assertTrue(seasons instanceof SeasonListActivity);
        RecyclerView rows = seasons.findViewById(R.id.season_list);
        // Two seasons in the picker, matching the catalog's seasons 1 and 2.
        assertEquals(2, rows.getAdapter().getItemCount());

        // newest first, as in the episode list: the second row is season 1, and its index comes back
        String chosen = ((TextView) rows.getChildAt(1).findViewById(R.id.season_title)).getText().toString();
        assertTrue(chosen, chosen.startsWith("Season 1"));
        // Tapping the row sends the season's index back to the list instead of opening a new one.
        Phone.tapRow(rows, 1);
        Activity shown = phone.settle();

        // The same list instance comes back and now shows season 1's episodes, with season 2's
        // coming episode gone.
        assertTrue(shown == list);
        List<String> texts = Phone.texts(shown);
        assertEquals("Season 1", shown.getTitle().toString());
        assertTrue(texts.toString(), texts.contains("3. Low Tide") && texts.contains("1. The Keeper"));
        assertFalse(texts.toString(), texts.contains("3. Signal Fire"));
    }

    @Test
    public void markingAnEpisodeSeenSignsInFirst() {
        Activity list = openEpisodeList();

        // Tapped while signed out, so the next screen is the sign-in screen rather than a seen
        // mark.
        row(list, "2. Ship in a Bottle").findViewById(R.id.un_seen_it).performClick();
        Activity back = signIn(phone.settle());

        assertTrue(back == list);
        // After sign-in only the tapped episode is marked; its neighbour still offers the mark and
        // the header counts 1 seen.
        assertEquals("Seen", seenText(row(list, "2. Ship in a Bottle")));
        assertEquals("Mark as Seen", seenText(row(list, "1. New Lamp")));
        assertTrue(Phone.texts(list).contains("1 Seen"));
        // The mark must also have reached the backend: the request log has to hold the POST to the
        // seen list with status 200.
        assertTrue(TestBackend.server().requests().toString(), TestBackend.server().requests().stream()
                .anyMatch(r -> r.startsWith("POST api-android.mediaguide.example/3.1/viewtrack/seen_list -> 200")));
    }

    @Test
    public void episodePageFromTheSeriesCardMarksSeenAfterSignInAndTellsTheSeries() {
        Activity series = open("/shows/201-harbor-lights");
        // The series page's episode card opens the latest aired episode, 2 of season 2.
        Activity episode = click(series, R.id.last_episode);

        assertTrue(episode instanceof EpisodeDetailActivity);
        List<String> texts = Phone.texts(episode);
        assertTrue(texts.toString(), texts.contains("Ship in a Bottle") && texts.contains("Season 2, Episode 2"));
        assertTrue(texts.toString(), texts.contains("A collector's gift is not what it seems."));
        assertTrue(texts.toString(), texts.contains("Ada Okafor") && texts.contains("as Nell Carrow"));

        // Marking seen on the episode page while signed out also goes through sign-in, which
        // returns to this same page.
        Activity signInScreen = click(episode, R.id.episode_seen_status);
        assertTrue(signIn(signInScreen) == episode);
        assertEquals("Seen", ((TextView) episode.findViewById(R.id.episode_seen_status)).getText().toString());

        // the page returned OK: the series page refreshes its episode card
        episode.onBackPressed();
        // Back from the episode leads to the same series page instance, whose episode card now
        // shows Seen too.
        assertTrue(phone.settle() == series);
        assertEquals("Seen", ((TextView) series.findViewById(R.id.seen_status_episode)).getText().toString());
    }

    @Test
    public void episodeLinkOpensTheEpisodePageAndUpGoesToTheSeries() {
        // A link with season and episode in its path opens the episode page directly.
        Activity episode = open("/shows/201-harbor-lights/season/2/episode/1");

        assertTrue(episode instanceof EpisodeDetailActivity);
        List<String> texts = Phone.texts(episode);
        assertTrue(texts.toString(), texts.contains("New Lamp") && texts.contains("Season 2, Episode 1"));

        ((IUPButtonHandler) episode).onUpClicked();
        Activity up = phone.settle();
        assertTrue(up instanceof CDPActivity);
        assertTrue(Phone.texts(up).contains("Harbor Lights"));
    }

    @Test
    public void seenCountsPerSeasonAndNewOfAiredOnTheSeries() {
        Activity series = open("/shows/201-harbor-lights");
        // Signing in first through the menu means the seen mark below is stored at once, with no
        // sign-in screen in between.
        shadowOf(series).clickMenuItem(R.id.option_sign_in);
        signIn(phone.settle());
        Activity list = click(series, R.id.more_episode_click);
        // Marks season 2's first episode seen.
        row(list, "1. New Lamp").findViewById(R.id.un_seen_it).performClick();
        phone.settle();

        Activity seasons = click(list, R.id.go_to_all_season);
        RecyclerView rows = seasons.findViewById(R.id.season_list);
        // Row 0 is season 2 and shows the one seen; season 1, with none seen, shows an empty
        // count.
        assertEquals("1 Seen", ((TextView) rows.getChildAt(0).findViewById(R.id.seen_count)).getText().toString());
        assertEquals("", ((TextView) rows.getChildAt(1).findViewById(R.id.seen_count)).getText().toString());

        // 5 episodes have aired (the sixth is a week ahead), 1 of them is seen: 4 of 5 are new
        seasons.onBackPressed();
        phone.settle();
        list.onBackPressed();
        // Two back presses leave the picker and then the list, returning to the same series page.
        assertTrue(phone.settle() == series);
        assertTrue(Phone.texts(series).toString(), Phone.texts(series).contains("4/5 new"));
    }
}
