/*
 * Binds TileDetails to list rows in a RecyclerView, each showing the title and the first backdrop
 * image loaded through the shared Volley ImageLoader at the home-page backdrop size. When no
 * backdrop is available, the row falls back to a show or movie placeholder chosen from the item's
 * type.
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

public class ListDetailAdapter extends RecyclerView.Adapter<ListDetailAdapter.ViewHolder> {
    private static final String TAG = "ListDetailAdapter";
    private ArrayList<TileDetails> mTileDataList;
    /**
     * Base path prepended to each backdrop file name to form the full image URL.
     */
    private String mImagePath =  Urls.BACKDROP_HOME_PAGE_IMAGE_SIZE;
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();

    public ListDetailAdapter(ArrayList<TileDetails> tileDataArrayList){
        mTileDataList = tileDataArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(ResourceUtils.getLayout(R.layout.view_tile_list_item, parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TileData tileData = mTileDataList.get(position).tileData;

        // A null tileData binds nothing, leaving a recycled row with its previous title and image.
        if(tileData == null) {
            LogUtils.e(TAG," onBindViewHolder tileData is NULL ");
        } else {
            holder.listTitle.setText(tileData.title);
            // A type containing "tv" picks the show placeholder and any other type the movie one;
            // that placeholder appears whenever the URL below is null.
            if (mTileDataList.get(position).type.contains("tv"))  {
                holder.listImage.setDefaultImageResId(R.drawable.browse_show_list);
            } else {
                holder.listImage.setDefaultImageResId(R.drawable.browse_movie_list);
            }

            if (tileData.contentImages != null) {
                // backDropImages is null-checked here, like posterImages in the grid
                // adapter; a null list falls through to the placeholder.
                if (tileData.contentImages.backDropImages != null
                        && tileData.contentImages.backDropImages.size() > 0) {
                    // Only the first backdrop is used, giving mImagePath followed by
                    // backDropImages.get(0).
                    holder.listImage.setImageUrl(mImagePath + tileData.contentImages.backDropImages.get(0),
                            mImageLoader);
                } else  {
                    holder.listImage.setImageUrl(null, mImageLoader);
                }
            } else {
                // Both null-URL branches clear any image left from an earlier binding and show the
                // default placeholder instead.
                holder.listImage.setImageUrl(null, mImageLoader);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mTileDataList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView listTitle;
        public NetworkImageView listImage;

        public ViewHolder(View v) {
            super(v);
            v.setClickable(true);
            listImage = (NetworkImageView) v.findViewById(R.id.tile_list_image);
            listTitle = (TextView) v.findViewById(R.id.list_tile_title);
        }
    }
}
