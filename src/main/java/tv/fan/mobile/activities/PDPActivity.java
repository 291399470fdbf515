package tv.fan.mobile.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.CreditsAdapter;
import tv.fan.mobile.adapters.PersonImageAdapter;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.interfaces.IUPButtonHandler;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.pdp.CreditsDetails;
import tv.fan.mobile.models.pdp.PdpObject;
import tv.fan.mobile.models.pdp.Person;
import tv.fan.mobile.models.pdp.PersonImage;
import tv.fan.mobile.models.up.LogicalParentInfo;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.MyListPageTask;
import tv.fan.mobile.servercommunication.tasks.PDPDetailPageTask;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.ShareUtils;
import tv.fan.mobile.views.RecyclerItemClickListener;
import tv.fan.mobile.views.ShareActionProvider;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * Person detail page: name, birth details, biography, photos, TV and movie credits, and the
 * "I'm a Fan" toggle. Everything is loaded by the "PersonId" extra; the title and the profile image
 * name may also come in the extras so the page can show them before the data arrives.
 */
public class PDPActivity extends BaseActivity implements View.OnClickListener, IUPButtonHandler {

    public static final String TAG = PDPActivity.class.getSimpleName();
    // Credits are requested in windows of this size (PDPDetailPageTask.getProgramCreditDetails).
    private static final int CREDITS_WINDOW = 14;
    // Request code of the sign-in started by the fan button; the add happens on its OK result.
    private static final int SIGN_IN_FAN = 8;

    /**
     * Stays 0 when the intent has no extras or no "PersonId"; every request and analytics call
     * uses it.
     */
    private int mPersonId;
    private String mPersonName = "";
    private String mPersonImagePath = "";
    /**
     * Written only by setFanButton, so it always matches the button's text; onClick reads it to
     * choose between add and remove.
     */
    private boolean mIsFan = false;
    /**
     * Where Up and the detail screens opened from here lead; null when the intent has no extras.
     */
    private LogicalParentInfo mParentInfo = null;
    /**
     * Owns the lists the adapters were built over. The adapters see new data only because these
     * lists are filled in place and never replaced.
     */
    private PdpObject mPdpObject = new PdpObject();
    private PDPDetailPageTask mPDPDetailPageTask;

    private ImageView mBackgroundImage;
    private TypefacedTextView mPersonNameText;
    private TypefacedTextView mBirthDetails;
    private TypefacedTextView mBioText;
    private TypefacedTextView mFanButton;
    private CardView mImagesCard;
    private CardView mTvCreditsCard;
    private CardView mMovieCreditsCard;
    private RecyclerView mImagesList;
    private RecyclerView mTvCreditsList;
    private RecyclerView mMovieCreditsList;
    private LinearLayoutManager mTvCreditsLayoutManager;
    private LinearLayoutManager mMovieCreditsLayoutManager;
    private PersonImageAdapter mPersonImageAdapter;
    private CreditsAdapter mTvCreditsAdapter;
    private CreditsAdapter mMovieCreditsAdapter;

