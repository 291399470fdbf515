/*
 * Shows one thumbnail per Clips entry in a RecyclerView, loading each clipInfo thumbnailUrl
 * through the shared Volley ImageLoader. Each holder sets clip_thumb as both its placeholder and
 * its error image, so a missing or failed thumbnail falls back to it.
 */
package tv.fan.mobile.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.cdp.ClipInformation;
import tv.fan.mobile.models.cdp.Clips;
import tv.fan.mobile.utils.ResourceUtils;

public class VideoClipsAdapter extends RecyclerView.Adapter<VideoClipsAdapter.ViewHolder> {
    /**
     * The empty initial list is replaced by the constructor's argument, which is held by
     * reference, so later changes to it show after a notify.
     */
    private ArrayList<Clips> mVideoClipList = new ArrayList<>();
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();

    public VideoClipsAdapter(ArrayList<Clips> clipDetails) {
        mVideoClipList = clipDetails;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView userImage;

        public ViewHolder(View v) {
            super(v);
            v.setClickable(true);
            userImage = (NetworkImageView) v.findViewById(R.id.net_work_image_id);
            // The same drawable covers both the loading and the failed states.
            userImage.setDefaultImageResId(R.drawable.clip_thumb);
            userImage.setErrorImageResId(R.drawable.clip_thumb);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = ResourceUtils.getLayout(R.layout.view_back_drop_and_clips_item, parent);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ClipInformation clipInformation = mVideoClipList.get(position).clipInfo;
        // When clipInfo is null nothing is set, so the holder keeps whatever image it was last
        // bound with.
        if (clipInformation != null) {
            String imageUrl = clipInformation.thumbnailUrl;
            if (imageUrl != null) {
                holder.userImage.setImageUrl(imageUrl, mImageLoader);
            } else {
                // Passing null cancels any pending load for this view and shows the clip_thumb
                // default.
                holder.userImage.setImageUrl(null, mImageLoader);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts every Clips entry, including those whose clipInfo is null.
        return mVideoClipList.size();
    }

}
