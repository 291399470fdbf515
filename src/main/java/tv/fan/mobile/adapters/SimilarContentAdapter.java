package tv.fan.mobile.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.metadata.FanTVItem;
import tv.fan.mobile.models.metadata.extended.image.ImageMetadata;
import tv.fan.mobile.models.metadata.movie.MovieMetadata;
import tv.fan.mobile.models.metadata.series.SeriesMetadata;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * Shows poster cards and titles for similar movies or series, with a loading row at the end while
 * more items are expected. getItemCount adds one slot when the list holds fewer items than the
 * total set through setTotalNumberOfCreditItems; onBindViewHolder shows a progress bar in that
 * slot instead of a card. mType chooses whether entries are read as MovieMetadata or
 * SeriesMetadata. Both paths build the poster URL from the first poster's key and fall back to the
 * untitled string when there is no title.
 */
public class SimilarContentAdapter extends RecyclerView.Adapter<SimilarContentAdapter.ViewHolder> {
    /**
     * Chooses the cast applied to each list entry; entries of the other type fail with
     * ClassCastException on bind.
     */
    private int mType;
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();
    /**
     * Base URL; each poster key is appended to it to form the full image URL.
     */
    private String mImageBasePath = Urls.POSTER_MID_IMAGE_SIZE;
    private ArrayList<Object> mMetadataList;
    /**
     * Total number of items expected. It stays zero until set, so no loading row appears before
     * setTotalNumberOfCreditItems is called.
     */
    private int mNumberOfItems = 0;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView contentImage;
        public TypefacedTextView contentTitle;
        public ProgressBar progressBar;
        public CardView cardView;

        public ViewHolder(View v) {
            super(v);
            v.setClickable(true);
            contentImage = (NetworkImageView) v.findViewById(R.id.person_image_id);
            contentTitle = (TypefacedTextView) v.findViewById(R.id.similar_name_title);
            progressBar = (ProgressBar) v.findViewById(R.id.similar_content_progress_bar);
            cardView = (CardView) v.findViewById(R.id.similar_content_cardview);
        }
    }

    public SimilarContentAdapter(int type, ArrayList<Object> movieCollectionListObjects) {
        mMetadataList = movieCollectionListObjects;
        mType = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new ViewHolder(ResourceUtils.getLayout(R.layout.view_similar_content_item, viewGroup));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The loading row is the extra slot. With 10 items loaded and a total of 25, getItemCount
        // returns 11 and position 10 gets the progress bar. The card and title are made INVISIBLE,
        // not GONE, so the row keeps its size.
        if ((position == mMetadataList.size()) && (mMetadataList.size() < mNumberOfItems)) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.cardView.setVisibility(View.INVISIBLE);
            viewHolder.contentTitle.setVisibility(View.INVISIBLE);
        } else {
            // Every normal bind resets visibility, because a holder that showed the loading row
            // may be reused for a real item.
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.cardView.setVisibility(View.VISIBLE);
            viewHolder.contentTitle.setVisibility(View.VISIBLE);
            ImageMetadata imageMetadata = null;
            // type 1 is a movie list, anything else is a series list
            if (mType == 1) {
                MovieMetadata contentItem = (MovieMetadata) mMetadataList.get(position);
                if (contentItem != null) {
                    imageMetadata = contentItem.images;
                }
                viewHolder.contentImage.setDefaultImageResId(R.drawable.similar_movies);
                viewHolder.contentImage.setErrorImageResId(R.drawable.similar_movies);
                // Only the first poster is used. A key without ".jpg" gets it appended, so "abc"
                // becomes "abc.jpg". A null first poster leaves the key empty, so the URL is the
                // base path alone.
                if (imageMetadata != null && imageMetadata.posters.size() > 0) {
                    FanTVItem fanTVItem = imageMetadata.posters.get(0);
                    String resourceUrl = "";
                    if (fanTVItem != null) {
                        resourceUrl = fanTVItem.id.key;
                        if (!resourceUrl.contains(".jpg")) {
                            resourceUrl = resourceUrl + ".jpg";
                        }
                    }
                    viewHolder.contentImage.setImageUrl((mImageBasePath + resourceUrl), mImageLoader);
                } else {
                    // Passing null clears whatever a recycled view was loading or showing for an
                    // earlier item.
                    viewHolder.contentImage.setImageUrl(null, mImageLoader);
                }
                // A null item, or a null or empty title, falls back to the untitled string.
                if (contentItem != null && contentItem.title != null && !contentItem.title.isEmpty()) {
                    viewHolder.contentTitle.setText(contentItem.title + "");
                } else {
                    viewHolder.contentTitle.setText(ResourceUtils.getString(R.string.untitled));
                }
            } else {
                // Mirrors the movie branch, differing only in the cast and the show thumbnail used
                // as the placeholder.
                SeriesMetadata contentItem = (SeriesMetadata) mMetadataList.get(position);
                if (contentItem != null) {
                    imageMetadata = contentItem.images;
                }
                viewHolder.contentImage.setDefaultImageResId(R.drawable.browse_show_thumbnail);
                viewHolder.contentImage.setErrorImageResId(R.drawable.browse_show_thumbnail);
                if (imageMetadata != null && imageMetadata.posters.size() > 0) {
                    FanTVItem fanTVItem = imageMetadata.posters.get(0);
                    String resourceUrl = "";
                    if (fanTVItem != null) {
                        resourceUrl = fanTVItem.id.key;
                        if (!resourceUrl.contains(".jpg")) {
                            resourceUrl = resourceUrl + ".jpg";
                        }
                    }
                    viewHolder.contentImage.setImageUrl((mImageBasePath + resourceUrl), mImageLoader);
                } else {
                    viewHolder.contentImage.setImageUrl(null, mImageLoader);
                }
                if (contentItem != null && contentItem.title != null && !contentItem.title.isEmpty()) {
                    viewHolder.contentTitle.setText(contentItem.title + "");
                } else {
                    viewHolder.contentTitle.setText(ResourceUtils.getString(R.string.untitled));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is counted only while loaded items fall short of the total. Once the list
        // reaches or passes the total, the count equals the list size.
        return (mMetadataList.size() < mNumberOfItems) ? mMetadataList.size() + 1
                : mMetadataList.size();
    }

    /**
     * getItemCount depends on this total, so the adapter needs a notify call after it changes
     * before the loading row appears or disappears.
     */
    public void setTotalNumberOfCreditItems(int count) {
        mNumberOfItems = count;
    }
}
