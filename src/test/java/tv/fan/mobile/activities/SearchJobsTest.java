package tv.fan.mobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.fan.mobile.R;
import tv.fan.mobile.testsupport.Phone;
import tv.fan.mobile.testsupport.TestBackend;
import tv.fan.mobile.views.ExtendedEditText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Text search from the drawer: results with hero tiles, a fold's and a stub's "more" page, paging
 * at the end of the list, and each kind of result opening its own page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private Phone mPhone;
    private Activity mHome;

    @Before
    public void setUp() {
        // The backend runs before launch, so the app's first requests reach it.
        TestBackend.start();
        mPhone = new Phone();
        mHome = mPhone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Every test starts from the home screen the splash screen forwards to.
        assertTrue(mHome instanceof HomeActivity);
    }

    @Test
    public void textSearchFromTheDrawerAndAFoldsMorePage() {
        Activity search = openSearch();
        // The count is taken first so that only what the blank query sends is measured.
        int sent = searchRequests().size();
        submit(search, "   ");
        assertEquals("an empty query is not sent", sent, searchRequests().size());

        submit(search, "harbor");
        List<String> texts = Phone.texts(search);
        assertTrue(searchRequests().toString(), last(searchRequests()).contains("/search/text?query=harbor"));
        // the hero tile (series with its seasons and years) first, then the rows
        assertEquals(texts.toString(), "Harbor Lights", texts.get(1));
        assertTrue(texts.toString(), texts.containsAll(List.of("2 Seasons", "Night Harbor", "Movie • 2015", "Harbor Marathon")));

        submit(search, "drama");
        // The whole screen: the query, then a single fold row with its title and its kind.
        assertEquals(List.of("drama", "Drama", "genre"), Phone.texts(search));
        Activity more = tapRow(search, 0);
        assertTrue(more instanceof SearchResponseActivity);
        assertTrue(last(searchRequests()).contains("/search/text?next=genre%3A1"));
        assertTrue(Phone.texts(more).toString(), Phone.texts(more).containsAll(List.of("Night Harbor", "Salt and Ember", "Harbor Lights")));
    }

    @Test
    public void contentResultsOpenTheirPages() {
        Activity search = openSearch();
        submit(search, "harbor");
        // hero: the series page, which goes back up to the search screen
        Activity page = tapRow(search, 0);
        assertTrue(page instanceof CDPActivity);
        assertEquals("Harbor Lights", page.getTitle().toString());
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(mPhone.settle() instanceof SearchActivity);
        // The screen in front is read again and the query resubmitted, because the up navigation
        // may bring a different SearchActivity without the earlier results.
        search = mPhone.top();
        submit(search, "harbor");
        assertEquals("Night Harbor", tapRow(search, 2).getTitle().toString());
        back();
        // a live event that is neither a film nor a series: the generic page
        page = tapRow(search, 3);
        assertTrue(page instanceof GenericCDPActivity);
        assertTrue(Phone.texts(page).contains("Live coverage of the annual harbour marathon."));
        back();

        submit(search, "keeper");
        page = tapRow(search, 0);
        assertTrue(page instanceof EpisodeDetailActivity);
        assertTrue(Phone.texts(page).containsAll(List.of("The Keeper", "Season 1, Episode 1")));
        back();

        submit(search, "mara quinn");
        page = tapRow(search, 0);
        assertTrue(page instanceof PDPActivity);
        assertTrue(Phone.texts(page).contains("Born Apr 12, 1984 · Cork, Ireland"));
    }

    @Test
    public void sportsResultsOpenTheGamePageAndATeamsMorePage() {
        Activity search = openSearch();
        submit(search, "lions");
        assertEquals(List.of("lions", "Lions", "City Cup Final: Lions at Bears", "Bears", "1", "Lions", "2",
                "Bears at Lions", "Lions", "3", "Bears", "0"), Phone.texts(search));

        // a game on the air: live, with the score and the backdrop split from the two team logos
        Activity game = tapRow(search, 1);
        assertTrue(game instanceof SportsCDPActivity);
        List<String> texts = Phone.texts(game);
        assertEquals(List.of("Lions at Bears", "Live", "Bears", "1", "vs", "Lions", "2"), texts.subList(0, 7));
        assertTrue(texts.get(7), texts.get(7).startsWith("On Now・"));
        ImageView backdrop = (ImageView) game.findViewById(R.id.content_image);
        assertTrue(backdrop.getDrawable() instanceof BitmapDrawable);
        assertEquals(640, ((BitmapDrawable) backdrop.getDrawable()).getBitmap().getWidth());
        back();
        // a game off the air: its final score
        assertEquals(List.of("Bears at Lions", "Final", "Lions", "3", "vs", "Bears", "0"), Phone.texts(tapRow(search, 2)));
        back();

        // the team's "more": a page of its games, whose results also open and go back up to it
        Activity more = tapRow(search, 0);
        assertTrue(more instanceof SearchResponseActivity);
        assertTrue(last(searchRequests()).contains("/search/text?next=team%3A601"));
        assertTrue(Phone.texts(more).containsAll(List.of("City Cup Final: Lions at Bears", "Bears at Lions")));
        assertTrue(tapRow(more, 1) instanceof SportsCDPActivity);
    }

    @Test
    public void theNextPageLoadsAtTheEndOfTheList() {
        Activity search = openSearch();
        int before = searchRequests().size();
        submit(search, "a");
        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_content_recycler_view);
        int firstPage = list.getAdapter().getItemCount();
        // the first page ends with the loader row; nothing more is asked before the list is scrolled
        assertEquals(4, list.getAdapter().getItemViewType(firstPage - 1));
        assertTrue(searchRequests().get(before).contains("/search/text?query=a"));
        // Before scrolling, the request for the next page must not have been sent.
        assertTrue(!String.valueOf(searchRequests()).contains("next=p%3A20%3Aa"));

        // Jump to the loader row, then scroll far past it so the list reaches its end and asks for
        // the next page.
        list.scrollToPosition(firstPage - 1);
        list.scrollBy(0, 10000);
        // Lets the page request finish and the new rows bind before counting them.
        mPhone.settle();
        // orElse("none") makes a missing request fail the assertion with "none" as its message,
        // instead of throwing.
        String next = searchRequests().stream().filter(r -> r.contains("next=p%3A20%3Aa")).findFirst().orElse("none");
        assertTrue(next, next.contains("detail_context=a") && next.contains("extra_parameter_data=a"));
        int total = list.getAdapter().getItemCount();
        assertTrue("the loader row gives way to the second page: " + total, total > firstPage);
        // The same position no longer holds the loader's view type, 4.
        assertEquals(3, list.getAdapter().getItemViewType(firstPage - 1));
    }

    // ---- the user's steps ----------------------------------------------------------------------

    private Activity openSearch() {
        NavigationView nav = (NavigationView) mHome.findViewById(R.id.base_navigation_view);
        // Runs the drawer item's action as picking it does.
        nav.getMenu().performIdentifierAction(R.id.base_nav_search, 0);
        Activity search = mPhone.settle();
        assertTrue(search instanceof SearchActivity);
        return search;
    }

    /** Types the query and presses the keyboard's search key. */
    private void submit(Activity search, String query) {
        ((ExtendedEditText) search.findViewById(R.id.fan_tv_edit_text)).setText(query);
        ((EditText) search.findViewById(R.id.fan_tv_edit_text).findViewById(R.id.edit_text))
                .onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Settling lets the request answer and the list render before the caller reads the screen.
        mPhone.settle();
    }

    /** Taps a row of the results list as a finger does, and follows what it opens. */
    private Activity tapRow(Activity screen, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.search_content_recycler_view);
        // findViewByPosition returns null for a row that is not laid out, so only rows already on
        // screen can be tapped.
        Phone.tap(list.getLayoutManager().findViewByPosition(position));
        return mPhone.settle();
    }

    private void back() {
        mPhone.top().onBackPressed();
        mPhone.settle();
    }

    /**
     * Keeps the backend's order, so the last element is the most recent search call.
     */
    static List<String> searchRequests() {
        List<String> out = new ArrayList<>();
        for (String line : TestBackend.server().requests()) {
            if (line.contains("/search/")) {
                out.add(line);
            }
        }
        return out;
    }

    static String last(List<String> lines) {
        // An empty list gives "", so a contains() check fails as an assertion instead of an index
        // error.
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }
}
