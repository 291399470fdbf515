/*
 * Binds browse tiles to a RecyclerView. Each row loads the tile's background image from a fixed
 * home-page base path and shows the tile's title in upper case. Rows alternate their title
 * alignment, even positions left and odd positions right, with the larger padding on the side away
 * from the text. updateList replaces the whole list and redraws.
 */
package tv.fan.mobile.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browse.Tile;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.ResourceUtils;

/**
 * The Class BrowseContentAdapter.
 * 
 */
public class BrowseContentAdapter extends RecyclerView.Adapter<BrowseContentAdapter.ViewHolder> {
    /** The list data. */
    private ArrayList<Tile> mTileDetailsList;

    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();
    /**
     * Small inset for the edge the text is aligned to, from 8 passed through DeviceUtils'
     * conversion.
     */
    private int mPadding = DeviceUtils.getInstance().getDpiFromPixel(8);
    /**
     * Larger inset for the opposite edge, from 32 passed through the same conversion.
     */
    private int mDoublePadding = DeviceUtils.getInstance().getDpiFromPixel(32);

    /** The home image size. */
    private String mHomeImagePath;

    public BrowseContentAdapter(ArrayList<Tile> tileListDetails) {
        this.mTileDetailsList = tileListDetails;
        mHomeImagePath = Urls.BACKDROP_HOME_PAGE_IMAGE_SIZE;
    }

    public void updateList(ArrayList<Tile> tileListDetails) {
        this.mTileDetailsList = tileListDetails;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = ResourceUtils.getLayout(R.layout.view_browse_list_item, parent);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Tile tileDetails = mTileDetailsList.get(position);
        // The background file name is appended straight to the base path.
        holder.tileListImage.setImageUrl(mHomeImagePath + tileDetails.background.name, mImageLoader);
        // Position parity sets the layout. Row 0 gets the 8-based padding on the left, the
        // 32-based padding on the right, and left-aligned text; row 1 mirrors that. Both gravity
        // and padding are set in each branch because recycled holders keep the previous row's
        // values.
        if (position % 2 == 0) {
            holder.tileListName.setPadding(mPadding, 0, mDoublePadding, 0);
            holder.tileListName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            holder.tileListName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            holder.tileListName.setPadding(mDoublePadding, 0, mPadding, 0);
        }
        holder.tileListName.setText(tileDetails.title.toUpperCase());
    }

    @Override
    public int getItemCount() {
        return mTileDetailsList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView tileListImage;
        public TextView tileListName;

        public ViewHolder(View v) {
            super(v);
            v.setClickable(true);
            tileListImage = (NetworkImageView) v.findViewById(R.id.list_image);
            tileListName = (TextView) v.findViewById(R.id.list_title);
            // The default and error images are the same for every row, so they are set once when
            // the holder is created.
            tileListImage.setDefaultImageResId(R.drawable.image_placeholder);
            tileListImage.setErrorImageResId(R.drawable.image_placeholder);
        }
    }
}// end of BrowseContentAdapter class
