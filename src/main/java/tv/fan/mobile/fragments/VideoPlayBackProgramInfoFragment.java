/*
 * Shows details for the content being played: overview, rating, genres, review scores, a date
 * line, a thumbnail and, for on-air items, a channel line, progress bar and next-program details.
 * onCreate turns JSON strings in the fragment arguments into model objects with Gson, and
 * onCreateView binds the views and calls setupUI. setupUI runs one branch chosen by media type and
 * then a shared branch. The shared branch can start progress updates, which a one-minute timer
 * repeats until onDestroyView cancels it. Tapping the series or episode labels starts another
 * activity with values copied from the arguments, then finishes the host activity.
 */
package tv.fan.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.EpisodeListActivity;
import tv.fan.mobile.constants.ImageType;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browsecontent.Genre;
import tv.fan.mobile.models.browsecontent.Images;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.cdp.ReviewObject;
import tv.fan.mobile.models.episode.MoreSeason;
import tv.fan.mobile.models.episode.Season;
import tv.fan.mobile.models.ontv.OnTvListItem;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * Is its own click listener, so the series and episode labels share one onClick that dispatches by
 * view id.
 */
public class VideoPlayBackProgramInfoFragment extends Fragment implements View.OnClickListener{

    private TypefacedTextView airingTimeText;
    private LinearLayout mProgressBar;
    private TypefacedTextView nextProgramTitle;
    private TypefacedTextView nextProgramAiring;
    private TypefacedTextView mContentOverview;
    private TypefacedTextView mContentGenres;
    private TypefacedTextView mContentTime;
    private TypefacedTextView mContentRatings;
    private TypefacedTextView mMerticText;
    private TypefacedTextView mTomatoText;
    private TypefacedTextView mSeriesDetails;
    private TypefacedTextView mEpisodeDetails;
    private LinearLayout mRottenLayout;
    private LinearLayout mMerticLayout;
    private LinearLayout mNoScoreText;
    private LinearLayout mNextProgramLayout;
    private LinearLayout mSeriesDetailLayout;
    private NetworkImageView mProgramThumnail;
    private NetworkImageView mChannelLogo;
    private Images mPosterImages;
    private OnTvListItem mOnTVListItem;
    private TileDetails mTileDetails;
    private TileDetails mSeriesTileDetails;
    private MoreSeason mMoreSeason;
    private Gson mGson = new Gson();
    private String mContentType;
    /**
     * Chooses the branch in setupUI: 1 and 4 take the movie layout, 2 the episode layout and 3 the
     * generic layout. Any other value runs only the shared part and the rating and review part.
     */
    private int mMediaType=-1;
    /**
     * 3 shows the channel line, progress and next program; 2 shows progress only; other values
     * show none of these.
     */
    private int playerType;
    private String mOverView;
    private ImageView mTomatoImage;
    /**
     * Shown only when playerType is 3 and a next-airing string is also available.
     */
    private String nextProgram;
    private ReviewObject mReviewObject;
    /**
     * Prefix joined directly to image ids from the posters, stills and program logo to form full
     * image URLs.
     */
    private String mProgramThumbnailBasePath =Urls.POSTER_MID_IMAGE_SIZE;
    private ImageLoader mImageLoader= VolleyHelper.getInstance().getImageLoader();
    private View scoreSeparator;
    private View mCompletedProgress;
    private View mReminedProgress;
    private Bundle mBundle;
    /**
     * Set only for episodes. Otherwise it stays -1, and that value still becomes the key prefix
     * and content_position in startEpisodeListActivity.
     */
    private int deepLinkContentId = -1;

