/*
 * Renders one season's episode list from a single EpisodeListObject, whose allListData entries
 * each carry an itemType that selects a header, a show-more toggle or an episode row. The header
 * shows the season title, episode and seen counts and images. Episode rows show their text, a
 * next-episode marker and a seen toggle that edits the shared seenId collection and reports the
 * change to the listener. The show-more row flips isClickShowMore and asks the listener to rebuild
 * the list. All clicks go out through ItemClickListener with event codes from EpisodeListActivity,
 * and the row count depends on the context being that activity.
 */
package tv.fan.mobile.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.EpisodeListActivity;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.episode.EpisodeListObject;
import tv.fan.mobile.models.episode.HeaderDetails;
import tv.fan.mobile.models.episode.NewListObject;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.views.SeenTextView;
import tv.fan.mobile.views.TypefacedTextView;

public class EpisodeListAdapter extends RecyclerView.Adapter {
    /**
     * Shared with the caller: the seen toggle and the show-more row change its fields in place.
     */
    private EpisodeListObject episodeListObject;
    private ItemClickListener mItemClickListener;
    private Context mContext;
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();

    /**
     * These must match the itemType values stored in each NewListObject, because getItemViewType
     * returns that field unchanged.
     */
    public static final int HEADER = 0, SHOW_MORE = 1, ITEM = 2;

    public interface ItemClickListener {

        /**
         * The first flag is true for most events, but for the show-more toggle it carries the new
         * expanded state.
         */
        void onItemClick(boolean isCircleImageClicked, int position, int event);
        void onSeenClick(boolean isSeen, int position);
    }

    /**
     * Pattern used to parse originalAirDate when deciding whether an episode has aired yet.
     */
    private String mDefaultDateFormat = "yyyy-MM-dd";


