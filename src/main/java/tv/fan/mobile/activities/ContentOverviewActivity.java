/*
 * Shows the detail page of one title from JSON in the intent: a poster pager with an indicator,
 * the title with its year, the overview, the rating, a release or duration line, genres, the
 * director and a seen toggle. The optional views start hidden, and setDetails reveals each one
 * only when its data is present. getSeenStatus asks SeenTask for the current seen state. addSeen
 * flips a local flag before it sends the change, and the task callbacks either show that flag or
 * undo it. Returning from sign-in runs through onActivityResult, which retries the seen change.
 */
package tv.fan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.ContentPagerAdapter;
import tv.fan.mobile.models.browsecontent.Genre;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.episode.SeenStatus;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.SeenTask;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.views.SeenTextView;
import tv.fan.mobile.views.TypefacedTextView;
import tv.fan.mobile.views.ViewPagerIndicator;

public class ContentOverviewActivity extends BaseActivity implements View.OnClickListener, ServerTaskListener  {
    private ContentPagerAdapter mViewPagerAdapter;
    private  TypefacedTextView mRelease, mTitleText, mOverViewDetails, mRatingText, mDirectorName, mGenreText;
    private TileDetails mTileData;
    private ViewPager mViewPager;
    private SeenTextView mSeenStatusMovie;
    private SeenTask mSeenTask;
    private String mReleaseDate;
    private ViewPagerIndicator mFanTvPageIndicator;
    /**
     * Local copy of the seen state, flipped ahead of each request and flipped back when task 34
     * fails.
     */
    private boolean mSeenStatus = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_overview_details);
        setNavigationIndicator(false);
        String tileDataString = getIntent().getExtras().getString("bundleTileData");
        mTileData = mGson.fromJson(tileDataString, TileDetails.class);
        setTitle(mTileData.tileData.title);
        mOverViewDetails = (TypefacedTextView) findViewById(R.id.over_view_text);
        mTitleText = (TypefacedTextView) findViewById(R.id.title_view);
        mRatingText = (TypefacedTextView) findViewById(R.id.movie_rating);
        mRelease = (TypefacedTextView) findViewById(R.id.release_year);
        mDirectorName = (TypefacedTextView) findViewById(R.id.content_directer);
        mGenreText = (TypefacedTextView) findViewById(R.id.genre_text);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mSeenStatusMovie = (SeenTextView) findViewById(R.id.seen_status_movie);
        mFanTvPageIndicator = (ViewPagerIndicator) findViewById(R.id.pager_indicator);
        // These views stay hidden until setDetails or a server reply shows there is something to
        // display.
        mRatingText.setVisibility(View.GONE);
        mGenreText.setVisibility(View.GONE);
        mDirectorName.setVisibility(View.GONE);
        mSeenStatusMovie.setVisibility(View.GONE);
        mViewPagerAdapter = new ContentPagerAdapter(mTileData.tileData.contentImages.posterImages, mTileData.type);
        mSeenStatusMovie.setOnClickListener(this);
        mViewPager.setAdapter(mViewPagerAdapter);
        mFanTvPageIndicator.setViewPager(mViewPager);
        // SeenTask reports back to this activity, so its results arrive in onTaskSucceeded and
        // onTaskFailed, keyed by task ID.
        mSeenTask = new SeenTask(this);
        // setDetails must run first, because getSeenStatus reads mReleaseDate, which setDetails
        // assigns.
        setDetails();
        getSeenStatus();
    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        super.onTaskSucceeded(taskID, resp);
        switch (taskID) {
            case 32: {
                ArrayList<SeenStatus> seenStatusList = (ArrayList<SeenStatus>) resp;
                // Only the first entry of the returned list is read.
                SeenStatus seenStatus = seenStatusList.get(0);
                mSeenStatusMovie.setVisibility(View.VISIBLE);
                mSeenStatus = seenStatus.seen;
                mSeenStatusMovie.setSeen(mSeenStatus);
                break;
            }
            // Shows the flag that addSeen already flipped, and marks the caller's result as OK.
            case 34: {
                mSeenStatusMovie.setVisibility(View.VISIBLE);
                setResult(RESULT_OK);
                mSeenStatusMovie.setSeen(mSeenStatus);
                break;
            }
            case 45: {
                setResult(RESULT_OK);
                mSeenStatusMovie.setSeen(false);
                break;
            }
        }
    }

    @Override
    public void onTaskFailed(int taskID, Object error) {
        super.onTaskFailed(taskID, error);
        // Undoes the flip that addSeen made before sending. The view was never changed, so only
        // the field needs restoring.
        if (taskID == 34) {
            mSeenStatus = !mSeenStatus;
        }
    }

    private void setDetails() {
        mReleaseDate = mTileData.tileData.releaseDate;
        String overView = mTileData.tileData.overView;
        String title = mTileData.tileData.title;
        String contentRatting = mTileData.tileData.contentRating;
        if (title != null) {
            // The title and the release year are joined with a space, and the plain title is
            // passed separately to setSpanColor together with the content type.
            mTitleText.setText(TextUtils.setSpanColor(title + " " +
                    DateHelper.getReleaseYearFromDate(mReleaseDate), mTileData.type, title));
        }
        if (overView != null && overView.length() > 0) {
            mOverViewDetails.setText(overView);
        } else {
            mOverViewDetails.setText(ResourceUtils.getString(R.string.no_overview_available));
        }

        if (contentRatting != null && contentRatting.length() > 0) {
            mRatingText.setVisibility(View.VISIBLE);
            mRatingText.setText(contentRatting);
        }

        // A non-tv title with a non-empty date shows the formatted date, switching to the
        // date-plus-duration string when getDuration is non-empty. Otherwise a non-empty duration
        // alone is shown as-is for tv types, or with the not-available wording for other types.
        if (mReleaseDate != null && !mTileData.type.contains("tv") && mReleaseDate.length() > 0) {
            mRelease.setVisibility(View.VISIBLE);
            String dataFormat = DateHelper.changeDateFormat("yyyy-MM-dd",
                    ResourceUtils.getString(R.string.date_format), mReleaseDate);
            mRelease.setText(ResourceUtils.getString(R.string.only_release_year,
                    dataFormat));

            if (getDuration().length() > 0) {
                mRelease.setText(ResourceUtils.getString(R.string.release_year_with_duration,
                        dataFormat, getDuration()));
            }
        }
         else if (getDuration().length() > 0) {
            mRelease.setVisibility(View.VISIBLE);
             if (mTileData.type.contains("tv")) {
                 mRelease.setText(getDuration());
             } else {
                 mRelease.setText(ResourceUtils.getString(R.string.release_year_not_available, getDuration()));
             }
        }

        ArrayList<Genre> genreArrayList = mTileData.tileData.genreArrayList;
        String genres = TextUtils.getGenre(genreArrayList);
        if (genres.length() > 0) {
            mGenreText.setVisibility(View.VISIBLE);
            mGenreText.setText(genres);
        }

        // Unlike the other fields, the director name is not null-checked before its length is
        // read.
        if (mTileData.directorName.length() > 0) {
            mDirectorName.setVisibility(View.VISIBLE);
            mDirectorName.setText(mTileData.directorName);
        }
    }

    /**
     * For "film" types the result is the formatted runtime. Other types with a first air date get
     * the first-aired text with the formatted date and the network. Without a date the result is
     * the network text, or "" when the network is null. It is recomputed on each call, up to three
     * times per setDetails.
     */
    private String getDuration() {
        String runTime;
            if (mTileData.type.contains("film")) {
                runTime = TextUtils.getRunTime(mTileData.tileData.runTime);
            } else if (mTileData.tileData.firstAirDate != null) {
                String releaseYearString = DateHelper.changeDateFormat("yyyy-MM-dd",
                        ResourceUtils.getString(R.string.date_format), mTileData.tileData.firstAirDate);
                runTime = ResourceUtils.getString(R.string.show_first_aired, releaseYearString,
                        mTileData.tileData.networkName);
            } else {
                runTime = (mTileData.tileData.networkName != null) ? ResourceUtils.getString
                        (R.string.no_air_date_form, mTileData.tileData.networkName) : "";
            }
        return runTime;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.seen_status_movie) {
            // A signed-in user sends the change directly. Anyone else is sent to sign-in with
            // request code 16, and that result is handled in onActivityResult.
            if (AuthenticationTask.isSignIn(this)) {
                addSeen("film", mTileData.id);
            } else {
                mStartActivity = new Intent(this, SignInActivity.class);
                mStartActivity.putExtra("set_background_bitmap", true);
                mStartActivity.putExtra("Trigger", "Mark Seen");
                startActivityForResult(mStartActivity, 16);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 16 matches the sign-in started in onClick, and an OK result retries the seen
        // change. An OK result for code 4 reloads the seen state instead.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            addSeen("film", mTileData.id);
        } else if (requestCode == 4

                && resultCode == RESULT_OK) {
            getSeenStatus();
        }
        // RESULT_OK is set whatever the request or result code was.
        setResult(RESULT_OK);
    }

    private void addSeen(String type, int id) {
        // The flip happens before the request is sent and is undone in onTaskFailed if the task fails.
        mSeenStatus = !mSeenStatus;
        // -1 is sent as the duration when the tile data is missing.
        int duration = -1;
        if (mTileData != null && mTileData.tileData != null) {
            duration = mTileData.tileData.runTime;
        }
        mSeenTask.addSeenStatus(id, type, mSeenStatus, duration);
    }

    private void getSeenStatus() {
        mSeenStatusMovie.setVisibility(View.GONE);
        // The seen control is shown only for a release date that exists and is not in the future.
        // The server is queried only when the user is signed in; otherwise the view stays visible
        // without a query.
        if (mReleaseDate != null && !DateHelper.isFuture("yyyy-MM-dd", mReleaseDate)) {
            mSeenStatusMovie.setVisibility(View.VISIBLE);
            if (AuthenticationTask.isSignIn(ContentOverviewActivity.this)) {
                mSeenTask.getSeenStatus(mTileData.id, "film");
            }
        }
    }
}