    /**
     * Fires once, a minute after start; each finish calls updateMediaProgress, which starts the
     * timer again, so the bar refreshes about every 60 seconds for as long as a list item is
     * present and the view exists.
     */
    private CountDownTimer mTimer = new CountDownTimer(60000,60000) {
        @Override
        public void onTick(long millisUntilFinished) {
            //intentionally kept blank
        }

        @Override
        public void onFinish() {
            // The timer is started only from updateMediaProgress, which reads this item, so the
            // check only keeps a later tick from using a missing item.
            if (mOnTVListItem!=null ) updateMediaProgress();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because the click handlers later copy extra values from the same
        // arguments.
        mBundle = getArguments();
        if (null != mBundle) {
            // setupUI reads mTileDetails and the other parsed fields with no null checks, so it
            // relies on this call having filled them first.
            initializeData(mBundle);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_video_playback_program_info, container, false);
        mTomatoText = (TypefacedTextView) view.findViewById(R.id.review_tomatto_text);
        mMerticText = (TypefacedTextView) view.findViewById(R.id.review_ratting_text);
        mContentRatings = (TypefacedTextView) view.findViewById(R.id.content_rating_details);
        mContentTime = (TypefacedTextView) view.findViewById(R.id.content_details_time);
        mContentGenres = (TypefacedTextView) view.findViewById(R.id.content_genres_title);
        mContentOverview = (TypefacedTextView) view.findViewById(R.id.content_overview_details);
        airingTimeText = (TypefacedTextView) view.findViewById(R.id.airing_time);
        mSeriesDetails = (TypefacedTextView) view.findViewById(R.id.series_details);
        mEpisodeDetails = (TypefacedTextView) view.findViewById(R.id.episode_details);
        nextProgramTitle = (TypefacedTextView) view.findViewById(R.id.next_program_name);
        nextProgramAiring = (TypefacedTextView) view.findViewById(R.id.next_program_time);
        mNoScoreText = (LinearLayout) view.findViewById(R.id.no_score_text);
        mRottenLayout = (LinearLayout) view.findViewById(R.id.tomatto_text_layout);
        mMerticLayout = (LinearLayout) view.findViewById(R.id.metric_text_layout);
        mProgressBar = (LinearLayout) view.findViewById(R.id.progress_bar_layout);
        mSeriesDetailLayout = (LinearLayout) view.findViewById(R.id.series_details_layout);
        mNextProgramLayout = (LinearLayout) view.findViewById(R.id.next_program_layout);
        mTomatoImage = (ImageView) view.findViewById(R.id.review_tomatto);
        mProgramThumnail = (NetworkImageView) view.findViewById(R.id.program_thumbnail);
        mChannelLogo = (NetworkImageView) view.findViewById(R.id.channel_logo);
        scoreSeparator = view.findViewById(R.id.score_separator);
        mCompletedProgress = view.findViewById(R.id.completed_progress);
        mReminedProgress = view.findViewById(R.id.remained_progress);
        // Must follow every findViewById above, since the setup methods write straight into these
        // view fields.
        setupUI();

        /*Series and episode detail click events*/
        mSeriesDetails.setOnClickListener(this);
        mEpisodeDetails.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops a pending tick from running updateMediaProgress against views that are being torn
        // down.
        mTimer.cancel();
        super.onDestroyView();
    }



    /**
     * Each payload arrives as a JSON string; Gson returns null for a missing string, so an absent
     * review_data or on_tv_list_data gives a null field here.
     */
    private void initializeData(@NonNull Bundle bundle){

        // Bundle.getInt returns 0 for a missing key, so a missing MediaType selects none of the
        // typed branches in setupUI.
        mMediaType=bundle.getInt("MediaType");
        playerType=bundle.getInt("PlayerType");
        nextProgram=bundle.getString("NextProgram");

        String tileBundle=bundle.getString("tile_details");
        String mediaBundle=bundle.getString("on_tv_list_data");
        String reviewBundle=bundle.getString("review_data");
        mTileDetails=mGson.fromJson(tileBundle, TileDetails.class);
        mOnTVListItem=mGson.fromJson(mediaBundle, OnTvListItem.class);
        mReviewObject = mGson.fromJson(reviewBundle,ReviewObject.class);
        // tile_details has to be present, because its type is read at once and later tested with
        // contains("tv").
        mContentType=mTileDetails.type;

        // media type 2: episode
        if (mMediaType==2) {
            String seriesbundle = bundle.getString("bundleTiles");
            mSeriesTileDetails = mGson.fromJson(seriesbundle, TileDetails.class);
            // mBundle and bundle are the same object here, because onCreate passes the stored
            // arguments in.
            deepLinkContentId = mBundle.getInt("DeepLinkId");
        }
    }

    /**
     * Episodes take their rating and genres from the series tile but their overview from the
     * episode synopsis. Type 3 skips the rating and review block, because setupUIforTypeGeneric
     * sets those views itself.
     */
    private void setupUI(){

        String rating = "";
        ArrayList<Genre> genres = null;
        mPosterImages=mTileDetails.tileData.contentImages;
        switch (mMediaType){

            case 1:
            case 4:
                rating=mTileDetails.tileData.contentRating;
                genres=mTileDetails.tileData.genreArrayList;
                mOverView=mTileDetails.tileData.overView;
                setupUIForTypeMovie();
                break;

            case 2:
                rating=mSeriesTileDetails.tileData.contentRating;
                genres=mSeriesTileDetails.tileData.genreArrayList;
                mOverView=mTileDetails.tileData.synopsis;
                setupUIForTypeEpisode();
                break;

            case 3:
                mOverView=mTileDetails.tileData.program.description;
                setupUIforTypeGeneric();
                break;

        }

        setupUIForAllType();

        // Everything below needs mReviewObject to be non-null for any media type other than 3.
        if (mMediaType != 3) {

            if (rating !=null && rating.length() > 0) {
                mContentRatings.setText(rating);
            } else {
                mContentRatings.setVisibility(View.GONE);
            }

            // Runs before the review block, which can make the tomato image visible again when
            // rotten scores are enabled; the text stays hidden either way.
            if (mContentType.contains("tv")) {
                mTomatoText.setVisibility(View.GONE);
                mTomatoImage.setVisibility(View.GONE);
            }

            if (mReviewObject.isRottenEnabled) {
                mTomatoText.setText(mReviewObject.rottenText);
                mTomatoImage.setVisibility(View.VISIBLE);
                mTomatoImage.setBackgroundResource(mReviewObject.rottenImage);
            } else {
                mTomatoText.setVisibility(View.GONE);
                mRottenLayout.setVisibility(View.GONE);
                // The separator is hidden if either score is missing, so it appears only when both
                // are shown.
                scoreSeparator.setVisibility(View.GONE);
            }

            if (mReviewObject.isMetaEnabled) {
                mMerticText.setVisibility(View.VISIBLE);
                mMerticText.setText(mReviewObject.metaText);
                mMerticText.setBackgroundColor(mReviewObject.metaImageColor);
            } else {
                mMerticText.setVisibility(View.GONE);
                scoreSeparator.setVisibility(View.GONE);
                mMerticLayout.setVisibility(View.GONE);
            }

            // With neither score, the placeholder is shown; it is made non-clickable so taps do
            // nothing.
            if (!mReviewObject.isRottenEnabled && !mReviewObject.isMetaEnabled) {
                mNoScoreText.setVisibility(View.VISIBLE);
                mNoScoreText.setClickable(false);
            }

            if (genres != null && !genres.isEmpty()) {
                // Hidden first, then shown only if the joined genre string is not empty, so a list
                // of blank genres leaves the label hidden.
                mContentGenres.setVisibility(View.GONE);
                if (TextUtils.getGenre(genres).length() > 0) {
                    mContentGenres.setVisibility(View.VISIBLE);
                    mContentGenres.setText(TextUtils.getGenre(genres));
                }
            }
        }
    }



    /**
     * Shows the release date changed from yyyy-MM-dd into the date_format resource pattern, or a
     * not-available message when the date is null or empty. The thumbnail falls back to the movie
     * placeholder when no backdrop exists or loading fails.
     */
    private void setupUIForTypeMovie(){

        String releaseDate = mTileDetails.tileData.releaseDate;
        mContentTime.setVisibility(View.GONE);

        if (releaseDate!=null && releaseDate.length()>0) {
            // The reformatted date is passed as the argument of the only_release_year format
            // string.
            String content= DateHelper.changeDateFormat("yyyy-MM-dd", ResourceUtils.getString(R.string.date_format),releaseDate);
            mContentTime.setText(ResourceUtils.getString(R.string.only_release_year,content));
            mContentTime.setVisibility(View.VISIBLE);
        }else {
            mContentTime.setVisibility(View.VISIBLE);
            mContentTime.setText(ResourceUtils.getString(R.string.release_year_not_available_without_duration));
        }

        mProgramThumnail.setDefaultImageResId(R.drawable.browse_movie_thumbnail);
        mProgramThumnail.setErrorImageResId(R.drawable.browse_movie_thumbnail);
        if (mPosterImages!=null) {
            // Only the first backdrop is used, joined to the mid-size base path.
            if (mPosterImages.backDropImages != null && mPosterImages.backDropImages.size()>0)
                mProgramThumnail.setImageUrl(mProgramThumbnailBasePath + mPosterImages.backDropImages.get(0), mImageLoader);
        }

    }


    /**
     * Builds the air-date line from four cases checked in order: a future date gives airing_on
     * with the reformatted date, today and yesterday get fixed strings, and any older date gives
     * episode_first_air with the date. A null date gives no_air_date.
     */
    private void setupUIForTypeEpisode(){

        String mEpisodeAirDateMsg=null;
        String originalAirDate= mTileDetails.tileData.originalAirDate;

        if (originalAirDate !=null){
            // The future test is made first, so a date later today is treated by isFuture and
            // never reaches the isToday check.
            if(DateHelper.isFuture("yyyy-MM-dd",originalAirDate)){
                mEpisodeAirDateMsg=ResourceUtils.getString(R.string.airing_on,DateHelper.changeDateFormat("yyyy-MM-dd",ResourceUtils.getString(R.string.date_format), originalAirDate));
            }else if (DateHelper.isToday(originalAirDate)) {
                mEpisodeAirDateMsg=ResourceUtils.getString(R.string.episode_first_aired_today);
            }else if (DateHelper.isYesterday(originalAirDate)){
                mEpisodeAirDateMsg=ResourceUtils.getString(R.string.episode_first_aired_yester_day);
            }else {
                mEpisodeAirDateMsg=ResourceUtils.getString(R.string.episode_first_air,DateHelper.changeDateFormat("yyyy-MM-dd",ResourceUtils.getString(R.string.date_format), originalAirDate));
            }
        }else {
            mEpisodeAirDateMsg=ResourceUtils.getString(R.string.no_air_date);
        }

        if (mEpisodeAirDateMsg!=null && !mEpisodeAirDateMsg.isEmpty()) {
            mContentTime.setText(mEpisodeAirDateMsg);
        }else {
            mContentTime.setVisibility(View.GONE);
        }

        mProgramThumnail.setDefaultImageResId(R.drawable.browse_show_thumbnail);
        mProgramThumnail.setErrorImageResId(R.drawable.browse_show_thumbnail);

        String imageUrl="";
        if (mPosterImages != null) {
            // Reads tvStills without a null check, so whenever poster images exist that list has
            // to exist too.
            if (mPosterImages.tvStills.size() > 0)
                imageUrl = mProgramThumbnailBasePath + mPosterImages.tvStills.get(0);
        }

        // fall back to the series backdrop when the episode has no still
        if (imageUrl== null || imageUrl.isEmpty()){
            // Needs series tile details with content images; a series backdrop id goes through
            // Urls.resolveImageUrl, not through the base path prefix used for stills.
            ArrayList<String> backDropImages = mSeriesTileDetails.tileData.contentImages.backDropImages;
            if (backDropImages.size() > 0) imageUrl = Urls.resolveImageUrl(ImageType.POSTER, backDropImages.get(0), "mid");
        }

        if (imageUrl!=null) mProgramThumnail.setImageUrl(imageUrl, mImageLoader);

        mSeriesDetailLayout.setVisibility(View.VISIBLE);
        // The cast expects the next-program layout's parent to be a RelativeLayout; its top margin
        // is reduced to margin_tiny once the series detail row is shown.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNextProgramLayout.getLayoutParams();
        params.topMargin = (int) ResourceUtils.getDimension(R.dimen.margin_tiny);
        mNextProgramLayout.setLayoutParams(params);

    }


    /**
     * Generic programs have no rating or review scores, so those views are hidden and the no-score
     * placeholder is always shown. Genres come from the program's plain string list, not from
     * Genre objects.
     */
    private void setupUIforTypeGeneric(){

        mContentRatings.setVisibility(View.GONE);
        mRottenLayout.setVisibility(View.GONE);
        scoreSeparator.setVisibility(View.GONE);
        mMerticLayout.setVisibility(View.GONE);
        mNoScoreText.setVisibility(View.VISIBLE);
        mNoScoreText.setClickable(false);

        mContentTime.setVisibility(View.GONE);
        mContentGenres.setVisibility(View.GONE);
        ArrayList<String> genresList = mTileDetails.tileData.program.genres;
        if(genresList!=null && !genresList.isEmpty()) {
            if (TextUtils.getGenres(genresList).length() > 0) {
                mContentGenres.setVisibility(View.VISIBLE);
                mContentGenres.setText(TextUtils.getGenres(genresList));
            }
        }

        // The placeholder image follows the content type: types containing "tv" get the show
        // placeholder, all others the movie one.
        if(mContentType.contains("tv")){
            mProgramThumnail.setDefaultImageResId(R.drawable.browse_show_thumbnail);
            mProgramThumnail.setErrorImageResId(R.drawable.browse_show_thumbnail);
        }else {
            mProgramThumnail.setDefaultImageResId(R.drawable.browse_movie_thumbnail);
            mProgramThumnail.setErrorImageResId(R.drawable.browse_movie_thumbnail);
        }

        // The hash is read through the program, image and logo objects without null checks, so all
        // of them must be present.
        String imageId= mTileDetails.tileData.program.liveTvEventImages.program_logo.hash;
        if(imageId!=null){
            if (!imageId.endsWith(".jpg")){
                // A missing extension is added, so a hash of "abc" loads base path + "abc.jpg"; a
                // hash already ending in ".jpg" is used as it is.
                imageId=imageId+".jpg";
            }
            mProgramThumnail.setImageUrl(mProgramThumbnailBasePath+imageId,mImageLoader);
        }

    }

    private void setupUIForAllType(){

        if (mOverView!=null && mOverView.length() > 0) {
            mContentOverview.setText(mOverView);
        } else {
            mContentOverview.setText(ResourceUtils.getString(R.string.no_overview_available));
        }

        // All live-only views start hidden, so a missing list item or another player type leaves
        // them hidden.
        airingTimeText.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mChannelLogo.setVisibility(View.GONE);
        nextProgramAiring.setVisibility(View.GONE);
        nextProgramTitle.setVisibility(View.GONE);

        if (mOnTVListItem!=null) {
            // player type 3: live TV, 2: program
            if (3 == playerType) {
                String callSign = mOnTVListItem.onTvStation.callSign;
                String data = DateHelper.getProgramTime(mOnTVListItem.startTime, mOnTVListItem.endTime);
                // Joins the call sign and the time range from getProgramTime with a middle dot,
                // e.g. call sign "XYZ" gives "XYZ · " followed by the range.
                String content = callSign + " \u00b7 " + data;
                airingTimeText.setText(content);
                airingTimeText.setVisibility(View.VISIBLE);

                String icon = mOnTVListItem.onTvStation.icon;
                if(icon!=null) {
                    mChannelLogo.setImageUrl(icon, mImageLoader);
                    mChannelLogo.setVisibility(View.VISIBLE);
                }
            }

            if (3 == playerType || 2 == playerType) {
                // Only this path starts the refresh timer, so other player types never schedule
                // updates.
                updateMediaProgress();
            }
        }

    }



    /**
     * Splits the bar between two views by layout weight against a weight sum of 100, so a
     * completed value of 30 gives weights 30 and 70. The value is recomputed from the start and
     * end times on each call, so each timer tick moves the bar.
     */
    void updateMediaProgress() {
        mProgressBar.setVisibility(View.VISIBLE);

        int completedProgress = DateHelper.getProgramCompletedProgress(mOnTVListItem.startTime,mOnTVListItem.endTime);

        mProgressBar.setWeightSum(100f);

        // Width 0 with a weight lets the LinearLayout share its width in proportion to the
        // weights.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, completedProgress);
        mCompletedProgress.setLayoutParams(params1);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100-completedProgress);
        mReminedProgress.setLayoutParams(params2);

        if (3 == playerType) {
            // Asks for the airing details from one unit past the current program's end time, on
            // the same station.
            String data = DateHelper.getNextProgramAiringDetails(mOnTVListItem.endTime+1L, mOnTVListItem.onTvStation.callSign);
            // Both next-program views are shown together or hidden together, so a title never
            // appears without its airing text.
            if (data != null && !data.isEmpty() && nextProgram!=null) {
                nextProgramAiring.setText(data);
                nextProgramTitle.setText(nextProgram);
                nextProgramAiring.setVisibility(View.VISIBLE);
                nextProgramTitle.setVisibility(View.VISIBLE);
            }else {
                nextProgramAiring.setVisibility(View.GONE);
                nextProgramTitle.setVisibility(View.GONE);
            }
        }
        // Each call schedules the next one through onFinish, so the refresh repeats while the item
        // is present and the view lives.
        mTimer.start();
    }



