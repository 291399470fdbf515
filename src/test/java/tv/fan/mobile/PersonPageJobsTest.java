/*
 * Opens person pages in two ways, through https deep links handed to SplashScreen and through taps
 * on a film's cast strip. The tests then check the page's contents, the biography screen, back and
 * up navigation, and the fan toggle with its sign-in step. Every test starts TestBackend and sets
 * a LoginManager.sAccessToken that no earlier test used, and Phone.settle() returns the screen on
 * top after each action. The credit-window test skips the screens and calls PDPDetailPageTask
 * directly, collecting tile ids from its listener callback. The class-level qualifiers give a 360
 * by 1400 dp screen, which leaves lists room to lay out their rows.
 */
package tv.fan.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.HomeActivity;
import tv.fan.mobile.activities.PDPActivity;
import tv.fan.mobile.activities.PDPBioActivity;
import tv.fan.mobile.activities.SignInActivity;
import tv.fan.mobile.activities.SplashScreen;
import tv.fan.mobile.interfaces.IUPButtonHandler;
import tv.fan.mobile.models.pdp.CreditsDetails;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.PDPDetailPageTask;
import tv.fan.mobile.testsupport.Phone;
import tv.fan.mobile.testsupport.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Person page jobs: the page with its images and credits (from a film's cast strip), the
 * biography (from a /people/ link), the "I'm a Fan" toggle, and the rule that credit tiles come
 * in windows of 14.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PersonPageJobsTest {

    /**
     * JUnit creates a new instance for each test, so each test has its own Phone and activity
     * stack.
     */
    private final Phone phone = new Phone();

    @Before
    public void setUp() {
        TestBackend.start();
        // System.nanoTime makes the token unique on every run; the fan test's Facebook sign-in
        // signs in with it.
        LoginManager.sAccessToken = "person" + System.nanoTime() + "@fans.example";
    }

    private Activity open(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
        // A VIEW intent carrying an https link, as a browser hands off a deep link; the path, such
        // as /people/310-diego-alvarez, decides which page opens.
        intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://www.example" + link));
        return phone.launch(intent);
    }

    private Activity click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // Returns the activity on top once the app settles, which may be a newly opened screen or
        // the same one.
        return phone.settle();
    }

    private static String text(Activity activity, int viewId) {
        // Throws ClassCastException if the id isn't a TextView, and NullPointerException if the
        // activity has no view with that id.
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    @Test
    public void castMemberOpensThePersonPageWithImagesAndCreditsAndACreditOpensItsPage() {
        Activity film = open("/movies/101-night-harbor");
        // The cast strip is the scroll_view found inside the cast-and-crew card.
        RecyclerView cast = film.findViewById(R.id.cast_and_crew_card_id).findViewById(R.id.scroll_view);
        Phone.tapRow(cast, 0);
        Activity person = phone.settle();

        assertTrue(person instanceof PDPActivity);
        List<String> texts = Phone.texts(person);
        assertEquals("Mara Quinn", text(person, R.id.person_name));
        assertTrue(texts.toString(), texts.contains("Born Apr 12, 1984 \u00b7 Cork, Ireland"));
        assertEquals(1, ((RecyclerView) person.findViewById(R.id.person_images_list)).getAdapter().getItemCount());
        // episode credits count for their series; films apart from series
        assertTrue(texts.toString(), texts.indexOf("as Vera Lind") == texts.indexOf("Harbor Lights") + 1);
        RecyclerView films = person.findViewById(R.id.movie_credits_list);
        // Three film credits, kept apart from the series credit checked above.
        assertEquals(3, films.getAdapter().getItemCount());
        assertTrue(texts.toString(), texts.contains("Glass Canyon") && texts.contains("as Ingrid"));

        Phone.tapRow(films, 0);
        Activity credit = phone.settle();
        assertTrue(credit instanceof CDPActivity);
        // A film credit opens that film's content page, titled with the film's name.
        assertEquals("Glass Canyon", credit.getTitle().toString());
    }

    @Test
    public void personLinkOpensThePageWhoseBiographyOpensInFullAndUpGoesHome() {
        Activity person = open("/people/310-diego-alvarez");
        assertTrue(person instanceof PDPActivity);
        assertEquals("Diego Alvarez", text(person, R.id.person_name));

        // Tapping the biography text opens the full biography screen, titled with the person's
        // name.
        Activity bio = click(person, R.id.person_bio);
        assertTrue(bio instanceof PDPBioActivity);
        assertEquals("Diego Alvarez", bio.getTitle().toString());
        assertEquals("Actor.", text(bio, R.id.person_bio_data_detail));

        bio.onBackPressed();
        // Back returns to the very same person page instance.
        assertTrue(phone.settle() == person);
        ((IUPButtonHandler) person).onUpClicked();
        // Up from a page reached by deep link goes to home, not to the screen behind it.
        assertTrue(phone.settle() instanceof HomeActivity);
    }

    @Test
    public void imAFanSignsInFirstThenJoinsAndLeavesTheFanList() {
        Activity person = open("/people/305-lucia-ferraro");
        assertEquals("Add To I'm a Fan", text(person, R.id.person_fan_button));

        // Not signed in, the fan button opens sign-in first; signing in returns to the person page
        // with the fan entry already added and RESULT_OK set.
        Activity signIn = click(person, R.id.person_fan_button);
        assertTrue(signIn instanceof SignInActivity);
        assertTrue(click(signIn, R.id.fb_sign_in) == person);
        assertEquals("I'm a Fan", text(person, R.id.person_fan_button));
        assertEquals(Activity.RESULT_OK, shadowOf(person).getResultCode());

        // A second click, now signed in, removes the fan entry without asking to sign in again.
        click(person, R.id.person_fan_button);
        assertEquals("Add To I'm a Fan", text(person, R.id.person_fan_button));
        // The backend logs each request as method, host, path and status, so finding both the POST
        // and the DELETE shows that each change reached the server.
        List<String> requests = TestBackend.server().requests();
        assertTrue(requests.toString(), requests.contains("POST api-android.mediaguide.example/3.1/fan/person/305 -> 200"));
        assertTrue(requests.toString(), requests.contains("DELETE api-android.mediaguide.example/3.1/fan/person/305 -> 200"));
    }

    @Test
    public void creditTilesComeInWindowsOf14InCreditOrder() throws Exception {
        // 20 credit pairs: the catalog's films and series, over and over
        int[] titles = {101, 102, 103, 104, 105, 106, 201, 202};
        // Cycles the 8 ids to make 20 pairs; ids above 200 are series and the rest are films, so
        // index 6 holds 201 and index 8 wraps back to 101.
        JSONArray pairs = new JSONArray();
        for (int i = 0; i < 20; i++) {
            int id = titles[i % titles.length];
            pairs.put(new JSONObject().put("type", id > 200 ? "tv/series" : "film").put("id", id));
        }
        // Filled by the listener callback, so the test polls it instead of reading a return value.
        final List<Integer> window = new ArrayList<>();
        PDPDetailPageTask task = new PDPDetailPageTask(new ServerTaskListener() {
            @Override
            public void onTaskSucceeded(int taskId, Object resp) {
                // The response is a list of credit details; each tile id is added in the order it
                // arrives.
                for (CreditsDetails credit : (ArrayList<CreditsDetails>) resp) {
                    window.add(credit.mTileDetails.id);
                }
            }

            @Override
            public void onTaskFailed(int taskId, Object error) {
                // A failure callback becomes an AssertionError that carries the error.
                throw new AssertionError("window failed: " + error);
            }
        });

        // Asks for the window that starts at offset 0; a window holds 14 pairs, so it covers
        // positions 0 to 13 in pair order.
        task.getProgramCreditDetails(0, pairs, "film");
        // Waits until the listener has delivered or 20000 ms have passed, since the task answers
        // asynchronously.
        TestBackend.idleUntil(() -> !window.isEmpty(), 20000);
        assertEquals(14, window.size());
        assertEquals(Integer.valueOf(201), window.get(6));
        assertEquals(Integer.valueOf(101), window.get(8));

        // Cleared so the next poll waits for the second window instead of seeing the first
        // window's ids.
        window.clear();
        // Offset 14 yields the last six pairs, 14 to 19; pair 14 is titles[14 % 8] = titles[6] =
        // 201.
        task.getProgramCreditDetails(14, pairs, "film");
        TestBackend.idleUntil(() -> !window.isEmpty(), 20000);
        assertEquals(6, window.size());
        assertEquals(Integer.valueOf(201), window.get(0));
    }
}
