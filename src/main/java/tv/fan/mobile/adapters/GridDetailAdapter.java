/*
 * Binds TileDetails to grid tiles in a RecyclerView. Each tile shows a poster loaded through the
 * shared Volley ImageLoader or, when there is no poster, the title as text. The tile height is
 * applied when a holder is created, while the placeholder, poster URL and label are chosen in
 * onBindViewHolder.
 */
package tv.fan.mobile.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browsecontent.TileData;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.ResourceUtils;

public class GridDetailAdapter extends RecyclerView.Adapter<GridDetailAdapter.ViewHolder>{
    private static final String TAG = "GridDetailAdapter";
    private ArrayList<TileDetails> mListTileData;
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();
    private String imageBasePath = Urls.POSTER_MID_IMAGE_SIZE;
    private int mHeight = 180;

    public GridDetailAdapter(ArrayList<TileDetails> listTileData) {
        mListTileData = listTileData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(ResourceUtils.getLayout(R.layout.view_tile_grid_item, parent));
    }

    /**
     * The height is copied into the image's layout params only in the ViewHolder constructor, so
     * this must be called before tiles are first inflated to take effect.
     */
    public void setHeight(int height) {
        mHeight = height;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TileData tileData = mListTileData.get(position).tileData;
        // With no tileData nothing is bound, so a recycled holder keeps the image and label it
        // last showed.
        if (tileData == null) {
            LogUtils.e(TAG," onBindViewHolder tileData is NULL ");
        } else {
            // Any type string containing "tv", for example "tv_show", gets the show placeholder;
            // every other type gets the movie one.
            if (mListTileData.get(position).type.contains("tv"))  {
                holder.gridImageView.setDefaultImageResId(R.drawable.browse_show_thumbnail);
            } else {
                holder.gridImageView.setDefaultImageResId(R.drawable.browse_movie_thumbnail);
            }

            // Only the first poster is used, appended to the mid-size base path, and the title
            // label is hidden so the image stands alone.
            if ((tileData.contentImages != null) && (tileData.contentImages.posterImages != null)
                    && (tileData.contentImages.posterImages.size() > 0)) {
                holder.gridImageView.setImageUrl(imageBasePath + tileData.contentImages.posterImages.get(0),
                        mImageLoader);
                holder.label.setVisibility(View.GONE);
            } else {
                // A null URL makes the NetworkImageView show the default image set above, and the
                // title is shown as a text fallback.
                holder.gridImageView.setImageUrl(null, mImageLoader);
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(tileData.title);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mListTileData.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView gridImageView;
        public TextView label;

        public ViewHolder(View v) {
            super(v);
            v.setClickable(true);
            gridImageView = (NetworkImageView) v.findViewById(R.id.network_image);
            label = (TextView) v.findViewById(R.id.label);
            // Apply the configured tile height to the image view
            ViewGroup.LayoutParams params = gridImageView.getLayoutParams();
            params.height = mHeight;
        }
    }
}
