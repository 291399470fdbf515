/*
 * Checks three content-page rules against the test backend: how the detail batch for a film or a
 * series reports each answer to its listener, how ReviewHelper turns review scores into texts,
 * colors and logos, and when the overview shows a film's seen toggle. The batch tests drive
 * CDPDetailPageTask through load, which records every listener call in arrival order, and batch
 * reduces that record to the ids of the main batch. The review test builds Reviews lists from JSON
 * in review, and the toggle test launches ContentOverviewActivity with a tile serialized the way
 * the content page passes it.
 */
package tv.fan.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.fan.mobile.activities.ContentOverviewActivity;
import tv.fan.mobile.helper.ReviewHelper;
import tv.fan.mobile.models.browsecontent.Images;
import tv.fan.mobile.models.browsecontent.TileData;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.cdp.BackDropImages;
import tv.fan.mobile.models.cdp.CastCrew;
import tv.fan.mobile.models.cdp.ReviewObject;
import tv.fan.mobile.models.cdp.Reviews;
import tv.fan.mobile.models.episode.MoreSeason;
import tv.fan.mobile.models.episode.MoreSeasonDetails;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.CDPDetailPageTask;
import tv.fan.mobile.testsupport.Phone;
import tv.fan.mobile.testsupport.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the content page rests on. */
@RunWith(RobolectricTestRunner.class)
public class ContentPageRulesTest {

    @Before
    public void setUp() {
        // Started before every test so each request below has a backend to answer it.
        TestBackend.start();
    }

    /** The detail batch's answers go to listener ids by their field; the director is the crew's first "Director". */
    @Test
    public void multiGetAnswersAreRoutedByFieldAndTheDirectorComesFromTheCrew() {
        // The film's batch ends with id 18, so load waits for it; id 17 carries the tile details,
        // 12 the director's name, 4 and 5 the cast and crew lists, 6 the ReviewObject and 7 the
        // backdrops.
        Map<Integer, Object> film = load("{\"id\":101,\"type\":\"movies\",\"data\":{\"title\":\"Night Harbor\"}}", 18);
        assertEquals("[17, 4, 5, 12, 6, 7, 18]", batch(film));
        assertEquals("Night Harbor", ((TileDetails) film.get(17)).tileData.title);
        assertEquals("Theo Lindqvist", film.get(12));
        assertEquals("Mara Quinn", ((List<CastCrew>) film.get(4)).get(0).personName);
        assertEquals("as Screenplay, Novel", ((List<CastCrew>) film.get(5)).get(1).role);
        assertEquals("74", ((ReviewObject) film.get(6)).metaText);
        assertEquals(3, ((BackDropImages) film.get(7)).backdrops.size());

        // A continuing series with a next episode gets no director (12) but adds 11 for its
        // seasons and 72 for Signal Fire's details; 73, the last one awaited, holds another
        // episode's details and is left out of the batch order.
        Map<Integer, Object> series = load("{\"id\":201,\"type\":\"tv/series\",\"data\":{\"title\":\"Harbor Lights\","
                + "\"airing_status\":\"continuing\",\"next_air_episode\":{\"id\":2123}}}", 73);
        assertEquals("[17, 4, 5, 6, 7, 11, 72, 18]", batch(series));
        assertEquals(2, ((MoreSeason) series.get(11)).data.size());
        assertEquals("Signal Fire", ((MoreSeasonDetails) series.get(72)).data.title);
        assertEquals("Ship in a Bottle", ((MoreSeasonDetails) series.get(73)).data.title);
    }

    @Test
    public void reviewScoresFallIntoBands() {
        // Metacritic bands by its value times 100: 0.39 gives 39 and the low color, 0.60 the
        // medium and 0.61 the high, so 60 is the last medium score; the count text takes the first
        // entry's count of 12.
        ReviewObject low = review("metacritic", 0.39, "rotten-tomatoes", 0.60);
        assertEquals("39", low.metaText);
        assertEquals(color(R.color.metacritic_low_score), low.metaImageColor);
        assertEquals("Generally unfavorable reviews based on 12 critics", low.metaCountText);
        assertEquals(R.drawable.rotten_low_score_logo, low.rottenImage);

        // Rotten Tomatoes at 0.60 above kept the low logo, while 0.61 gets the high one and the
        // text "61% " with its trailing space.
        ReviewObject mixed = review("metacritic", 0.60, "rotten-tomatoes", 0.61);
        assertEquals(color(R.color.metacritic_medium_score), mixed.metaImageColor);
        assertEquals("Mixed or average reviews based on 12 critics", mixed.metaCountText);
        assertEquals(R.drawable.rotten_high_score_logo, mixed.rottenImage);
        assertEquals("61% ", mixed.rottenText);

        // The community score is shown out of ten with one decimal: 0.734 times 10 is 7.34, shown
        // as 7.3.
        ReviewObject high = review("metacritic", 0.61, "metacritic-community", 0.734);
        assertEquals(color(R.color.metacritic_high_score), high.metaImageColor);
        assertEquals("7.3", high.metaCommunityText);

        // A value of zero turns a source off instead of showing a score, and the rotten community
        // text falls back to a fixed message.
        ReviewObject none = review("metacritic", 0.0, "rotten-tomatoes-community", 0.0);
        assertFalse(none.isMetaEnabled);
        assertFalse(none.isRottenCommunityEnabled);
        assertEquals("No audience score", none.rottenCommunityText);
    }

