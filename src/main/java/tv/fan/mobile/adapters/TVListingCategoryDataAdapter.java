/*
 * Feeds a RecyclerView with a mixed list of TV listing rows, all read from one
 * BrowseTVListingCategoryData list: time-slot headers, program rows, watch-listed program rows and
 * a loading row. getItemViewType chooses each row's kind from the item's numeric type, and
 * rewrites types 2 and 3 in place according to whether the program's fhId is in WatchListData.
 * onCreateViewHolder inflates the layout for that kind, and onBindViewHolder switches on the same
 * stored type to call the matching display method. refreshData swaps the whole backing object and
 * rebinds every row.
 */
package tv.fan.mobile.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.ontv.OnTvProgram;
import tv.fan.mobile.models.ontv.TVListing.BrowseTVListingCategoryData;
import tv.fan.mobile.models.ontv.TVListing.TVListingData;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.WatchListData;
import tv.fan.mobile.views.TypefacedTextView;

public class TVListingCategoryDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = TVListingCategoryDataAdapter.class.getSimpleName();

    /**
     * Read on every count, type and bind call, so it and its tvListingsData list must be non-null;
     * the adapter writes into the items' type fields.
     */
    private BrowseTVListingCategoryData mCategoryData;
    /**
     * Base for program rows; an image hash is appended to it to form the full URL.
     */
    private String mImageBasePath = Urls.POSTER_WIDTH_342_IMAGE_SIZE;
    /**
     * Base for watch-list rows, used the same way as mImageBasePath.
     */
    private String mImageBasePathMid = Urls.POSTER_MID_IMAGE_SIZE;
    /**
     * Used only to read the current screen orientation in displayData.
     */
    private Context context = null;
    private ImageLoader mImageLoader;


    public TVListingCategoryDataAdapter(BrowseTVListingCategoryData mTVListingDataWithWatchList, Context context) {
        this.mCategoryData = mTVListingDataWithWatchList;
        this.context = context;
        // The ImageLoader comes from the VolleyHelper singleton, so its request queue and cache
        // are shared with other users of that helper.
        mImageLoader = VolleyHelper.getInstance().getImageLoader();
    }

    /**
     * Replaces the data object rather than merging into it; notifyDataSetChanged makes the
     * RecyclerView rebind every visible row against the new list.
     */
    public void refreshData(BrowseTVListingCategoryData mTVListingDataWithWatchList) {
        this.mCategoryData = mTVListingDataWithWatchList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts every row kind, so time-slot and loader rows take up positions too.
        return mCategoryData.tvListingsData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Types 2 and 3 are recomputed on each call, so a program added to or removed from the
        // watch list changes layout on the next pass; for example, a type 2 item whose fhId is
        // present becomes 3. Types 1 and 4 are returned unchanged.
        if (mCategoryData.tvListingsData.get(position).type == 2 || mCategoryData.tvListingsData.get(position).type == 3) {
            // Any exception here, such as a missing event, program or fhLink, is printed, and the
            // item keeps the type it already had.
            try {
                if (WatchListData.getInstance().isDataPresent(mCategoryData.tvListingsData.get(position).onTvEvents.program.fhLink.fhId)) {
                    // The result is stored in the item because onBindViewHolder switches on this
                    // field, not on the viewType it is given; storing it keeps the bind cast in
                    // line with the holder created.
                    mCategoryData.tvListingsData.get(position).type = 3;
                } else {
                    mCategoryData.tvListingsData.get(position).type = 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mCategoryData.tvListingsData.get(position).type;
    }

    /**
     * Header row showing a slot name; made non-clickable so taps on headers are ignored.
     */
    public class ViewHolderTimeSlot extends RecyclerView.ViewHolder {

        public TypefacedTextView mTime;

        public ViewHolderTimeSlot(View itemView) {
            super(itemView);
            itemView.setClickable(false);
            mTime = (TypefacedTextView) itemView.findViewById(R.id.time_slot);
        }
    }

    public class ViewHolderData extends RecyclerView.ViewHolder {

        public NetworkImageView image;
        public TypefacedTextView title;
        public TypefacedTextView subTitle;
        public TypefacedTextView newContentQualifer;

        public ViewHolderData(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            title = (TypefacedTextView) itemView.findViewById(R.id.title);
            subTitle = (TypefacedTextView) itemView.findViewById(R.id.subtitle);
            image = (NetworkImageView) itemView.findViewById(R.id.image);
            newContentQualifer = (TypefacedTextView) itemView.findViewById(R.id.new_content_qualifier);
        }
    }

    /**
     * Same view ids as ViewHolderData, but inflated from the watch-list layout.
     */
    public class ViewHolderWatchListData extends RecyclerView.ViewHolder {

        public NetworkImageView image;
        public TypefacedTextView title;
        public TypefacedTextView subTitle;
        public TypefacedTextView newContentQualifer;

        public ViewHolderWatchListData(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            title = (TypefacedTextView) itemView.findViewById(R.id.title);
            subTitle = (TypefacedTextView) itemView.findViewById(R.id.subtitle);
            image = (NetworkImageView) itemView.findViewById(R.id.image);
            newContentQualifer = (TypefacedTextView) itemView.findViewById(R.id.new_content_qualifier);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            v.setClickable(false);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // 1: time slot, 2: data, 4: progress, otherwise watch list data
        switch (viewType) {
            case 1:
                holder = new ViewHolderTimeSlot(ResourceUtils.getLayout(R.layout.view_tv_listing_category_timeslot, parent));
                break;
            case 2:
                holder = new ViewHolderData(ResourceUtils.getLayout(R.layout.view_tv_listing_category_data, parent));
                break;
            case 4:
                holder = new ProgressViewHolder(ResourceUtils.getLayout(R.layout.view_tv_listing_loader, parent));
                break;
            // Covers type 3 and any other value not handled above.
            default:
                holder = new ViewHolderWatchListData(ResourceUtils.getLayout(R.layout.view_tv_listing_category_watchlist_data, parent));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast in each case must match the holder class chosen in onCreateViewHolder; a
        // mismatch throws ClassCastException.
        TVListingData mTVListingData = mCategoryData.tvListingsData.get(position);

        switch (mTVListingData.type) {
            case 1:
                displayTimeSlot((ViewHolderTimeSlot) holder, mTVListingData);
                break;
            case 2:
                displayData((ViewHolderData) holder, mTVListingData);
                break;
            case 4:
                displayProgressBar((ProgressViewHolder) holder);
                break;
            default:
                displayWatchListData((ViewHolderWatchListData) holder, mTVListingData);
                break;
        }
    }


    /**
     * Returns the live item, including any type rewritten by getItemViewType.
     */
    public TVListingData getItemAtPosition(int position) {
        return mCategoryData.tvListingsData.get(position);
    }

    private void displayTimeSlot(ViewHolderTimeSlot holder, TVListingData mTVListingData) {
        holder.mTime.setText(mTVListingData.slotName);
    }

    /**
     * The image choice depends on orientation: portrait uses program_logo and landscape uses
     * showcard_logo, both with the 342-width base. The URL is base plus hash, with ".jpg" added
     * unless it is already there, so "abc" becomes base+"abc.jpg" and "abc.jpg" is unchanged. If
     * any part of the image chain is null, urlPath stays null.
     */
    private void displayData(ViewHolderData holder, TVListingData mTVListingData) {
        String urlPath = null;
        OnTvProgram program = mTVListingData.onTvEvents.program;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (program.liveTvEventImages != null && program.liveTvEventImages.program_logo != null && program.liveTvEventImages.program_logo.hash != null) {
                urlPath = mImageBasePath + program.liveTvEventImages.program_logo.hash;
                if (!urlPath.endsWith(".jpg")) {
                    urlPath = urlPath + ".jpg";
                }
            }
        } else {
            if (program.liveTvEventImages != null && program.liveTvEventImages.showcard_logo != null && program.liveTvEventImages.showcard_logo.hash != null) {
                urlPath = mImageBasePath + program.liveTvEventImages.showcard_logo.hash;
                if (!urlPath.endsWith(".jpg")) {
                    urlPath = urlPath + ".jpg";
                }
            }
        }

        // The parts are joined with a middle dot: "season/episode · time · station". The season
        // part appears only for Series or episode types whose season and episode numbers are both
        // above 0, the time is always added, and the station name only when a station is present.
        // For example, a movie on a station gives "time · station".
        StringBuffer subtitle = new StringBuffer();
        // Check for sub title
        if (("Series".equalsIgnoreCase(program.programType) || "episode".equalsIgnoreCase(program.programType)) && program.onEpisodeInfo != null && program.onEpisodeInfo.seasonNumber > 0 && program.onEpisodeInfo.episodeNumber > 0) {
            subtitle.append(ResourceUtils.getString(R.string.season_episode_short, program.onEpisodeInfo.seasonNumber, program.onEpisodeInfo.episodeNumber));
            subtitle.append(" \u00b7 ");
        }

        // Add event times
        subtitle.append(DateHelper.getProgramTime(mTVListingData.onTvEvents.eventStartTime, mTVListingData.onTvEvents.eventEndTime));

        // add network name
        if (mTVListingData.onTvEvents.station != null) {
            subtitle.append(" \u00b7 ");
            subtitle.append(mTVListingData.onTvEvents.station.name);
        }

        // A null urlPath is still passed, so no request from the holder's previous row stays
        // attached.
        holder.image.setImageUrl(urlPath, mImageLoader);
        holder.title.setText(program.title);
        holder.subTitle.setText(subtitle.toString());

        // Holders are recycled, so the badge is reset first; otherwise a row that once showed
        // "new" would keep it.
        holder.newContentQualifer.setVisibility(View.GONE);

        if (mTVListingData.onTvEvents.qualifiers != null && mTVListingData.onTvEvents.qualifiers.size() > 0) {
            // Shows the badge if any qualifier equals "new" in any letter case, and stops at the
            // first match.
            for (int i = 0; i < mTVListingData.onTvEvents.qualifiers.size(); i++) {
                if (mTVListingData.onTvEvents.qualifiers.get(i).equalsIgnoreCase("new")) {
                    holder.newContentQualifer.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Builds the same title, subtitle and badge as displayData, but always uses program_logo with
     * the mid-size base, whatever the orientation.
     */
    private void displayWatchListData(ViewHolderWatchListData holder, TVListingData mTVListingData) {
        String urlPath = null;
        OnTvProgram program = mTVListingData.onTvEvents.program;

        if (program.liveTvEventImages != null && program.liveTvEventImages.program_logo != null && program.liveTvEventImages.program_logo.hash != null) {
            urlPath = mImageBasePathMid + program.liveTvEventImages.program_logo.hash;
            if (!urlPath.endsWith(".jpg")) {
                urlPath = urlPath + ".jpg";
            }
        }

        StringBuffer subtitle = new StringBuffer();
        // Check for sub title
        if (("Series".equalsIgnoreCase(program.programType) || "episode".equalsIgnoreCase(program.programType)) && program.onEpisodeInfo != null && program.onEpisodeInfo.seasonNumber > 0 && program.onEpisodeInfo.episodeNumber > 0) {
            subtitle.append(ResourceUtils.getString(R.string.season_episode_short, program.onEpisodeInfo.seasonNumber, program.onEpisodeInfo.episodeNumber));
            subtitle.append(" \u00b7 ");
        }

        // Add event times
        subtitle.append(DateHelper.getProgramTime(mTVListingData.onTvEvents.eventStartTime, mTVListingData.onTvEvents.eventEndTime));

        // add network name
        if (mTVListingData.onTvEvents.station != null) {
            subtitle.append(" \u00b7 ");
            subtitle.append(mTVListingData.onTvEvents.station.name);
        }

        holder.image.setImageUrl(urlPath, mImageLoader);
        holder.title.setText(program.title);
        holder.subTitle.setText(subtitle.toString());

        holder.newContentQualifer.setVisibility(View.GONE);

        if (mTVListingData.onTvEvents.qualifiers != null && mTVListingData.onTvEvents.qualifiers.size() > 0) {
            for (int i = 0; i < mTVListingData.onTvEvents.qualifiers.size(); i++) {
                if (mTVListingData.onTvEvents.qualifiers.get(i).equalsIgnoreCase("new")) {
                    holder.newContentQualifer.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    private void displayProgressBar(ProgressViewHolder holder) {
        // Forced visible each time, since a recycled holder's bar state is not otherwise restored.
        holder.progressBar.setVisibility(View.VISIBLE);
    }
}