    @Override
    public void onClick(View v) {
        // Other view ids do nothing.
        switch (v.getId()){
            case R.id.series_details:
                startSeriesCDPActivity();
                break;
            case R.id.episode_details:
                startEpisodeListActivity();
                break;
        }
    }


    /**
     * Acts only when series tile details exist, so it does nothing for non-episodes. It forwards
     * the series tile as JSON plus three pass-through argument strings, then finishes the host
     * activity so it leaves the back stack.
     */
    private void startSeriesCDPActivity(){
        if(mSeriesTileDetails!=null) {
            Intent mStartActivity = new Intent(getActivity(), CDPActivity.class);
            mStartActivity.putExtra("bundleTileData", mGson.toJson(mSeriesTileDetails, TileDetails.class));
            mStartActivity.putExtra("activity_to_start", mBundle.getString("activity_to_start"));
            mStartActivity.putExtra("fragment_to_start", mBundle.getString("fragment_to_start"));
            mStartActivity.putExtra("sound_track_data", mBundle.getString("sound_track_data"));
            startActivity(mStartActivity);
            // Tracked after startActivity, with the same series tile that was sent.
            MixPanel.getsInstance().trackSeriesDetailsEvenets("Series Details",mSeriesTileDetails);
            getActivity().finish();
        }
    }