    /** The overview offers the seen toggle only for a film already released, signed in or not. */
    @Test
    public void seenToggleIsOfferedOnlyForReleasedFilms() {
        // Yesterday's date counts as released; a date three days ahead, or no date at all, hides
        // the toggle.
        assertEquals(View.VISIBLE, overviewSeenToggle(LocalDate.now().minusDays(1).toString()));
        assertEquals(View.GONE, overviewSeenToggle(LocalDate.now().plusDays(3).toString()));
        assertEquals(View.GONE, overviewSeenToggle(null));
    }

    // ---------------------------------------------------------------------------------------

    /** Runs the page's detail batch for the tile and records each listener call until lastId arrives. */
    private static Map<Integer, Object> load(String tileJson, int lastId) {
        // A LinkedHashMap keeps the order the answers arrived in, which batch reports.
        final Map<Integer, Object> calls = new LinkedHashMap<>();
        ServerTaskListener listener = new ServerTaskListener() {
            @Override
            public void onTaskSucceeded(int taskId, Object result) {
                calls.put(taskId, result);
            }

            @Override
            public void onTaskFailed(int taskId, Object error) {
                // Failures go in under the negated id, so a failed call can never be mistaken for
                // a success with the same id.
                calls.put(-taskId, error);
            }
        };
        new CDPDetailPageTask(listener, new Gson().fromJson(tileJson, TileDetails.class)).getCDPData();
        // Fails with everything recorded so far if lastId does not arrive within the 30000 limit.
        assertTrue(calls.toString(), TestBackend.idleUntil(() -> calls.containsKey(lastId), 30000));
        return calls;
    }

    /** The ids of the main batch in their order (the similar titles, 67, come from another request). */
    private static String batch(Map<Integer, Object> calls) {
        List<Integer> ids = new ArrayList<>(calls.keySet());
        // 73 is removed too, so the series order is compared without the extra episode that load
        // waited for.
        ids.removeIf(id -> id == 67 || id == 73);
        return ids.toString();
    }

    private static ReviewObject review(String source1, double value1, String source2, double value2) {
        // Two entries with fixed counts, 12 for the first source and 40 for the second; the
        // metacritic count text checked above comes from the 12.
        String json = "[{\"source_name\":\"" + source1 + "\",\"value\":" + value1 + ",\"count\":12,\"external_reviews\":[]},"
                + "{\"source_name\":\"" + source2 + "\",\"value\":" + value2 + ",\"count\":40,\"external_reviews\":[]}]";
        // The TypeToken carries the generic list type so Gson builds Reviews elements rather than
        // maps.
        ArrayList<Reviews> reviews = new Gson().fromJson(json, new TypeToken<ArrayList<Reviews>>() {}.getType());
        return ReviewHelper.getReviewDetails(reviews);
    }

    private static int color(int id) {
        // Resolves the resource id to the color value itself, which is what metaImageColor holds.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    /** Opens the overview as the content page does and returns its seen toggle's visibility. */
    private static int overviewSeenToggle(String releaseDate) {
        // Only the fields the overview reads here are filled: id, type, title, release date and an
        // empty image set.
        TileDetails tile = new TileDetails();
        tile.id = 101;
        tile.type = "film";
        tile.tileData = new TileData();
        tile.tileData.title = "Night Harbor";
        tile.tileData.releaseDate = releaseDate;
        tile.tileData.contentImages = new Images();
        // The tile travels as JSON under "bundleTileData", the way the content page hands it over.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentOverviewActivity.class)
                .putExtra("bundleTileData", new Gson().toJson(tile, TileDetails.class));
        Activity overview = new Phone().launch(intent);
        // The result is the visibility constant, compared against View.VISIBLE or View.GONE.
        return overview.findViewById(R.id.seen_status_movie).getVisibility();
    }
}
