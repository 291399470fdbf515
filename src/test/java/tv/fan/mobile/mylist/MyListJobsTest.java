/*
 * Runs the My Lists user flows through the app's real activities under Robolectric, each against a
 * user freshly signed up in signUp, then checks the rules behind them. Phone drives activity
 * starts and lifecycles, and TestBackend serves and idles the network. Tasks gathers
 * ServerTaskListener results so a test can wait for a task id and read its result. The list,
 * createList and changeItem helpers read and set the user's lists on the server directly through
 * MyListPageTask, bypassing the screens, so a test can arrange state and then check what the
 * screens actually sent. The view helpers find visible text, climb to its row or dialog checkbox,
 * and replay taps.
 */
package tv.fan.mobile.mylist;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.CreateListActivity;
import tv.fan.mobile.activities.SplashScreen;
import tv.fan.mobile.adapters.GridDetailAdapter;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.models.mylist.MyListItem;
import tv.fan.mobile.models.mylist.ParameterizedListItem;
import tv.fan.mobile.models.mylist.UserList;
import tv.fan.mobile.models.ontv.TVListing.BrowseTVListingCategoryData;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.MyListPageTask;
import tv.fan.mobile.servercommunication.tasks.SettingTask;
import tv.fan.mobile.servercommunication.tasks.TVListingTask;
import tv.fan.mobile.testsupport.Phone;
import tv.fan.mobile.testsupport.TestBackend;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My lists jobs, run as a signed-up user from the app's start: the lists grid, a list's tabs,
 * create, edit, delete, add to and remove from a list on the content page, the watch-list
 * toggle and its TV listing tile; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MyListJobsTest {

    /**
     * Deep link that launcher wraps in an ACTION_VIEW intent to the splash screen; the tests
     * expect it to land on CDPActivity for the film stored with id 101.
     */
    private static final String NIGHT_HARBOR = "https://www.example/movies/101-night-harbor";

    /**
     * Created anew in signUp, so each test starts with an empty activity stack.
     */
    private Phone mPhone;

    /** Starts the app, signs a new user up through AuthenticationTask and starts the app again. */
    @Before
    public void signUp() throws Exception {
        // Started before the first launch, since Phone.settle waits on TestBackend traffic while
        // the app starts.
        TestBackend.start();
        mPhone = new Phone();
        // launcher(null) is the plain launcher intent; the activity left in front is only used as
        // the task's context.
        Activity home = mPhone.launch(launcher(null));
        // The anonymous listener forwards both callbacks to tasks, so await can find the sign-up
        // results by id.
        final Tasks tasks = new Tasks();
        final AuthenticationTask auth = new AuthenticationTask(home, new ServerTaskListener() {
            @Override
            public void onTaskSucceeded(int taskId, Object o) {
                tasks.onTaskSucceeded(taskId, o);
            }

            @Override
            public void onTaskFailed(int taskId, Object o) {
                tasks.onTaskFailed(taskId, o);
            }
        });
        // A random address gives every test its own new account, so no earlier test's lists or
        // taken email get in the way.
        auth.loginFanhattan(new JSONObject().put("email", "u" + UUID.randomUUID() + "@example.org")
                .put("password", "secret1").put("first_name", "Ada").put("last_name", "Lane"));
        // Idles the backend until a result with id 40 arrives, failing the test if none comes
        // within 20000 ms or the first one was a failure.
        tasks.await(40);
        auth.getSignInUserList();
        // Results of task 71 land in the same Tasks; await picks the first with that id, so the
        // earlier id 40 result does not interfere.
        tasks.await(71);
        // launcher sets no flags, so Phone.open finishes nothing and opens a new splash screen
        // above the first run's activities.
        mPhone.launch(launcher(null));
    }

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void createAListFromMyLists() throws Exception {
        // drawer asserts the item is visible before running it, so a hidden My Lists entry fails
        // here rather than later.
        Activity home = drawer(R.id.base_nav_my_lists);
        assertEquals("My Lists", home.getTitle().toString());
        // click finds the first visible TextView whose trimmed text equals the label; a missing
        // label throws a NullPointerException.
        click(home, "Create List");
        Activity form = mPhone.settle();
        assertTrue(form instanceof CreateListActivity);
        type(form, R.id.custom_list_title, "Rainy Days");
        type(form, R.id.custom_list_desc, "For the rain");
        ((Switch) form.findViewById(R.id.list_private)).setChecked(true);
        form.findViewById(R.id.create_custom_list).performClick();

        // back on My Lists, reloaded after the "my list updated" broadcast, and in the drawer
        home = mPhone.settle();
        // The finished form is what returns to My Lists: Phone's sweep destroys it and resumes the
        // activity below.
        assertTrue(form.isFinishing());
        // Rows show list names in capitals, and find compares text exactly, so the upper-case form
        // is needed.
        View row = row(home, "RAINY DAYS");
        // On failure the message lists every visible text on screen.
        assertNotNull(Phone.texts(home).toString(), row);
        // A user-made list shows its delete button; the system lists hide it, as
        // systemListsAreFoundByName checks.
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete_custom_list).getVisibility());
        assertNotNull(drawerItem(home, "Rainy Days"));
        // Read back from the server, so the assertions cover what the form sent, not just what the
        // screen shows.
        MyListItem stored = list("Rainy Days");
        assertEquals("For the rain", stored.description);
        assertFalse(stored.isPublic);
    }

    @Test
    public void addToAListOnTheContentPage() throws Exception {
        // Made through MyListPageTask rather than the form, so this test exercises only the
        // content page.
        createList("Rainy Days");
        Activity cdp = mPhone.launch(launcher(NIGHT_HARBOR));
        assertTrue(cdp instanceof CDPActivity);
        // This class's tap holds the press for 600 ms and idles 600 ms after release, because the
        // button acts only when its press animation ends.
        tap(cdp.findViewById(R.id.add_custom_list));
        mPhone.settle();
        // The add-to-list dialog is the latest one shown; its decor view is searched like a
        // screen.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(dialog, "Watch List"));
        assertNotNull(find(dialog, "I'm a Fan"));
        CheckBox box = checkBox(dialog, "Rainy Days");
        assertFalse(box.isChecked());
        // Clicking the checkbox sends the change; settle waits for the reply before the state is
        // checked.
        box.performClick();
        mPhone.settle();
        assertTrue(box.isChecked());
        // The dialog's count label is the custom_list string formatted with 1 after the single
        // addition.
        assertNotNull(find(dialog, ResourceUtils.getString(R.string.custom_list, 1)));
        assertEquals(101, (int) list("Rainy Days").items.get(0).id);

        // My Lists shows the film's image for the list, and the list's Movies tab shows the film
        ShadowDialog.getLatestDialog().dismiss();
        // Back finishes the content page; settle then resumes the activity below it.
        cdp.onBackPressed();
        mPhone.settle();
        Activity home = drawer(R.id.base_nav_my_lists);
        // image returns 0 once a loaded image replaced the placeholder, so only the list holding
        // the film differs from the placeholder.
        assertNotEquals(R.drawable.image_placeholder, image(row(home, "RAINY DAYS")));
        assertEquals(R.drawable.image_placeholder, image(row(home, "I'M A FAN")));
        home = openList("Rainy Days");
        // Tab 0 holds movies and tab 1 shows; with only a film added, the shows tab shows the
        // empty message.
        assertNotNull(find(tab(home, 0), "Night Harbor"));
        assertNotNull(find(tab(home, 1), "No items in this list yet"));
    }

    @Test
    public void removeFromAListFromItsDetail() throws Exception {
        int slug = createList("Rainy Days").slug;
        // Adds the film on the server directly, so the list's detail opens with one row.
        changeItem(slug, "film", 101, true);
        Activity home = openList("Rainy Days");
        View title = find(tab(home, 0), "Night Harbor");
        // tapRow climbs from the title to its RecyclerView row and taps the row's centre.
        tapRow(title);
        Activity cdp = mPhone.settle();
        assertTrue(cdp instanceof CDPActivity);
        tap(cdp.findViewById(R.id.add_custom_list));
        mPhone.settle();
        CheckBox box = checkBox(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rainy Days");
        assertTrue(box.isChecked());
        box.performClick();
        mPhone.settle();
        // The unchecked box has removed the film on the server.
        assertTrue(list("Rainy Days").items.isEmpty());

        // the list's detail fetches the list again when it comes back
        ShadowDialog.getLatestDialog().dismiss();
        cdp.onBackPressed();
        home = mPhone.settle();
        // find returns null here because no visible TextView still reads Night Harbor after the
        // detail reloaded.
        assertNull(find(tab(home, 0), "Night Harbor"));
        assertNotNull(find(tab(home, 0), "No items in this list yet"));
    }

    @Test
    public void watchListToggleAndItsTvListingTile() throws Exception {
        Activity cdp = mPhone.launch(launcher(NIGHT_HARBOR));
        ImageView toggle = (ImageView) cdp.findViewById(R.id.user_watch_list_id);
        // getCreatedFromResId tells which drawable resource the toggle now shows.
        assertEquals(R.drawable.watch_list_add, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        tap(toggle);
        mPhone.settle();
        assertEquals(R.drawable.watch_list_remove, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        assertEquals(101, (int) list("Watch List").items.get(0).id);

        // the TV listing tile "Watch List" asks for the same list
        Tasks tasks = new Tasks();
        // A TV provider must be set, and its line-up task finished, before listings for a list can
        // be asked for.
        new SettingTask(tasks).updateTvProvider("NY10001-CABLE");
        tasks.await(SettingTask.LINE_UP_DETAILS);
        // Asks for the films of the list whose id the app saved under watch_list_id, from the
        // current time in whole seconds.
        new TVListingTask(tasks).getUserListContents("films", SharedPrefUtils.getInt("watch_list_id", 0),
                System.currentTimeMillis() / 1000, 1209600, 0, 100, 1, null, false);
        // The task id 95 result is the tile's data; the cast fails if the reply has another type.
        BrowseTVListingCategoryData tile = (BrowseTVListingCategoryData) tasks.await(95);
        assertFalse(tile.onTvEvents.isEmpty());
        assertEquals(101, tile.onTvEvents.get(0).program.fhLink.fhId);

        // A second tap flips the toggle back and removes the film from the Watch List.
        tap(toggle);
        mPhone.settle();
        assertEquals(R.drawable.watch_list_add, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        assertTrue(list("Watch List").items.isEmpty());
    }

    @Test
    public void editAListFromItsMenu() throws Exception {
        int slug = createList("Rainy Days").slug;
        // A show is added so the edit can be checked to keep the list's items.
        changeItem(slug, "tv/series", 201, true);
        Activity home = openList("Rainy Days");
        // The open list's entry in the drawer's user-list group is checked.
        assertTrue(drawerItem(home, "Rainy Days").isChecked());
        // Runs the options item as if chosen from the toolbar menu.
        shadowOf(home).clickMenuItem(R.id.edit_list);
        Activity form = mPhone.settle();
        // The same form serves create and edit; in edit mode its title is the edit_list string and
        // the name field is prefilled.
        assertEquals(ResourceUtils.getString(R.string.edit_list), form.getTitle().toString());
        EditText name = (EditText) form.findViewById(R.id.custom_list_title);
        assertEquals("Rainy Days", name.getText().toString());
        name.setText("Sunny Days");
        // The create button also saves an edit.
        form.findViewById(R.id.create_custom_list).performClick();

        home = mPhone.settle();
        assertEquals("Sunny Days", home.getTitle().toString());
        assertTrue(drawerItem(home, "Sunny Days").isChecked());
        MyListItem stored = list("Sunny Days");
        // The slug is unchanged, so the list was renamed in place, not deleted and created again.
        assertEquals(slug, stored.slug);
        assertEquals(201, (int) stored.items.get(0).id);
    }

    @Test
    public void deleteAListFromMyLists() throws Exception {
        createList("Rainy Days");
        Activity home = drawer(R.id.base_nav_my_lists);
        // Only a user-made list shows this button.
        row(home, "RAINY DAYS").findViewById(R.id.delete_custom_list).performClick();
        // Idles so the confirmation dialog is showing before its button is pressed.
        TestBackend.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home = mPhone.settle();
        assertNull(row(home, "RAINY DAYS"));
        // The system list's row remains after the user list is removed.
        assertNotNull(row(home, "WATCH LIST"));
        assertNull(list("Rainy Days"));
    }

    // ---- rules -------------------------------------------------------------------------------

    @Test
    public void refusedNamesAreReported() throws Exception {
        createList("Rainy Days");
        click(drawer(R.id.base_nav_my_lists), "Create List");
        Activity form = mPhone.settle();
        // Counts the create-list requests made so far; the trailing space keeps paths such as
        // collections/5 out of the count.
        int posts = count("POST api-android.mediaguide.example/3.1/collections ");

        // an empty name never leaves the phone
        form.findViewById(R.id.create_custom_list).performClick();
        // alert idles, reads the front dialog's message and dismisses it so the next check sees a
        // new dialog.
        assertEquals(ResourceUtils.getString(R.string.list_name_error), alert());
        // An unchanged count shows the empty name was stopped before any request.
        assertEquals(posts, count("POST api-android.mediaguide.example/3.1/collections "));

        // the server refuses a blank name (status 5) and a taken one (status 15): task 25
        type(form, R.id.custom_list_title, "   ");
        form.findViewById(R.id.create_custom_list).performClick();
        mPhone.settle();
        assertEquals("Please give the list a name.", alert());
        // Differs from the existing Rainy Days only in case, yet the taken-name message is
        // expected.
        type(form, R.id.custom_list_title, "rainy days");
        form.findViewById(R.id.create_custom_list).performClick();
        mPhone.settle();
        assertEquals("You already have a list with that name.", alert());
        // After a refusal the form stays open with its fields shown, so the user can correct the
        // name.
        assertFalse(form.isFinishing());
        assertEquals(View.VISIBLE, form.findViewById(R.id.create_list_layout).getVisibility());
    }

    @Test
    public void detailSplitsItemsByTypeIntoTabsShownAsListOrGrid() throws Exception {
        int slug = createList("Mixed").slug;
        // The person 301 shows in neither of the first two tabs, which hold only the films and the
        // show.
        changeItem(slug, "person", 301, true);
        changeItem(slug, "tv/series", 201, true);
        changeItem(slug, "film", 102, true);
        changeItem(slug, "film", 101, true);
        Activity home = openList("Mixed");
        // titles reads each laid-out row's list_tile_title in child order.
        assertEquals(titles(tab(home, 0)), "[Night Harbor, The Paper Kite]");
        assertEquals(titles(tab(home, 1)), "[Harbor Lights]");

        // The grid switch swaps each tab's adapter for a GridDetailAdapter.
        shadowOf(home).clickMenuItem(R.id.show_as_grid);
        assertTrue(recycler(tab(home, 0)).getAdapter() instanceof GridDetailAdapter);
        assertEquals(2, recycler(tab(home, 0)).getAdapter().getItemCount());
        assertEquals(1, recycler(tab(home, 1)).getAdapter().getItemCount());
        // The default of true means a missing user_list key also fails, so the switch must have
        // stored false.
        assertFalse(SharedPrefUtils.getBool("user_list", true));
    }

    @Test
    public void detailsAreFetchedInBatchesOf30() throws Exception {
        // Sizes on both sides of the batch size: 29 fits one batch, 60 fills two, 65 needs a
        // third.
        for (int size : new int[] {29, 60, 65}) {
            ArrayList<ParameterizedListItem> items = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                ParameterizedListItem item = new ParameterizedListItem();
                // Ids cycle through 101 to 106 (i % 6), so batches repeat the same six films.
                item.id = 101 + i % 6;
                item.type = "film";
                items.add(item);
            }
            Tasks tasks = new Tasks();
            // Each batch's reply arrives separately under task id 66.
            new MyListPageTask(tasks).getOverViewDetails(items, 66);
            TestBackend.settle(500, 20000);
            List<Integer> batches = new ArrayList<>();
            // all returns each reply with the id; each reply's size is one batch.
            for (Object reply : tasks.all(66)) {
                batches.add(((List<?>) reply).size());
            }
            // Sorted so the check does not depend on the order replies arrive; 65 items give 30,
            // 30 and a remaining 5, printed as [5, 30, 30].
            batches.sort(null);
            assertEquals(size == 29 ? "[29]" : size == 60 ? "[30, 30]" : "[5, 30, 30]", batches.toString());
        }
    }

    @Test
    public void systemListsAreFoundByName() throws Exception {
        // The app saves each system list's id in preferences; each must equal the slug the server
        // holds under that list's name.
        assertEquals(list("Watch List").slug, SharedPrefUtils.getInt("watch_list_id", 0));
        assertEquals(list("I'm a Fan").slug, SharedPrefUtils.getInt("Im_fan_list_id", -1));

        // they cannot be deleted, and their detail has no edit item
        Activity home = drawer(R.id.base_nav_my_lists);
        // System lists hide the delete button that user lists show.
        assertEquals(View.GONE, row(home, "WATCH LIST").findViewById(R.id.delete_custom_list).getVisibility());
        assertEquals(View.GONE, row(home, "I'M A FAN").findViewById(R.id.delete_custom_list).getVisibility());
        home = openList("Watch List");
        Menu menu = ((android.support.v7.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.show_as_grid));
        // The detail's toolbar still offers the grid switch but no edit item.
        assertNull(menu.findItem(R.id.edit_list));
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Collects task results; await idles until one with the id arrives. */
    private static final class Tasks implements ServerTaskListener {
        /**
         * Each entry is {taskId, result, succeeded}, in arrival order.
         */
        final List<Object[]> mResults = new ArrayList<>();

        @Override
        public void onTaskSucceeded(int taskId, Object o) {
            mResults.add(new Object[] {taskId, o, true});
        }

        @Override
        public void onTaskFailed(int taskId, Object o) {
            mResults.add(new Object[] {taskId, o, false});
        }

        /**
         * Returns the first result with the id in arrival order, so helpers use a fresh Tasks for
         * each call to avoid reading a stale reply.
         */
        Object await(int taskId) {
            // The condition is polled while the backend idles, for up to 20000 ms.
            assertTrue("task " + taskId, TestBackend.idleUntil(() -> !all(taskId).isEmpty(), 20000));
            for (Object[] r : mResults) {
                if ((int) r[0] == taskId) {
                    assertTrue("task " + taskId + " failed: " + r[1], (boolean) r[2]);
                    return r[1];
                }
            }
            return null;
        }

        /**
         * Collects every result with the id, failures included, in arrival order.
         */
        List<Object> all(int taskId) {
            List<Object> out = new ArrayList<>();
            for (Object[] r : mResults) {
                if ((int) r[0] == taskId) {
                    out.add(r[1]);
                }
            }
            return out;
        }
    }

    /**
     * Both forms name SplashScreen explicitly, so Phone.open, which skips implicit intents, opens
     * them.
     */
    private static Intent launcher(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
        return link == null ? intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
    }

    /** The user's lists as the server has them, read through MyListPageTask. */
    @SuppressWarnings("unchecked")
    private static MyListItem list(String name) {
        // Reads all lists for the signed-in user's public id and waits for the task id 28 reply.
        Tasks tasks = new Tasks();
        new MyListPageTask(tasks).getAllList(Urls.getAllListIdUrl(AuthenticationTask.getPublicId()));
        for (MyListItem l : (List<MyListItem>) tasks.await(28)) {
            // The first list whose name matches exactly and case-sensitively; null when none has
            // it, as after a delete.
            if (l.name.equals(name)) {
                return l;
            }
        }
        return null;
    }

    private static MyListItem createList(String name) throws Exception {
        Tasks tasks = new Tasks();
        // Creates a public list with an empty description and no items, passing 1 as the
        // operation, then waits for task id 29.
        new MyListPageTask(tasks).doCustomListOperation(new JSONObject().put("name", name).put("description", "")
                .put("public", true).put("items", new JSONArray()), ResourceUtils.getBaseUrl() + Urls.CREATE_CUSTOM_LIST, 1);
        tasks.await(29);
        // Read back so the caller gets the slug the server gave the new list.
        return list(name);
    }

    /**
     * Builds the item change from slug, tile type and id; add picks operation 1, otherwise 3, and
     * the reply comes as task id 70.
     */
    private static void changeItem(int slug, String type, int id, boolean add) {
        UserList data = new UserList();
        data.mSlug = slug;
        data.mTileType = type;
        data.mTileId = id;
        Tasks tasks = new Tasks();
        new MyListPageTask(tasks).updateItemList(data, add ? 1 : 3);
        tasks.await(70);
    }

    private static int count(String prefix) {
        int n = 0;
        // Every request line TestBackend's server recorded, in order.
        for (String line : TestBackend.server().requests()) {
            n += line.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    private Activity drawer(int id) {
        // Uses the drawer of whichever activity is in front now.
        NavigationView nav = (NavigationView) mPhone.top().findViewById(R.id.base_navigation_view);
        assertTrue(nav.getMenu().findItem(id).isVisible());
        // Runs the item's action as a tap in the drawer would, then settles on the activity that
        // results.
        nav.getMenu().performIdentifierAction(id, 0);
        return mPhone.settle();
    }

    private static MenuItem drawerItem(Activity activity, String title) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.base_navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Only the user-list group counts, and titles must match exactly.
            if (menu.getItem(i).getGroupId() == R.id.base_nav_group_user_lists
                    && title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** Opens the list from My Lists, which also lists it in the drawer. */
    private Activity openList(String title) {
        // Settles first, so the front activity is current before the drawer is used.
        mPhone.settle();
        Activity home = drawer(R.id.base_nav_my_lists);
        // Rows show names in capitals; the detail's title must then match the original case.
        row(home, title.toUpperCase()).performClick();
        home = mPhone.settle();
        assertEquals(title, home.getTitle().toString());
        return home;
    }

    /** The page of the list's tab (0 movies, 1 shows). */
    private static View tab(Activity home, int position) {
        // The pager's children are not kept in tab order, so a page is found by its left edge.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            android.support.v4.view.ViewPager.LayoutParams lp = (android.support.v4.view.ViewPager.LayoutParams) page.getLayoutParams();
            // Decor children are skipped; with a pager 1080 wide, tab 1 is the page whose left is
            // 1080.
            if (!lp.isDecor && page.getLeft() == position * pager.getWidth()) {
                return page;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static RecyclerView recycler(View page) {
        return (RecyclerView) page.findViewById(R.id.recyclerView);
    }

    /**
     * Only rows the RecyclerView has laid out as children are read, so rows scrolled off are
     * missing.
     */
    private static String titles(View page) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = recycler(page);
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.list_tile_title)).getText().toString());
        }
        return out.toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The message of the alert in front, which is then closed. */
    private static String alert() {
        // Idles first so a dialog posted by a reply is showing.
        TestBackend.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    private static View find(View view, String text) {
        // An invisible view hides its whole subtree, since the search stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Text is trimmed before comparing, so padded labels still match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first in child order; the first match wins.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Activity activity, String text) {
        find(activity.getWindow().getDecorView(), text).performClick();
    }

    /** The My Lists row with this title. */
    private static View row(Activity activity, String title) {
        // Climbs from the title to the enclosing ripple_view row; null when the text is not found.
        View view = find(activity.getWindow().getDecorView(), title);
        while (view != null && view.getId() != R.id.ripple_view) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The resource of the row's list image, or 0 for a loaded image. */
    private static int image(View row) {
        // Lets image loads finish before the drawable is read.
        TestBackend.settle(500, 10000);
        // Math.max turns any negative resource id into 0.
        return Math.max(0, shadowOf(((ImageView) row.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId());
    }

    private static CheckBox checkBox(View dialog, String listName) {
        // The checkbox is a sibling of the list's label under the same parent.
        return (CheckBox) ((View) find(dialog, listName).getParent()).findViewById(R.id.add_custom_list_check_box);
    }

    /** A finger's tap on a content-page button, which acts when its press animation ends. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The condition never holds, so this simply idles for 600 ms.
        TestBackend.idleUntil(() -> false, 600);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idles again so the press animation ends and the button's action runs.
        TestBackend.idleUntil(() -> false, 600);
    }

    /** A tap on the recycler view row that holds the view. */
    private static void tapRow(View view) {
        // Climbs until the view is a direct child of the RecyclerView, that is, the row itself.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        RecyclerView rv = (RecyclerView) view.getParent();
        // The row's centre in the RecyclerView's own coordinates, where its touch events are read.
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same spot, so the row takes it as a click;
        // nothing idles here, so callers settle afterwards.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