    private void startEpisodeListActivity(){

        if (mTileDetails !=null && mTileDetails.tileData != null) {
            // Stores the series tile JSON and the season details string under keys prefixed by
            // deepLinkContentId; the same id is sent as content_position, so the prefix and the
            // position always match.
            SharedPrefUtils.updateString(deepLinkContentId + "tile_details", mGson.toJson(mSeriesTileDetails, TileDetails.class));
            SharedPrefUtils.updateString(deepLinkContentId + "more_season", mBundle.getString("SeasonDetails"));
            Bundle data = new Bundle();
            data.putInt("content_position", deepLinkContentId);
            data.putBoolean("isfromdeeplink", true);
            Season season=mTileDetails.tileData.season;
            // season_id is added only if the episode has a season; otherwise the extra is absent.
            if(season!=null) data.putInt("season_id", season.id);
            Intent seasonIntent = new Intent(getActivity(), EpisodeListActivity.class);
            seasonIntent.putExtra("set_background_bitmap", true);
            seasonIntent.putExtras(data);
            seasonIntent.putExtra("activity_to_start", mBundle.getString("activity_to_start"));
            seasonIntent.putExtra("fragment_to_start", mBundle.getString("fragment_to_start"));
            seasonIntent.putExtra("sound_track_data", mBundle.getString("sound_track_data"));
            startActivity(seasonIntent);
            // Reads the series title, so series tile details must be present even though the guard
            // above checks only the episode tile.
            MixPanel.getsInstance().trackEpisodeGuideEvents("Episode Guide",season,mSeriesTileDetails.tileData.title);
            getActivity().finish();
        }

    }

}
