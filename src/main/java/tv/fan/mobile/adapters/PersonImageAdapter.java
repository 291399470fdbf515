/*
 * Shows a person's images in a RecyclerView, building each URL from the person-bio size base path
 * and the file name at that position. Each image shows a placeholder while loading and on error.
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

public class PersonImageAdapter extends RecyclerView.Adapter<PersonImageAdapter.ViewHolder> {
    private String mImageBasePath =  Urls.PERSON_BIO_IMAGE_SIZE;
    /**
     * Replaced by the list passed to the constructor, which the adapter keeps by reference and
     * uses both for the count and for binding.
     */
    public ArrayList<String> mPersonImagePath = new ArrayList<String>();
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();

    public PersonImageAdapter(ArrayList<String> listDetails) {
        mPersonImagePath = listDetails;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(ResourceUtils.getLayout(R.layout.view_person_image_list_item, parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each entry is a file name appended to the base path; the placeholder resources are set
        // on every bind because holders are recycled.
        String imageUrl = mImageBasePath + mPersonImagePath.get(position);

        holder.userImage.setDefaultImageResId(R.drawable.image_placeholder);
        holder.userImage.setErrorImageResId(R.drawable.image_placeholder);

        if (imageUrl != null) {
            holder.userImage.setImageUrl(imageUrl, mImageLoader);
        } else {
            holder.userImage.setImageUrl(null, mImageLoader);
        }
    }

    @Override
    public int getItemCount() {
        return mPersonImagePath.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView userImage;

        public ViewHolder(View v) {
            super(v);
            v.setClickable(true);

            userImage = (NetworkImageView) v.findViewById(R.id.person_image_id);
        }
    }
}
