/*
 * Fills a content detail card from the tile details in mCdpObject and keeps its seen marker in
 * step with the server. onCreateView picks a TV or a movie layout by whether mContentType contains
 * "tv": TV content shows first-air date and network and asks SeenTask for a seen episode count,
 * while movies show release date and runtime and ask for the seen flag once released. Every
 * SeenTask reply comes back through onTaskSucceeded or onTaskFailed, switched on the task id.
 * mSeenStatus is the shared seen state: a status reply sets it, addSeen flips it before sending,
 * and a failed send flips it back.
 */
package tv.fan.mobile.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.models.browsecontent.Genre;
import tv.fan.mobile.models.episode.SeasonNew;
import tv.fan.mobile.models.episode.SeenStatus;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.SeenTask;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.views.SeenTextView;
import tv.fan.mobile.views.TypefacedTextView;

public class ContentDetailFragment extends CDPBaseFragments implements View.OnClickListener, ServerTaskListener {
    private TypefacedTextView mContentDirecter, mMovieTitle, mMovieOverView, mMovieCardTitle, mContentTime, mMovieGenres, mSeenCount, mContentRatings;
    private RelativeLayout mContentDetailView;
    /**
     * Local copy of the seen flag; the view is made to match it, and each toggle inverts it before
     * the request is sent.
     */
    private boolean mSeenStatus = false;
    private int mContentID;
    private String releaseDate;
    private SeenTextView mSeenStatusMovie;
    private SeenTask mSeenTask;
    private View mView;
    /**
     * Shown as the title when the tile data carries no title.
     */
    private String mTitle = "Untitled";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSeenTask = new SeenTask(this);
        if (mCdpObject.tileDetails.tileData.title != null) {
            mTitle = mCdpObject.tileDetails.tileData.title;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.card_content_detail, container, false);
        mContentDetailView = (RelativeLayout) mView.findViewById(R.id.movie_details_layout);
        mMovieGenres = (TypefacedTextView) mView.findViewById(R.id.movie_genres_title);
        mContentDirecter = (TypefacedTextView) mView.findViewById(R.id.content_directer);
        mMovieCardTitle = (TypefacedTextView) mView.findViewById(R.id.title_of_movie_details);
        mContentTime = (TypefacedTextView) mView.findViewById(R.id.content_details_time);
        mContentRatings = (TypefacedTextView) mView.findViewById(R.id.content_rating_details);
        mMovieTitle = (TypefacedTextView) mView.findViewById(R.id.movie_title_text);
        mMovieOverView = (TypefacedTextView) mView.findViewById(R.id.movie_overview_details);
        mSeenStatusMovie = (SeenTextView) mView.findViewById(R.id.seen_status_movie);
        mSeenCount = (TypefacedTextView) mView.findViewById(R.id.seen_count);
        mView.findViewById(R.id.movie_details_card_id).setOnClickListener(this);
        // Genres start hidden and are shown further down only when the genre text is non-empty.
        mMovieGenres.setVisibility(View.GONE);
        mMovieTitle.setText(mTitle);
        // content ratting
        String mContentRatting = mCdpObject.tileDetails.tileData.contentRating;
        if (mContentRatting != null && mContentRatting.length() > 0) {
            mContentRatings.setText(mContentRatting);
        } else {
            mContentRatings.setVisibility(View.GONE);
        }
        // over view.
        String mOverView = mCdpObject.tileDetails.tileData.overView;
        if (mOverView != null && mOverView.length() > 0) {
            mMovieOverView.setText(mOverView);
        } else {
            mMovieOverView.setText(ResourceUtils.getString(R.string.no_overview_available));
        }
        releaseDate = mCdpObject.tileDetails.tileData.releaseDate;
        mContentID = mCdpObject.tileDetails.id;
        mContentDirecter.setVisibility(View.GONE);
        // Any content type containing "tv" takes the series layout; every other type is handled as
        // a movie.
        if (mContentType.contains("tv")) {
            mMovieCardTitle.setText(ResourceUtils.getString(R.string.card_series_details_title));
            mSeenCount.setVisibility(View.VISIBLE);
            mSeenStatusMovie.setVisibility(View.INVISIBLE);
            String netWorkName = mCdpObject.tileDetails.tileData.networkName;
            String firstAirDate = mCdpObject.tileDetails.tileData.firstAirDate;
            // The air date arrives as yyyy-MM-dd and is reformatted to the R.string.date_format
            // pattern; the network name is passed on as-is, even when null.
            if (firstAirDate != null) {
                //get date from response.
                String releaseYearString = DateHelper.changeDateFormat("yyyy-MM-dd",
                        ResourceUtils.getString(R.string.date_format),
                        firstAirDate);
                mContentTime.setText(ResourceUtils.getString(R.string.show_first_aired, releaseYearString, netWorkName));
            } else {
                // no date from response.
                if (netWorkName != null) {
                    mContentTime.setText(ResourceUtils.getString(R.string.no_air_date_form, netWorkName));
                } else {
                    mContentTime.setVisibility(View.GONE);
                }
            }
            // Only the TV branch asks for the seen count; the movie branch asks for the seen flag
            // through doSeenStatus instead.
            refreshSeenCount();
        } else {
            // The time line stays hidden for movies unless a non-empty runtime string turns it
            // back on below, so a release date alone sets text that is not shown.
            mContentTime.setVisibility(View.GONE);
            mSeenCount.setVisibility(View.INVISIBLE);
            mSeenStatusMovie.setVisibility(View.VISIBLE);
            mMovieCardTitle.setText(ResourceUtils.getString(R.string.card_movie_details_title));
            String runTime = TextUtils.getRunTime(mCdpObject.tileDetails.tileData.runTime);
            if (releaseDate != null && releaseDate.length() > 0) {
                String dataFormat = DateHelper.changeDateFormat("yyyy-MM-dd",
                        ResourceUtils.getString(R.string.date_format),
                        releaseDate);
                mContentTime.setText(ResourceUtils.getString(R.string.only_release_year, dataFormat));
                if (runTime.length() > 0) {
                    mContentTime.setVisibility(View.VISIBLE);
                    // With both values the release-only text set just above is replaced by the
                    // combined date and runtime string.
                    mContentTime.setText(ResourceUtils.getString(R.string.release_year_with_duration, dataFormat, runTime));
                }
            } else {
                if (runTime.length() > 0) {
                    mContentTime.setVisibility(View.VISIBLE);
                    mContentTime.setText(ResourceUtils.getString(R.string.release_year_not_available, runTime));
                }
            }
            doSeenStatus();
        }
        /**
         * GenreList.
         */
        ArrayList<Genre> genreArrayList = mCdpObject.tileDetails.tileData.genreArrayList;
        // getGenre builds the genre text from the list; an empty result leaves the view hidden.
        if (TextUtils.getGenre(genreArrayList).length() > 0) {
            mMovieGenres.setVisibility(View.VISIBLE);
            mMovieGenres.setText(TextUtils.getGenre(genreArrayList));
        }
        /**
         * Directer Wise.
         */
        String directorName = mCdpObject.tileDetails.directorName;
        if (directorName != null && !directorName.isEmpty()) {
            mContentDirecter.setVisibility(View.VISIBLE);
            mContentDirecter.setText(directorName);
        }
        mSeenStatusMovie.setOnClickListener(this);
        mContentDetailView.setOnClickListener(this);
        return mView;
    }

    /**
     * Sets only the view; mSeenStatus is left as it was, so the next toggle still inverts the
     * stored value rather than what this shows.
     */
    public void setSeenTV(boolean result) {
        mSeenStatusMovie.setSeen(result);
    }

    /**
     * Requests the seen episode count for signed-in users on TV content.
     */
    public void refreshSeenCount() {
        // Does nothing for signed-out users or non-TV content; the reply is handled under task 33
        // in onTaskSucceeded.
        if (AuthenticationTask.isSignIn(getActivity())) {
            if (mContentType.contains("tv")) {
                mSeenTask.getSeenNumber(mContentID);
            }
        }
    }

    /**
     * Getting Seen Statut.
     */
    public void doSeenStatus() {
        // The marker is hidden first so that it stays hidden when the release date is missing or
        // in the future.
        showHideSeenStatus(View.INVISIBLE);
        // content is not future.
        if (releaseDate == null || DateHelper.isFuture("yyyy-MM-dd", releaseDate)) {
            return;
        }
        showHideSeenStatus(View.VISIBLE);
        // Signed-out users see the marker without a request; the reply, if any, arrives under task
        // 32 and sets mSeenStatus.
        if (AuthenticationTask.isSignIn(getActivity())) {
            mSeenTask.getSeenStatus(mCdpObject.tileDetails.id, "film");
        }
    }

    /**
     * show Seen View;
     */
    public void showHideSeenStatus(int visibility) {
        mSeenStatusMovie.setVisibility(visibility);
    }

    public void showHideSeenCount(int visibility) {
        mSeenCount.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Both the outer card and the details layout open the content overview and log the same
        // MixPanel event; only the seen marker toggles seen.
        switch (v.getId()) {
            case R.id.seen_status_movie:
                addSeen();
                break;
            case R.id.movie_details_layout:
            case R.id.movie_details_card_id:
                ((CDPActivity) getActivity()).startContentOverviewActivity();
                MixPanel.getsInstance().trackCDPEvents("Item Details", null, mCdpObject.tileDetails);
                break;
        }
    }

    /**
     * Signed-out users are sent to sign-in with request code 24, and mSeenStatus is not flipped,
     * so no request is made.
     */
    public void addSeen() {
        if (AuthenticationTask.isSignIn(getActivity())) {
            addSeen(mContentType, mContentID);
        } else {
            ((CDPActivity) (getActivity())).startSignInActivity(24, "Mark Seen");
        }
    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        switch (taskID) {
            case 32:
                // Only the first element of the reply is read; its seen flag becomes mSeenStatus,
                // so the next toggle flips from the server's value.
                ArrayList<SeenStatus> checkSeenStatus = (ArrayList<SeenStatus>) resp;
                SeenStatus chSeenStatus = checkSeenStatus.get(0);
                mSeenStatus = chSeenStatus.seen;
                mSeenStatusMovie.setVisibility(View.VISIBLE);
                mSeenStatusMovie.setSeen(mSeenStatus);
                break;
            case 33:
                ArrayList<SeasonNew> seenCount = (ArrayList<SeasonNew>) resp;
                // The count is hidden first and shown only when both numbers are non-zero and
                // differ.
                showHideSeenCount(View.GONE);
                if (seenCount.size() > 0) {
                    SeasonNew seasonNew = seenCount.get(0);
                    if (seasonNew != null && seasonNew.data != null) {
                        if (seasonNew.data.newItem != 0 && seasonNew.data.aired != 0) {
                            int newItemCount = seasonNew.data.newItem;
                            int airedItemCount = seasonNew.data.aired;
                            // For example newItem 3 and aired 10 shows the new_season_number text
                            // with 3 and 10, while 10 and 10 or 0 and 10 leave it hidden.
                            if (newItemCount != airedItemCount) {
                                showHideSeenCount(View.VISIBLE);
                                mSeenCount.setText(ResourceUtils.getString(R.string.new_season_number, newItemCount, airedItemCount));
                            }
                        }
                    }
                }
                break;
            case 34:
                // mSeenStatus was already flipped in addSeen, so on success the view is simply
                // brought in line with it.
                mSeenStatusMovie.setSeen(mSeenStatus);
                break;
        }
    }

    /**
     * A failed seen request restores mSeenStatus to the value it had before addSeen flipped it.
     */
    @Override
    public void onTaskFailed(int taskID, Object error) {
        // Failures of other tasks leave mSeenStatus and the marker unchanged.
        if (taskID == 34) {
            mSeenStatus = !mSeenStatus;
            mSeenStatusMovie.setSeen(mSeenStatus);
        }
    }

    /**
     * Sending SeenOrNot request.
     */
    private void addSeen(String type, int id) {
        // Flipping first means the value sent is the new seen state; onTaskSucceeded shows it and
        // onTaskFailed undoes it.
        mSeenStatus = !mSeenStatus;
        // -1 is sent as the duration when the tile details or tile data are missing.
        int duration = -1;
        if (mCdpObject.tileDetails != null) {
            if (mCdpObject.tileDetails.tileData != null) {
                duration = mCdpObject.tileDetails.tileData.runTime;
            }
        }
        mSeenTask.addSeenStatus(id, type, mSeenStatus, duration);
    }
}
