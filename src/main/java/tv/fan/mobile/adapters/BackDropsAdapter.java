/*
 * Feeds a RecyclerView with backdrop thumbnails. Each item is a path string that is appended to a
 * fixed thumbnail base and loaded into a NetworkImageView through the Volley image loader from
 * VolleyHelper.
 */
package tv.fan.mobile.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.utils.ResourceUtils;

/**
 * The Class BackDropsAdapter.
 * 
 */
public class BackDropsAdapter extends RecyclerView.Adapter<BackDropsAdapter.ViewHolder> {
    /** The list data. */
    private ArrayList<String> mBackDropsPath = new ArrayList<>();

    /**
     * A single loader instance serves every row this adapter binds.
     */
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();

    private String mBackDropThumbPath;

    public BackDropsAdapter(ArrayList<String> itemListPath) {
        mBackDropsPath = itemListPath;
        // The prefix is set once, so every row uses the same thumbnail base.
        mBackDropThumbPath = Urls.BACKDROP_THUMB_IMAGE_SIZE;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = ResourceUtils.getLayout(R.layout.view_back_drop_and_clips_item, parent);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The URL is the base followed directly by the item's path with nothing inserted between
        // them, so each path must carry any separator it needs.
        String imageUrl = mBackDropThumbPath + mBackDropsPath.get(position);
        // The placeholder is set before the URL, so it shows while the image loads and again if
        // the request fails.
        holder.itemImageView.setDefaultImageResId(R.drawable.image_placeholder);
        holder.itemImageView.setErrorImageResId(R.drawable.image_placeholder);
        if (imageUrl != null) {
            holder.itemImageView.setImageUrl(imageUrl, mImageLoader);
        } else {
            holder.itemImageView.setImageUrl(null, mImageLoader);
        }

    }

    @Override
    public int getItemCount() {
        return mBackDropsPath.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView itemImageView;

        public ViewHolder(View v) {
            super(v);
            itemImageView = (NetworkImageView) v.findViewById(R.id.net_work_image_id);
        }
    }
}
