/*
 * Drives the user's list screen. Position 0 is a header with the user's name, picture and a
 * create-list control, and every later position is a tile for one saved list with its title,
 * backdrop image and an optional delete button. getItemViewType returns the position itself, so
 * onCreateViewHolder builds the header only for type 0 and onBindViewHolder dispatches on the
 * holder's class. Clicks are reported through the EventClickListener as the position plus a code:
 * 1 for delete, 2 for create list and 3 for opening a list. The entry at index 0 is counted in
 * getItemCount but is drawn as the header, not as a tile.
 */
package tv.fan.mobile.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.interfaces.EventClickListener;
import tv.fan.mobile.models.mylist.UserList;
import tv.fan.mobile.models.userconfiguration.UserConfiguration;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.RoundedImageView;
import tv.fan.mobile.views.SeenTextView;

public class MyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<UserList> mUserListDetails;
    private String mImagePath = Urls.BACKDROP_HOME_PAGE_IMAGE_SIZE;
    /**
     * Supplies the first name and picture URL shown in the header row.
     */
    private UserConfiguration mUserConfiguration;
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();
    /**
     * Optional; every click handler checks it for null, so clicks that happen before
     * setEventListener is called are ignored.
     */
    private EventClickListener mEventListener;

    public MyListAdapter(ArrayList<UserList> myListItems, UserConfiguration userConfiguration) {
        mUserListDetails = myListItems;
        mUserConfiguration = userConfiguration;
    }

    public void setEventListener(EventClickListener eventListener){
        mEventListener = eventListener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 0 occurs only for position 0, because getItemViewType returns the position.
        if(viewType == 0) {
            viewHolder = new HeaderViewHolder(ResourceUtils.getLayout(R.layout
                    .header_my_list_list_view, parent));
        } else {
            viewHolder = new ItemViewHolder(ResourceUtils.getLayout(R.layout
                    .view_my_list_item, parent));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            // Titles are shown in upper case, and one longer than ten characters, such as "WATCH
            // LATER" at eleven, is drawn at 30dip.
            String title = mUserListDetails.get(position).mTitle.toUpperCase();
            String category = mUserListDetails.get(position).mCategory;
            itemViewHolder.listName.setText(title);
            if(title.length() > 10) {
                itemViewHolder.listName.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP, 30);
            }

            // Alternate the title alignment between the two columns
            if (position%2 == 0) {
                itemViewHolder.listName.setGravity(Gravity.RIGHT);
            } else {
                // Position 1, the first tile after the header, is odd and so left-aligned.
                itemViewHolder.listName.setGravity(Gravity.LEFT);
            }

            // An empty mPath gives a null URL, which shows the placeholder set in ItemViewHolder;
            // mPath must not be null.
            if (mUserListDetails.get(position).mPath.length() > 0) {
                itemViewHolder.listImage.setImageUrl(mImagePath + mUserListDetails.get(position).mPath,
                            mImageLoader);
            } else {
                itemViewHolder.listImage.setImageUrl(null, mImageLoader);
            }

            // Lists whose category contains "fh_default" get no delete button.
            if (category.contains("fh_default")) {
                itemViewHolder.deleteListItem.setVisibility(View.GONE);
            } else {
                itemViewHolder.deleteListItem.setVisibility(View.VISIBLE);
            }

            // The position is stored on the view and read back on click, so each handler reports
            // the position from the latest binding.
            itemViewHolder.deleteListItem.setTag(R.id.position,position);
            itemViewHolder.deleteListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int checkPosition = (int) v.getTag(R.id.position);
                    if(mEventListener != null)
                        mEventListener.onItemClick(checkPosition,1);
                }
            });

            itemViewHolder.container.setTag(R.id.position,position);
            itemViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int checkPosition = (int) v.getTag(R.id.position);
                    if(mEventListener != null)
                        mEventListener.onItemClick(checkPosition,3);
                }
            });
        } else if(viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.userName.setText(mUserConfiguration.firstName);
            headerViewHolder.userImage.setImageUrl(mUserConfiguration.pictureUrl,mImageLoader);
            headerViewHolder.userImage.setErrorImageResId(R.drawable.user_image);
            // The header's own position, always 0, is passed with code 2.
            headerViewHolder.listAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mEventListener != null)
                        mEventListener.onItemClick(position,2);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mUserListDetails.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        public TextView listName;
        public NetworkImageView listImage;
        public ImageView deleteListItem;
        public View container;

        public ItemViewHolder(View convertView) {
            super(convertView);
            listName = (TextView) convertView.findViewById(R.id.list_title);
            container = convertView.findViewById(R.id.ripple_view);
            listImage = (NetworkImageView)convertView.findViewById(R.id.list_image);
            deleteListItem = (ImageView) convertView.findViewById(R.id.delete_custom_list);
            listImage.setDefaultImageResId(R.drawable.image_placeholder);
            listImage.setErrorImageResId(R.drawable.image_placeholder);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView userName;
        public RoundedImageView userImage;
        public SeenTextView listAdd;

        public HeaderViewHolder(View v) {
            super(v);
            userImage = (RoundedImageView) v.findViewById(R.id.user_profile_logo);
            userName = (TextView) v.findViewById(R.id.user_name);
            userImage.setErrorImageResId(R.drawable.user_image);
            listAdd = (SeenTextView) v.findViewById(R.id.user_create_list);
            listAdd.createNewList();
        }
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView never reuses one
     * position's holder for another, and this is what keeps the header at position 0 apart from
     * the tiles.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