    public EpisodeListAdapter(EpisodeListObject object, ItemClickListener itemClickListener, Context context) {
        this.episodeListObject = object;
        mItemClickListener = itemClickListener;
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        return episodeListObject.allListData.get(position).itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the three type constants create a holder; any other itemType leaves this null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == HEADER) {
             holder = new HeaderViewHolder(ResourceUtils.getLayout(R.layout.header_new_episode_list, parent));
        } else if (viewType == SHOW_MORE) {
            holder = new ShowMoreViewHolder(ResourceUtils.getLayout(R.layout.view_show_more_layout, parent));
        } else if (viewType == ITEM) {
            holder = new ItemViewHolder(ResourceUtils.getLayout(R.layout.view_episode_list_item, parent));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof ItemViewHolder) {

            // An item row at position 0 is not bound at all.
            if (position>0) {
                ItemViewHolder holder1 = (ItemViewHolder) holder;


                final NewListObject listObject = episodeListObject.allListData.get(position);
                holder1.seasonTitle.setText(listObject.title);
                holder1.seasonOverview.setText(listObject.overView);
                holder1.seasonNoAndDate.setText(listObject.displayAirDate);

                if (listObject.isNextEpisode) {
                    holder1.nextEpisode.setVisibility(View.VISIBLE);
                } else {
                    holder1.nextEpisode.setVisibility(View.GONE);
                }

                // The seen toggle appears only for dates longer than four characters, such as
                // "2016-05-10", that are not in the future. A missing or short date, or an episode
                // still to air, hides it.
                if (listObject.originalAirDate != null && listObject.originalAirDate.length() >4 ) {
                    if (DateHelper.isFuture(mDefaultDateFormat, listObject.originalAirDate)) {
                        holder1.seenStatus.setVisibility(View.INVISIBLE);
                    } else {
                        holder1.seenStatus.setVisibility(View.VISIBLE);
                        // The toggle state is rebuilt from seenId on every bind, so recycled rows
                        // never keep an old seen state.
                        if (episodeListObject.seenId.contains(listObject.id)) {
                            holder1.seenStatus.setSeen(true);
                        } else {
                            holder1.seenStatus.setSeen(false);
                        }

                        // The position is kept on the view and read back at click time, and the
                        // listener is replaced on each bind.
                        holder1.seenStatus.setTag(R.id.position,position);
                        holder1.seenStatus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int checkPosition = (Integer) v.getTag(R.id.position);
                                // Guards against a stored position that is past the end after the
                                // list shrank.
                                if(checkPosition<episodeListObject.allListData.size()){
                                    NewListObject clickItem = episodeListObject.allListData.get(checkPosition);
                                    if (AuthenticationTask.isSignIn(mContext)) {
                                        if (episodeListObject.seenId.contains(clickItem.id)) {
                                            // The id is boxed so the call removes by value; a
                                            // plain int passed to a List would remove by index
                                            // instead.
                                            episodeListObject.seenId.remove(new Integer(clickItem.id));

                                            if (mItemClickListener != null) {
                                                mItemClickListener.onSeenClick(false, checkPosition);
                                            }

                                        } else {
                                            episodeListObject.seenId.add(new Integer(clickItem.id));

                                            if (mItemClickListener != null) {
                                                mItemClickListener.onSeenClick(true, checkPosition);
                                            }
                                        }

                                        // Redraws every row so the toggle shows the updated
                                        // seenId.
                                        notifyDataSetChanged();


                                    } else {
                                        if (mItemClickListener != null) {
                                            // 4: sign in is needed to mark the episode as seen
                                            mItemClickListener.onItemClick(true, clickItem.id, EpisodeListActivity.SIGN_IN_SEEN);
                                        }
                                    }

                                }

                            }
                        });
                    }
                } else {
                    // INVISIBLE rather than GONE, so the row layout keeps the space of the toggle.
                    holder1.seenStatus.setVisibility(View.INVISIBLE);
                }
            }
        } else if (holder instanceof ShowMoreViewHolder) {
            ShowMoreViewHolder holder1 = (ShowMoreViewHolder) holder;

            if (episodeListObject.isClickShowMore) {
                // Both labels include the number of unaired episodes; which one is shown depends
                // on the current toggle state.
                holder1.seasonMore.setText(ResourceUtils.getString(R.string.season_more, episodeListObject.unAiredList.size()));
            } else {
                holder1.seasonMore.setText(ResourceUtils.getString(R.string.season_less, episodeListObject.unAiredList.size()));
            }

        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder holder1 = (HeaderViewHolder) holder;

            HeaderDetails headerDetails = episodeListObject.headerDetails;


            // The season name and year are joined with a space, and the name is passed separately
            // as the part to style.
            Spannable title = TextUtils.getEpisodeTitle(headerDetails.seasonName+" "+headerDetails.seasonYear, headerDetails.seasonName);
            holder1.seasonTitle.setText(title);

            // A count of zero is still shown; only a negative count leaves the text blank.
            if (headerDetails.episodeCount >= 0) {
                Spannable temp = TextUtils.getEpisodeTitle(ResourceUtils.getString(R.string.only_episode, String.valueOf(headerDetails.episodeCount)), String.valueOf(headerDetails.episodeCount));
                holder1.episodeCount.setText(temp);
            } else {
                holder1.episodeCount.setText("");
            }

            // Seen counts are shown only to signed-in users with at least one seen episode; zero
            // shows nothing, unlike the episode count.
            if (AuthenticationTask.isSignIn(mContext)) {
                if (headerDetails.seenCount > 0) {
                    Spannable temp = TextUtils.getEpisodeTitle(ResourceUtils.getString(R.string.only_seen, headerDetails.seenCount), String.valueOf(headerDetails.seenCount));
                    holder1.seenCount.setText(temp);
                } else {
                    holder1.seenCount.setText("");
                }
            } else {
                holder1.seenCount.setText("");
            }
            // Placeholder and error images are set before the URL, so they apply while the image
            // loads or if it fails.
            holder1.backDropImage.setDefaultImageResId(R.drawable.browse_show_list);
            holder1.backDropImage.setErrorImageResId(R.drawable.browse_show_list);
            holder1.backDropImage.setImageUrl(headerDetails.backdropImage, mImageLoader);

            holder1.posterImage.setDefaultImageResId(R.drawable.browse_show_thumbnail);
            holder1.posterImage.setErrorImageResId(R.drawable.browse_show_thumbnail);
            holder1.posterImage.setImageUrl(headerDetails.posterImage, mImageLoader);
        }

    }

    @Override
    public int getItemCount() {
        // Casts the context to EpisodeListActivity, so the adapter must be created with that
        // activity. Until it reports a valid season, no rows are shown.
        return ((EpisodeListActivity)mContext).isValidSeasonLoaded()? episodeListObject.allListData.size() : 0;
    }



    /**
     * Inner class so the click handler can reach the adapter's listener.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TypefacedTextView seasonTitle;
        public TypefacedTextView episodeCount;
        public TypefacedTextView seenCount;
        public SeenTextView gotoNextSeason;

        public NetworkImageView backDropImage;
        public NetworkImageView posterImage;

        public HeaderViewHolder(View convertView) {
            super(convertView);
            seasonTitle = (TypefacedTextView) convertView.findViewById(R.id.season_title);
            episodeCount = (TypefacedTextView) convertView.findViewById(R.id.episode_count);
            seenCount = (TypefacedTextView) convertView.findViewById(R.id.seen_count);
            gotoNextSeason = (SeenTextView) convertView.findViewById(R.id.go_to_all_season);
            backDropImage = (NetworkImageView) convertView.findViewById(R.id.season_back_drop);
            posterImage = (NetworkImageView) convertView.findViewById(R.id.season_back_poster);

            // Only the go-to-seasons control is clickable; the rest of the header ignores taps.
            gotoNextSeason.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.go_to_all_season) {
                if (mItemClickListener != null) {
                    // 1: go to the season list
                    mItemClickListener.onItemClick(true, getLayoutPosition(), EpisodeListActivity.OPEN_SEASON_LIST);
                }
            }
        }
    }

    /**
     * Inner class because a click changes the adapter's episodeListObject and calls
     * notifyItemChanged.
     */
    public class ShowMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public TypefacedTextView seasonMore;
        public View container;

        public ShowMoreViewHolder(View convertView) {
            super(convertView);
            seasonMore = (TypefacedTextView) convertView.findViewById(R.id.season_show_more);
            container = convertView.findViewById(R.id.container);
            container.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.container) {
                if (mItemClickListener != null) {
                    // The flag is flipped before the rebind so the label reads the new state. The
                    // listener gets the same new value.
                    episodeListObject.isClickShowMore = !episodeListObject.isClickShowMore;
                    notifyItemChanged(getLayoutPosition());
                    // 5: toggle show more / show less
                    mItemClickListener.onItemClick(episodeListObject.isClickShowMore, getLayoutPosition(), EpisodeListActivity.UPDATE_EPISODE_LIST);
                }
            }
        }
    }

    /**
     * Only episodeLayout gets this handler; the seen toggle's clicks are wired up in
     * onBindViewHolder.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TypefacedTextView seasonTitle;
        public TypefacedTextView seasonNoAndDate;
        public TypefacedTextView seasonOverview;
        public TypefacedTextView nextEpisode;
        public SeenTextView seenStatus;
        public RelativeLayout episodeLayout;
        public ImageView arrow;

        public ItemViewHolder(View convertView) {
            super(convertView);

            seasonTitle = (TypefacedTextView) convertView.findViewById(R.id.season_list_title_id);
            seasonNoAndDate = (TypefacedTextView) convertView.findViewById(R.id.season_list_number_date_id);
            seasonOverview = (TypefacedTextView) convertView.findViewById(R.id.season_list_overview_id);
            nextEpisode = (TypefacedTextView) convertView.findViewById(R.id.next_episode_id);
            seenStatus = (SeenTextView) convertView.findViewById(R.id.un_seen_it);
            episodeLayout = (RelativeLayout) convertView.findViewById(R.id.episode_click_layout);
            arrow = (ImageView) convertView.findViewById(R.id.imageButton2);

            episodeLayout.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.episode_click_layout) {
                if (mItemClickListener != null) {
                    // 2: open the episode
                    mItemClickListener.onItemClick(true, getLayoutPosition(), EpisodeListActivity.OPEN_EPISODE_DETAIL);
                }
            }


        }
    }
}
