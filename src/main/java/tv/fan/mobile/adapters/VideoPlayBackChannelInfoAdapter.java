/*
 * Feeds a RecyclerView of on-TV events and draws each row in one of two layouts: a compact row, or
 * a detailed row for the single position stored as selected. getItemViewType compares each
 * position with the static selected index, and onCreateViewHolder turns type 1 or 2 into the
 * matching holder. onBindViewHolder casts the holder by that same comparison, so after
 * updateSelectedPosition the list has to be refreshed before types and holders agree again. Both
 * layouts fill the poster, channel logo, current-airing marker and a weighted progress bar. The
 * detailed row adds title, rating, review scores, synopsis and airing text from the objects given
 * to the setters.
 */
package tv.fan.mobile.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.interfaces.RecyclerViewItemClickListener;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.cdp.ReviewObject;
import tv.fan.mobile.models.ontv.OnTvEvents;
import tv.fan.mobile.models.ontv.OnTvProgram;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.TypefacedTextView;

public class VideoPlayBackChannelInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<OnTvEvents> mFilteredOnTVEventsList;
    /**
     * Compared with each event's station.sequence to mark the row of the channel that is playing;
     * it is set only by the constructor.
     */
    private int mCurrentChannel = -1;
    /**
     * Prefix for the program_logo hash when building a poster URL.
     */
    private String mProgramPosterBasePath = Urls.POSTER_MID_IMAGE_SIZE;
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();
    /**
     * Static, so every instance of this adapter shares one selected position and it outlives any
     * single adapter. The default -1 matches no position, because positions start at 0, so every
     * row starts compact.
     */
    private static int sCurrentSelectedPositionItem = -1;
    /**
     * Static because the nested holder classes are static and reach the listener only through this
     * field; each adapter that is constructed replaces it for all holders.
     */
    private static RecyclerViewItemClickListener sListener;
    /**
     * Stays null until setReviewObject is called; while it is null the detailed row skips the
     * review-score section.
     */
    private ReviewObject mReviewObject;
    /**
     * Stays null until setTileDetails is called; while it is null the detailed row shows no
     * content rating.
     */
    private TileDetails mTileDetails;
    /**
     * Sum of the two progress-bar weights: the completed part gets the progress value and the
     * remaining part gets this value minus the progress.
     */
    private static final int PROGRAM_DATE_PROPORTION = 100;

    public VideoPlayBackChannelInfoAdapter(Context context, ArrayList<OnTvEvents> ontvEventsList,
            int current_channel, RecyclerViewItemClickListener listener) {
        mContext = context;
        mFilteredOnTVEventsList = ontvEventsList;
        mCurrentChannel = current_channel;
        // This assignment also changes the listener used by holders created by any earlier
        // adapter.
        sListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate a new view hierarchy from the specified xml resource.
        RecyclerView.ViewHolder viewHolder = null;
        // The only types are the 1 and 2 returned by getItemViewType; any other value would return
        // a null holder.
        switch (viewType) {
            case 1:
                viewHolder = new ViewHolderChannelData(
                        ResourceUtils.getLayout(R.layout.channel_info_item_less, parent));
                break;
            case 2:
                viewHolder = new ViewHolderDetailedData(
                        ResourceUtils.getLayout(R.layout.channel_info_item, parent));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Indexes whatever list updateEventList last stored, so that list has to match the item
        // count the RecyclerView was last told about.
        OnTvEvents onTvEvent = mFilteredOnTVEventsList.get(position);
        OnTvProgram onTvProgram = onTvEvent.program;

        // Same test as getItemViewType, which is what makes each cast below match the holder built
        // for this position.
        if (position != sCurrentSelectedPositionItem) {
            // Applying channel data to the views
            ViewHolderChannelData viewHolder = (ViewHolderChannelData) holder;

            RelativeLayout.LayoutParams param =
                    (RelativeLayout.LayoutParams) viewHolder.mPosterAndLogoLayout.getLayoutParams();
            // The current-airing marker shows only on the event whose station sequence equals the
            // channel passed to the constructor.
            if (onTvEvent != null && onTvEvent.station != null
                    && mCurrentChannel == onTvEvent.station.sequence) {
                viewHolder.mCurrent_airing.setVisibility(View.VISIBLE);
                //Removing current air program and channel logo margin
                param.topMargin = 0;
                viewHolder.mPosterAndLogoLayout.setLayoutParams(param);
            } else {
                viewHolder.mCurrent_airing.setVisibility(View.GONE);
                //channel logo margin specified explicitly
                param.topMargin = (int) ResourceUtils.getDimension(R.dimen.poster_top_margin);
                viewHolder.mPosterAndLogoLayout.setLayoutParams(param);
            }

            // A program whose fhType contains "tv" gets the show thumbnail; any other program, or
            // no program, gets the movie thumbnail. The image is used as the default while loading
            // and as the error image.
            if (onTvProgram != null && onTvProgram.fhLink.fhType != null
                    && onTvProgram.fhLink.fhType.contains("tv")) {
                viewHolder.mProgramPoster.setDefaultImageResId(R.drawable.browse_show_thumbnail);
                viewHolder.mProgramPoster.setErrorImageResId(R.drawable.browse_show_thumbnail);
            } else {
                viewHolder.mProgramPoster.setDefaultImageResId(R.drawable.browse_movie_thumbnail);
                viewHolder.mProgramPoster.setErrorImageResId(R.drawable.browse_movie_thumbnail);
            }
            // Add image url
            // if there is no image url the default image stays on the
            // imageview.
            if (onTvProgram != null && onTvProgram.liveTvEventImages != null
                    && onTvProgram.liveTvEventImages.program_logo != null && onTvProgram.liveTvEventImages.program_logo.hash != null) {
                // For example, a hash "abc" becomes the base path followed by "abc.jpg"; a hash
                // that already ends in ".jpg" is left as it is.
                String urlPath = mProgramPosterBasePath + onTvProgram.liveTvEventImages.program_logo.hash;
                if (!urlPath.endsWith(".jpg")) {
                    urlPath = urlPath + ".jpg";
                }
                viewHolder.mProgramPoster.setImageUrl(urlPath, mImageLoader);
            }

            viewHolder.mProgressBar.setVisibility(View.VISIBLE);
            //Percentage of the program completed
            int progress = DateHelper.getProgramCompletedProgress(onTvEvent.eventStartTime,
                    onTvEvent.eventEndTime);
            // Both child widths are 0, so their weights decide the split: a progress of 25 gives
            // the completed view 25 and the remaining view 75 out of 100, filling a quarter of the
            // bar.
            viewHolder.mProgressBar.setWeightSum(PROGRAM_DATE_PROPORTION);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, progress);
            viewHolder.mCompletedProgress.setLayoutParams(params);

            //Percentage of the program remained
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, PROGRAM_DATE_PROPORTION - progress);
            viewHolder.mReminedProgress.setLayoutParams(params2);

            if (onTvEvent != null && onTvEvent.station != null) {
                String url = onTvEvent.station.icon;
                // An empty icon string skips loading, so no request is made for it.
                if (!url.isEmpty()) {
                    viewHolder.mChannelLogo.setImageUrl(url, mImageLoader);
                }
            }
        } else {
            //Applying selected item data to views
            ViewHolderDetailedData viewHolder = (ViewHolderDetailedData) holder;
            // Repeats the compact binding against ViewHolderDetailedData, because the two holder
            // classes share view ids but not a type, so one cast cannot serve both.
            RelativeLayout.LayoutParams param =
                    (RelativeLayout.LayoutParams) viewHolder.mPosterAndLogoLayout.getLayoutParams();
            if (onTvEvent != null && onTvEvent.station != null
                    && mCurrentChannel == onTvEvent.station.sequence) {
                viewHolder.mCurrent_airing.setVisibility(View.VISIBLE);
                //Removing current air program and channel logo margin
                param.topMargin = 0;
                viewHolder.mPosterAndLogoLayout.setLayoutParams(param);
            } else {
                viewHolder.mCurrent_airing.setVisibility(View.GONE);
                //channel logo margin taken from the dimension resource
                param.topMargin = (int) ResourceUtils.getDimension(R.dimen.poster_top_margin);
                viewHolder.mPosterAndLogoLayout.setLayoutParams(param);
            }

            if (onTvProgram != null && onTvProgram.fhLink.fhType != null
                    && onTvProgram.fhLink.fhType.contains("tv")) {
                viewHolder.mProgramPoster.setDefaultImageResId(R.drawable.browse_show_thumbnail);
                viewHolder.mProgramPoster.setErrorImageResId(R.drawable.browse_show_thumbnail);
            } else {
                viewHolder.mProgramPoster.setDefaultImageResId(R.drawable.browse_movie_thumbnail);
                viewHolder.mProgramPoster.setErrorImageResId(R.drawable.browse_movie_thumbnail);
            }
            // Add image url
            // if there is no image url the default image stays on the
            // imageview.
            if (onTvProgram != null && onTvProgram.liveTvEventImages != null
                    && onTvProgram.liveTvEventImages.program_logo != null
                    && onTvProgram.liveTvEventImages.program_logo.hash != null) {
                String urlPath = mProgramPosterBasePath + onTvProgram.liveTvEventImages.program_logo.hash;
                if (!urlPath.endsWith(".jpg")) {
                    urlPath = urlPath + ".jpg";
                }
                viewHolder.mProgramPoster.setImageUrl(urlPath, mImageLoader);
            }
            viewHolder.mProgressBar.setVisibility(View.VISIBLE);
            //Percentage of the program completed
            int progress = DateHelper.getProgramCompletedProgress(onTvEvent.eventStartTime,
                    onTvEvent.eventEndTime);
            viewHolder.mProgressBar.setWeightSum(PROGRAM_DATE_PROPORTION);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, progress);
            viewHolder.mCompletedProgress.setLayoutParams(params);

            //Percentage of the program remained
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, PROGRAM_DATE_PROPORTION - progress);
            viewHolder.mReminedProgress.setLayoutParams(params2);

            if (onTvEvent != null && onTvEvent.station != null){
                String url = onTvEvent.station.icon;
                if (!url.isEmpty()) {
                    viewHolder.mChannelLogo.setImageUrl(url, mImageLoader);
                }
            }

            // The detailed row needs onTvProgram from here on; without one it shows empty details.
            String title = "";
            if (onTvProgram == null) {
                // Every detail view is blanked or hidden so a recycled detailed row does not keep
                // the previous program's text or scores.
                viewHolder.title.setText(title);
                viewHolder.mContentRatings.setVisibility(View.GONE);
                viewHolder.mMerticLayout.setVisibility(View.GONE);
                viewHolder.mRottenLayout.setVisibility(View.GONE);
                viewHolder.mNoScoreText.setVisibility(View.GONE);
                viewHolder.mSynopsis.setText(title);
                viewHolder.mAiringTime.setVisibility(View.GONE);
                return;
            }
            if (onTvProgram.title != null && onTvProgram.title.length() > 0) {
                title = onTvProgram.title;
            }
            viewHolder.title.setText(title);
            // hide these view initially
            viewHolder.mContentRatings.setVisibility(View.GONE);
            viewHolder.mMerticLayout.setVisibility(View.GONE);
            viewHolder.mRottenLayout.setVisibility(View.GONE);
            viewHolder.mNoScoreText.setVisibility(View.GONE);

            // With fhId -1 only the no-score text appears, because the rating and review blocks
            // below both need fhId to be something other than -1.
            if (onTvProgram.fhLink.fhId == -1) {
                viewHolder.mNoScoreText.setVisibility(View.VISIBLE);
                viewHolder.mNoScoreText.setClickable(false);
            }

            // The content rating comes from the tile details rather than the event, and it is
            // shown only when it is not empty.
            if (onTvProgram.fhLink.fhId != -1 && mTileDetails != null) {
                String contentRatting = mTileDetails.tileData.contentRating;
                String type = mTileDetails.type;
                if (contentRatting != null && contentRatting.length() > 0) {
                    viewHolder.mContentRatings.setVisibility(View.VISIBLE);
                    viewHolder.mContentRatings.setText(contentRatting);
                }
            }

            // Rotten and meta sections are handled independently. With both enabled the separator
            // shows; with only rotten enabled the separator is hidden again by the meta
            // else-branch; with both disabled the no-score text replaces both layouts.
            if (onTvProgram.fhLink.fhId != -1 && mReviewObject != null) {
                if (mReviewObject.isRottenEnabled) {
                    viewHolder.mRottenLayout.setVisibility(View.VISIBLE);
                    viewHolder.mTomatoText.setVisibility(View.VISIBLE);
                    viewHolder.mTomatoImage.setVisibility(View.VISIBLE);
                    viewHolder.scoreSeparator.setVisibility(View.VISIBLE);
                    viewHolder.mTomatoText.setText(mReviewObject.rottenText);
                    // rottenImage is used as a drawable resource id, while metaImageColor below is
                    // used as a color for the text's background.
                    viewHolder.mTomatoImage.setBackgroundResource(mReviewObject.rottenImage);
                }
                if (mReviewObject.isMetaEnabled) {
                    viewHolder.mMerticLayout.setVisibility(View.VISIBLE);
                    viewHolder.mMerticText.setVisibility(View.VISIBLE);
                    viewHolder.mMatricImage.setVisibility(View.VISIBLE);
                    viewHolder.mMerticText.setText(mReviewObject.metaText);
                    viewHolder.mMerticText.setBackgroundColor(mReviewObject.metaImageColor);
                } else {
                    viewHolder.scoreSeparator.setVisibility(View.GONE);
                }
                // Falls back to the same no-score display as the fhId -1 case.
                if (!mReviewObject.isRottenEnabled && !mReviewObject.isMetaEnabled) {
                    viewHolder.mMerticLayout.setVisibility(View.GONE);
                    viewHolder.mRottenLayout.setVisibility(View.GONE);
                    viewHolder.mNoScoreText.setVisibility(View.VISIBLE);
                    viewHolder.mNoScoreText.setClickable(false);
                }
            }
            String description = "";
            if (onTvProgram.description != null && onTvProgram.description.length() > 0) {
                description = onTvProgram.description;
            }
            viewHolder.mSynopsis.setText(description);
            viewHolder.mAiringTime.setVisibility(View.GONE);
            // The subtitle is the season/episode text, then two spaces, then the air-date message.
            // For a Series with season 2 and episode 5 it is season_episode_short formatted with 2
            // and 5, then the date. A non-series, or a series with a missing or zero number, gets
            // the date alone with no leading spaces.
            StringBuffer subtitle = new StringBuffer();
            if ("Series".equalsIgnoreCase(onTvProgram.programType)) {
                if (onTvProgram.onEpisodeInfo != null
                        && onTvProgram.onEpisodeInfo.seasonNumber > 0
                        && onTvProgram.onEpisodeInfo.episodeNumber > 0) {
                    // valid season and episode number
                    subtitle.append(ResourceUtils.getString(R.string.season_episode_short,
                            onTvProgram.onEpisodeInfo.seasonNumber,
                            onTvProgram.onEpisodeInfo.episodeNumber));
                }
            }
            // Spaces are added only after a season/episode part, so a date-only subtitle starts
            // directly with the date.
            if(subtitle.length() > 0){
                subtitle.append("  ");
            }
            String airDate = onTvProgram.originalAirDate;
            String airDateMessage;

            // A null or empty original air date shows the no_air_time string instead of a
            // formatted date.
            if (airDate != null && !airDate.isEmpty()) {
                airDateMessage = DateHelper.getdisplayAirDate(airDate);
            } else {
                airDateMessage = ResourceUtils.getString(R.string.no_air_time);
            }

            subtitle.append(airDateMessage);
            // display episode information air date etc.
            viewHolder.mAiringTime.setVisibility(View.VISIBLE);
            viewHolder.mAiringTime.setText(subtitle);
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredOnTVEventsList.size();
    }


    // Return the view type of the item at position for the purposes
    // of view recycling.
    @Override
    public int getItemViewType(int position) {
        // Only the stored selected position gets type 2; with the default -1 every row is type 1.
        return (position == sCurrentSelectedPositionItem) ? 2 : 1;
    }

    /**
     * Channel data view holder
     **/
    public static class ViewHolderChannelData extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public View mCompletedProgress;
        public View mReminedProgress;
        public View mCurrent_airing;
        public NetworkImageView mProgramPoster;
        public NetworkImageView mChannelLogo;

        public RelativeLayout mPosterAndLogoLayout;

        public LinearLayout mProgressBar;

        public ViewHolderChannelData(View view) {
            super(view);
            this.itemView.setClickable(false);
            mCurrent_airing = view.findViewById(R.id.current_airing_program);
            mCompletedProgress = view.findViewById(R.id.completed_progress);
            mReminedProgress = view.findViewById(R.id.remained_progress);
            mProgramPoster = (NetworkImageView) view.findViewById(R.id.program_poster);
            mChannelLogo = (NetworkImageView) view.findViewById(R.id.channel_logo);

            mPosterAndLogoLayout = (RelativeLayout) view.findViewById(R.id.main_layout);

            mProgressBar = (LinearLayout) view.findViewById(R.id.progress_bar_layout);

            // setOnClickListener makes the view clickable again, undoing setClickable(false)
            // above, so row clicks reach onClick.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the clicked view with the holder's layout position; the listener receives an
            // index into the list as currently laid out.
            sListener.recyclerViewItemClicked(v, this.getLayoutPosition());
        }
    }

    /**
     * Selected data view holder
     **/
    public static class ViewHolderDetailedData extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public View mCompletedProgress;
        public View mReminedProgress;
        public View mCurrent_airing;
        public NetworkImageView mProgramPoster;
        public NetworkImageView mChannelLogo;
        public View scoreSeparator;

        public RelativeLayout mPosterAndLogoLayout;
        public RelativeLayout mReviewInformationLayout;

        public TypefacedTextView title;
        public TypefacedTextView mContentRatings;
        public TypefacedTextView mTomatoText;
        public TypefacedTextView mMerticText;
        public TypefacedTextView mSynopsis;
        public TypefacedTextView mAiringTime;
        public TypefacedTextView mWatchNow;

        public ImageView mTomatoImage;
        public ImageView mMatricImage;

        public LinearLayout mProgressBar;
        public LinearLayout mRottenLayout;
        public LinearLayout mMerticLayout;
        public LinearLayout mNoScoreText;

        public ViewHolderDetailedData(View view) {
            super(view);
            this.itemView.setClickable(false);
            mCurrent_airing = view.findViewById(R.id.current_airing_program);
            mCompletedProgress = view.findViewById(R.id.completed_progress);
            mReminedProgress = view.findViewById(R.id.remained_progress);
            scoreSeparator = view.findViewById(R.id.score_separator);
            mProgramPoster = (NetworkImageView) view.findViewById(R.id.program_poster);
            mChannelLogo = (NetworkImageView) view.findViewById(R.id.channel_logo);

            mPosterAndLogoLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
            mReviewInformationLayout = (RelativeLayout)view.findViewById(R.id.extra_info_layout);

            title = (TypefacedTextView) view.findViewById(R.id.title);
            mContentRatings = (TypefacedTextView) view.findViewById(R.id.content_rating_details);
            mTomatoText = (TypefacedTextView) view.findViewById(R.id.review_tomatto_text);
            mMerticText = (TypefacedTextView) view.findViewById(R.id.review_ratting_text);
            mSynopsis = (TypefacedTextView) view.findViewById(R.id.program_synopsis);
            mAiringTime = (TypefacedTextView) view.findViewById(R.id.airing_detail);
            mWatchNow = (TypefacedTextView) view.findViewById(R.id.watch_now);

            mTomatoImage = (ImageView) view.findViewById(R.id.review_tomatto);
            mMatricImage = (ImageView) view.findViewById(R.id.review_rattings);

            mProgressBar = (LinearLayout) view.findViewById(R.id.progress_bar_layout);
            mRottenLayout = (LinearLayout)view.findViewById(R.id.tomatto_text_layout);
            mMerticLayout = (LinearLayout)view.findViewById(R.id.metric_text_layout);
            mNoScoreText = (LinearLayout)view.findViewById(R.id.no_score_text);

            // both the row and the watch now button report clicks to the listener
            view.setOnClickListener(this);
            // The listener receives the view that was clicked, so it can tell the watch-now button
            // apart from the row when both report the same position.
            mWatchNow.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            sListener.recyclerViewItemClicked(v, this.getLayoutPosition());
        }
    }

    /**
     * Writes the shared static field, so the selection changes for every instance; rows change
     * layout only when they are rebound after a notify call.
     */
    public void updateSelectedPosition(int slectedPostion) {
        sCurrentSelectedPositionItem = slectedPostion;
    }

    /**
     * Read on the next bind of the detailed row; nothing is redrawn by this call itself.
     */
    public void setReviewObject(ReviewObject reviewObject){
        mReviewObject = reviewObject;
    }

    public void setTileDetails(TileDetails tilDetails){
        mTileDetails = tilDetails;
    }

    /**
     * Swaps only the reference; the RecyclerView sees the new items once it is notified of the
     * change.
     */
    public void updateEventList(ArrayList<OnTvEvents> newFilterItemsList){
        mFilteredOnTVEventsList = newFilterItemsList;
    }
}