    // Type/id pairs reported under task 121, split by media type; the credit windows page
    // through these.
    private JSONArray mTvCreditItems = new JSONArray();
    private JSONArray mMovieCreditItems = new JSONArray();
    /**
     * Index of the next credit reference to request in each queue. It advances by CREDITS_WINDOW
     * when a window is requested, not when it arrives.
     */
    private int mTvCreditPosition = 0;
    private int mMovieCreditPosition = 0;
    /**
     * True from a window's request until tiles of that type arrive, so scrolling cannot ask for
     * overlapping windows.
     */
    private boolean mTvCreditsLoading = false;
    private boolean mMovieCreditsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdp);
        setNavigationIndicator(false);
        // Up presses reach onUpClicked through this listener.
        setUPButtonHandlerListener(this);

        setUpViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mParentInfo = new LogicalParentInfo(bundle.getString("activity_to_start", null), bundle.getString("fragment_to_start", null), bundle.getString("sound_track_data", null));
            LogUtils.d(TAG, " UP pdp = " + mParentInfo.getString());
            if (bundle.getBoolean("isfromdeeplink", false)) {
                mIsDeepLink = true;
            } else {
                mIsDeepLink = false;
            }
            mPersonId = bundle.getInt("PersonId", 0);
            // Deep links carry only the id; the name and image then come with the person data.
            mPersonName = bundle.getString("bundlePersonTitle", "");
            mPersonImagePath = bundle.getString("bundlePersonPath", "");
        }
        setTitle(mPersonName);
        mPersonNameText.setText(mPersonName);
        // Draws the background now when the extras named an image; otherwise setBackgroundImage
        // returns early and the first profile image is used later.
        setBackgroundImage(DeviceUtils.getCurrentOrientation(this));

        mPDPDetailPageTask = new PDPDetailPageTask(this);
        mProgressBar.setVisibility(View.VISIBLE);
        // The spinner stays until the person details succeed or fail under task 48.
        mPDPDetailPageTask.getPDPData(mPersonId);
        // The fan state is asked for only when signed in; otherwise the button keeps the add text
        // set in setUpViews.
        checkFanStatus(51);
    }

    private void setUpViews() {
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mBackgroundImage = (ImageView) findViewById(R.id.pdp_background_image);
        mPersonNameText = (TypefacedTextView) findViewById(R.id.person_name);
        mBirthDetails = (TypefacedTextView) findViewById(R.id.person_birth_details);
        mBioText = (TypefacedTextView) findViewById(R.id.person_bio);
        mFanButton = (TypefacedTextView) findViewById(R.id.person_fan_button);
        mImagesCard = (CardView) findViewById(R.id.person_images_card);
        mTvCreditsCard = (CardView) findViewById(R.id.tv_credits_card);
        mMovieCreditsCard = (CardView) findViewById(R.id.movie_credits_card);
        mImagesList = (RecyclerView) findViewById(R.id.person_images_list);
        mTvCreditsList = (RecyclerView) findViewById(R.id.tv_credits_list);
        mMovieCreditsList = (RecyclerView) findViewById(R.id.movie_credits_list);

        mBirthDetails.setVisibility(View.GONE);
        mBioText.setVisibility(View.GONE);
        mImagesCard.setVisibility(View.GONE);
        mTvCreditsCard.setVisibility(View.GONE);
        mMovieCreditsCard.setVisibility(View.GONE);
        // Starts in the not-a-fan state so the button has text before the fan check answers.
        setFanButton(false);

        mBioText.setOnClickListener(this);
        mFanButton.setOnClickListener(this);

        // Photos
        mImagesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter holds mPdpObject.mImages itself, so case 50 clears and refills that list
        // rather than replacing it.
        mPersonImageAdapter = new PersonImageAdapter(mPdpObject.mImages);
        mImagesList.setAdapter(mPersonImageAdapter);
        mImagesList.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(PDPActivity.this, PhotoViewerActivity.class);
                        // The viewer gets the whole image list, the tapped index and the size
                        // prefix for the images.
                        intent.putStringArrayListExtra("content_data", mPdpObject.mImages);
                        intent.putExtra("content_position", position);
                        intent.putExtra("content_title", mPersonName);
                        intent.putExtra("content_prefix", Urls.PERSON_ORIGINAL_IMAGE_SIZE);
                        // Request code 18 sends a RESULT_OK back through onActivityResult, which
                        // passes it on and rechecks the fan state.
                        startActivityForResult(intent, 18);
                        MixPanel.getsInstance().trackBioEvents("Item Select", mPersonName, mPersonId, "Photo");
                    }
                }));

        // TV credits
        mTvCreditsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mTvCreditsList.setLayoutManager(mTvCreditsLayoutManager);
        mTvCreditsAdapter = new CreditsAdapter(mPdpObject.mTvCreditsData, R.drawable.browse_show_thumbnail);
        mTvCreditsList.setAdapter(mTvCreditsAdapter);
        mTvCreditsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next window is asked for once the last visible card is within
                // CREDITS_PAGINATION cards of the end, and only while no window is in flight.
                if (!mTvCreditsLoading && mTvCreditPosition < mTvCreditItems.length()
                        && (mTvCreditsLayoutManager.getChildCount() + mTvCreditsLayoutManager.findFirstVisibleItemPosition())
                        >= mTvCreditsLayoutManager.getItemCount() - PDPDetailPageTask.CREDITS_PAGINATION) {
                    getTvCredits();
                }
            }
        });
        mTvCreditsList.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The trailing progress row has no credit behind it.
                        if (position < mPdpObject.mTvCreditsData.size()) {
                            startCDPActivity(mPdpObject.mTvCreditsData.get(position).mTileDetails, "TV Credits");
                        }
                    }
                }));

        // Movie credits
        mMovieCreditsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mMovieCreditsList.setLayoutManager(mMovieCreditsLayoutManager);
        mMovieCreditsAdapter = new CreditsAdapter(mPdpObject.mMovieCreditsData, R.drawable.browse_movie_thumbnail);
        mMovieCreditsList.setAdapter(mMovieCreditsAdapter);
        mMovieCreditsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Same rule as the TV strip, applied to the movie queue and its own flags.
                if (!mMovieCreditsLoading && mMovieCreditPosition < mMovieCreditItems.length()
                        && (mMovieCreditsLayoutManager.getChildCount() + mMovieCreditsLayoutManager.findFirstVisibleItemPosition())
                        >= mMovieCreditsLayoutManager.getItemCount() - PDPDetailPageTask.CREDITS_PAGINATION) {
                    getMovieCredits();
                }
            }
        });
        mMovieCreditsList.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Same guard against the trailing progress row.
                        if (position < mPdpObject.mMovieCreditsData.size()) {
                            startCDPActivity(mPdpObject.mMovieCreditsData.get(position).mTileDetails, "Movie Credits");
                        }
                    }
                }));
    }

    /**
     * Asks whether the person is in the user's "I'm a Fan" list. 51 only shows the state; 54 is
     * the check after a sign-in from the fan button, which adds the person when not yet a fan.
     */
    private void checkFanStatus(int taskId) {
        // When signed out nothing is asked, and the button keeps its current state.
        if (AuthenticationTask.isSignIn(this)) {
            // The task id is passed along, so the answer comes back under 51 or 54 and is handled
            // differently.
            mPDPDetailPageTask.searchInFan(mPersonId, taskId);
        }
    }

    private void setFanButton(boolean isFan) {
        mIsFan = isFan;
        if (isFan) {
            mFanButton.setText(ResourceUtils.getString(R.string.acts1_pdp_fan));
            // The fan icon appears only in the fan state; passing zeros removes it.
            mFanButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.i_am_a_fan, 0, 0, 0);
        } else {
            mFanButton.setText(ResourceUtils.getString(R.string.acts1_pdp_add_fan));
            mFanButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void getTvCredits() {
        mTvCreditsLoading = true;
        // Requests the window of references starting at mTvCreditPosition; its tiles arrive under
        // task 49, and onTaskFailed recognises a TV failure by an error equal to "tv".
        mPDPDetailPageTask.getProgramCreditDetails(mTvCreditPosition, mTvCreditItems, "tv");
        // With 30 TV references, windows start at 0, 14 and 28. After the third request the
        // position is 42, past the queue length, so scrolling asks for nothing more.
        mTvCreditPosition = mTvCreditPosition + CREDITS_WINDOW;
    }

    private void getMovieCredits() {
        mMovieCreditsLoading = true;
        // Movie credits are requested as "film"; case 49 files any tile whose type lacks "tv"
        // under movies.
        mPDPDetailPageTask.getProgramCreditDetails(mMovieCreditPosition, mMovieCreditItems, "film");
        mMovieCreditPosition = mMovieCreditPosition + CREDITS_WINDOW;
    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        super.onTaskSucceeded(taskID, resp);
        switch (taskID) {
            case 48: {
                Person person = (Person) resp;
                // A response without data keeps the name and image from the extras; the spinner is
                // hidden either way.
                if (person.data != null) {
                    mPdpObject.mPersonDetails = person.data;
                    showPersonDetails();
                }
                mProgressBar.setVisibility(View.GONE);
            }
            break;
            case 50: {
                PersonImage personImage = (PersonImage) resp;
                // An empty or missing profile list leaves the photo card hidden.
                if (personImage.data != null && personImage.data.profiles != null && personImage.data.profiles.size() > 0) {
                    mPdpObject.mImages.clear();
                    mPdpObject.mImages.addAll(personImage.data.profiles);
                    mPersonImageAdapter.notifyDataSetChanged();
                    mImagesCard.setVisibility(View.VISIBLE);
                    // Deep links bring no image name, so the first profile image becomes the
                    // background.
                    if (mPersonImagePath == null || mPersonImagePath.isEmpty()) {
                        mPersonImagePath = mPdpObject.mImages.get(0);
                        setBackgroundImage(DeviceUtils.getCurrentOrientation(this));
                    }
                }
            }
            break;
            case 121: {
                // Credit type/id pairs: TV ones go to the TV card and everything else to the movie
                // card, then the first window of each is requested.
                JSONArray creditItems = (JSONArray) resp;
                // Any type containing "tv" counts as TV and all others as movies. An entry that
                // fails to parse or has no "type" is skipped with a stack trace, and the rest are
                // still sorted.
                for (int i = 0; i < creditItems.length(); i++) {
                    try {
                        JSONObject creditItem = creditItems.getJSONObject(i);
                        if (creditItem.getString("type").contains("tv")) {
                            mTvCreditItems.put(creditItem);
                        } else {
                            mMovieCreditItems.put(creditItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The adapters learn the full queue sizes before any tile arrives; the failure
                // branch of case 49 later lowers a size to what actually loaded.
                mTvCreditsAdapter.setTotalNumberOfCreditItems(mTvCreditItems.length());
                mMovieCreditsAdapter.setTotalNumberOfCreditItems(mMovieCreditItems.length());
                // The loading and position checks keep a repeated 121 result from requesting a
                // window already asked for; each card appears only when its queue has references.
                if (!mTvCreditsLoading && mTvCreditPosition < mTvCreditItems.length()) {
                    mTvCreditsCard.setVisibility(View.VISIBLE);
                    getTvCredits();
                }
                if (!mMovieCreditsLoading && mMovieCreditPosition < mMovieCreditItems.length()) {
                    mMovieCreditsCard.setVisibility(View.VISIBLE);
                    getMovieCredits();
                }
            }
            break;
            case 49: {
                // One window's tiles. The loop relies on each tile having media with a type set.
                ArrayList<CreditsDetails> creditsDetails = (ArrayList<CreditsDetails>) resp;
                boolean hasTvCredits = false;
                boolean hasMovieCredits = false;
                // Each tile goes to the card whose window asked for it, by its credit's type.
                for (CreditsDetails credit : creditsDetails) {
                    if (credit.mCreditsData.media.type.contains("tv")) {
                        mPdpObject.mTvCreditsData.add(credit);
                        hasTvCredits = true;
                    } else {
                        mPdpObject.mMovieCreditsData.add(credit);
                        hasMovieCredits = true;
                    }
                }
                // Each flag is cleared only when tiles of its type arrive, so a response holding
                // just one type leaves the other strip's request counted as in flight.
                if (hasTvCredits) {
                    mTvCreditsLoading = false;
                    mTvCreditsAdapter.notifyDataSetChanged();
                }
                if (hasMovieCredits) {
                    mMovieCreditsLoading = false;
                    mMovieCreditsAdapter.notifyDataSetChanged();
                }
            }
            break;
            case 51:
                // The response is a Boolean saying whether the person is already in the list.
                setFanButton((Boolean) resp);
                break;
            case 54:
                // After signing in from the fan button the person is added unless already a fan.
                if ((Boolean) resp) {
                    setFanButton(true);
                } else {
                    addFan();
                }
                break;
            case 52:
                setFanButton(true);
                // Re-enables the button that addFan or the remove branch of onClick disabled.
                mFanButton.setEnabled(true);
                notifyFanListChanged();
                break;
            case 53:
                setFanButton(false);
                mFanButton.setEnabled(true);
                notifyFanListChanged();
                break;
            case 45:
                // Sets the not-a-fan state and RESULT_OK, so the caller refreshes.
                setFanButton(false);
                setResult(RESULT_OK);
                break;
        }
    }

    @Override
    public void onTaskFailed(int taskID, Object error) {
        super.onTaskFailed(taskID, error);
        switch (taskID) {
            // A failure of the person details (48) or of task 55 ends the spinner; the page keeps
            // whatever the extras supplied.
            case 48:
            case 55:
                mProgressBar.setVisibility(View.GONE);
                break;
            case 49:
                // A failed window stops the paging of its type; the progress row goes away.
                if ("tv".equals(error)) {
                    // Lowering the total to the tiles already loaded drops the progress row and
                    // leaves the strip as it is; a strip with no tiles hides its card.
                    mTvCreditsAdapter.setTotalNumberOfCreditItems(mPdpObject.mTvCreditsData.size());
                    mTvCreditsAdapter.notifyDataSetChanged();
                    if (mPdpObject.mTvCreditsData.isEmpty()) {
                        mTvCreditsCard.setVisibility(View.GONE);
                    }
                } else {
                    mMovieCreditsAdapter.setTotalNumberOfCreditItems(mPdpObject.mMovieCreditsData.size());
                    mMovieCreditsAdapter.notifyDataSetChanged();
                    if (mPdpObject.mMovieCreditsData.isEmpty()) {
                        mMovieCreditsCard.setVisibility(View.GONE);
                    }
                }
                break;
            case 52:
            case 53:
                // The add or remove did not go through and the state is unchanged, so the button
                // is enabled again for another try.
                mFanButton.setEnabled(true);
                break;
        }
    }

    private void showPersonDetails() {
        // A name from the server replaces the one from the extras; the photo viewer, bio screen
        // and share use it from now on.
        if (mPdpObject.mPersonDetails.name != null) {
            mPersonName = mPdpObject.mPersonDetails.name;
            setTitle(mPersonName);
            mPersonNameText.setText(mPersonName);
        }

        // A death date wins over a birthday, as on the search results.
        String birthDetails = null;
        String birthDay = mPdpObject.mPersonDetails.birthDay;
        String deathDay = mPdpObject.mPersonDetails.deathDay;
        if (deathDay != null && deathDay.length() > 0) {
            // With a death day set, the death text gets both values passed through
            // DateHelper.getSearchYear. With only a birthday, the born text gets it reformatted
            // from yyyy-MM-dd into the app's date format.
            birthDetails = ResourceUtils.getString(R.string.search_death_year_text, DateHelper.getSearchYear(birthDay), DateHelper.getSearchYear(deathDay));
        } else if (birthDay != null && birthDay.length() > 0) {
            birthDetails = ResourceUtils.getString(R.string.search_born_year_text, DateHelper.changeDateFormat("yyyy-MM-dd",
                    ResourceUtils.getString(R.string.date_format), birthDay));
        }
        String placeOfBirth = mPdpObject.mPersonDetails.placeOfBirth;
        if (placeOfBirth != null && placeOfBirth.length() > 0) {
            // The place is joined with a middle dot, so born text B and place P give "B · P", and
            // a place alone is shown as is. With none of the three, the line stays hidden.
            birthDetails = (birthDetails == null) ? placeOfBirth : birthDetails + " \u00b7 " + placeOfBirth;
        }
        if (birthDetails != null) {
            mBirthDetails.setText(birthDetails);
            mBirthDetails.setVisibility(View.VISIBLE);
        }

        String bio = mPdpObject.mPersonDetails.bioGrabby;
        // Tapping this text opens PDPBioActivity with the same bioGrabby text.
        if (bio != null && bio.length() > 0) {
            mBioText.setText(bio);
            mBioText.setVisibility(View.VISIBLE);
        }
        // Rebuilds the menu so the share intent uses the name just loaded.
        invalidateOptionsMenu();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.person_bio:
                mStartActivity = new Intent(this, PDPBioActivity.class);
                mStartActivity.putExtra("bundleTitle", mPersonName);
                mStartActivity.putExtra("bundle_content", mPdpObject.mPersonDetails.bioGrabby);
                mStartActivity.putExtra("set_background_bitmap", true);
                startActivityForResult(mStartActivity, 18);
                MixPanel.getsInstance().trackBioEvents("Bio Details", mPersonName, mPersonId, null);
                break;
            case R.id.person_fan_button:
                if (AuthenticationTask.isSignIn(this)) {
                    if (mIsFan) {
                        // Stays disabled until 53 or its failure, so a double tap cannot send two
                        // removals.
                        mFanButton.setEnabled(false);
                        mPDPDetailPageTask.deleteFan(mPersonId, "person");
                        MixPanel.getsInstance().trackImAFanChange("Remove From I'm a Fan", mPersonName, mPersonId);
                    } else {
                        addFan();
                    }
                } else {
                    // When signed out, the tap starts sign-in. On OK, onActivityResult checks the
                    // state under 54, which adds the person if not yet a fan.
                    mStartActivity = new Intent(this, SignInActivity.class);
                    mStartActivity.putExtra("set_background_bitmap", true);
                    mStartActivity.putExtra("Trigger", "Add To I'm a Fan");
                    startActivityForResult(mStartActivity, SIGN_IN_FAN);
                }
                break;
        }
    }

    private void addFan() {
        // Stays disabled until 52 or its failure re-enables it.
        mFanButton.setEnabled(false);
        mPDPDetailPageTask.addInFan(mPersonId, "person");
        MixPanel.getsInstance().trackImAFanChange("Add To I'm a Fan", mPersonName, mPersonId);
    }

    /**
     * The caller refreshes on RESULT_OK, and the list screens reload the "I'm a Fan" list on the
     * broadcast.
     */
    private void notifyFanListChanged() {
        setResult(RESULT_OK);
        Intent intent = new Intent();
        intent.setAction("tv.fan.mobile.custom.intent.action.MY_LIST_CONTENTS_MODIFIED");
        intent.putExtra("data_slug", MyListPageTask.getImFanListId());
        sendBroadcast(intent);
    }

    private void startCDPActivity(TileDetails tileDetails, String trigger) {
        mStartActivity = new Intent(this, CDPActivity.class);
        // The tile goes as JSON, and the parent info is forwarded so Up from the detail page leads
        // where it would from here.
        mStartActivity.putExtra("bundleTileData", mGson.toJson(tileDetails, TileDetails.class));
        if (mParentInfo != null) {
            mStartActivity.putExtra("activity_to_start", mParentInfo.getActivityName());
            mStartActivity.putExtra("fragment_to_start", mParentInfo.getFragment());
            mStartActivity.putExtra("sound_track_data", mParentInfo.getExtraData());
        }
        startActivityForResult(mStartActivity, 18);
        MixPanel.getsInstance().trackBioDetails("Item Select", tileDetails, trigger);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign-in itself changes what the caller shows, so RESULT_OK is set before the fan
        // check.
        if (requestCode == SIGN_IN_FAN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            checkFanStatus(54);
        } else if ((requestCode == 4 || requestCode == 18) && resultCode == RESULT_OK) {
            // A sign-in from the menu (4), or changes made on the next screens (18), are passed
            // back to the caller.
            setResult(RESULT_OK);
            if (AuthenticationTask.isSignIn(this)) {
                checkFanStatus(51);
            } else {
                // A sign-out made on a later screen leaves the button in the not-a-fan state.
                setFanButton(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.share_menu, menu);

        // Only one of sign in and sign out is added, chosen by the state when the menu is built;
        // invalidateOptionsMenu rebuilds it.
        if (AuthenticationTask.isSignIn(this)) {
            menu.add(0, R.id.option_sign_out, 0, R.string.menu_sign_out);
        } else {
            menu.add(0, R.id.option_sign_in, 0, R.string.menu_sign_in);
        }

        MenuItem item = menu.findItem(R.id.share_id);
        // The share provider is attached only when the item accepts a support action provider.
        if (item instanceof SupportMenuItem) {
            ShareActionProvider shareActionProvider = new ShareActionProvider(this);
            shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                    MixPanel.getsInstance().trackShare("PDP", String.valueOf(mPersonId), mPersonName, null);
                    return false;
                }
            });
            // The intent uses the name known when the menu is built, which is why
            // showPersonDetails rebuilds the menu.
            shareActionProvider.setShareIntent(ShareUtils.getShareIntent("person", mPersonId, mPersonName));
            ((SupportMenuItem) item).setSupportActionProvider(shareActionProvider);
        }
        return true;
    }

    @Override
    public void onUpClicked() {
        // A deep-linked page has no screen below it, so Up opens the given parent on Home.
        if (mIsDeepLink) {
            Intent upIntent = new Intent(this, HomeActivity.class);
            if (mParentInfo != null) {
                upIntent.putExtra("fragment_to_start", mParentInfo.getFragment());
                upIntent.putExtra("sound_track_data", mParentInfo.getExtraData());
            }
            // CLEAR_TOP with SINGLE_TOP reuses a running Home screen and drops everything above
            // it, instead of starting another Home.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
        }
        // Finishes in both cases; outside a deep link this returns to the previous screen.
        finish();
    }

    @Override
    public void onPortraitMode() {
        super.onPortraitMode();
        setBackgroundImage(Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void onLandscapeMode() {
        super.onLandscapeMode();
        setBackgroundImage(Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * The background is the person's profile image in the PDP crop for the orientation.
     */
    private void setBackgroundImage(int orientation) {
        // With no image name yet there is nothing to draw; case 50 calls this again once a profile
        // image is known.
        if (mPersonImagePath == null || mPersonImagePath.isEmpty()) {
            return;
        }
        String url;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            url = Urls.BACKDROP_PDP_IMAGE_SIZE_LANDSCAPE;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            url = Urls.BACKDROP_PDP_IMAGE_SIZE_PORTRAIT;
        } else {
            url = Urls.BACKDROP_PDP_IMAGE_SIZE;
        }
        // The crop prefix plus the image name forms the address. The view's current size caps the
        // decode; before layout both are 0, which Volley takes as no limit.
        ImageRequest imageRequest = new ImageRequest(url + mPersonImagePath, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // A bitmap arriving after the page left the screen is dropped.
                if (response != null && mIsActivityVisible) {
                    mBackgroundImage.setImageBitmap(response);
                }
            }
        }, mBackgroundImage.getWidth(), mBackgroundImage.getHeight(), Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            // A failed load leaves the current background as it is.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleyHelper.getInstance().getRequestQueue().add(imageRequest);
    }
}
