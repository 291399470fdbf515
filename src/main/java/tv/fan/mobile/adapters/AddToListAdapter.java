/*
 * Shows the user's lists as rows with a checkbox, so the current title can be added to or removed
 * from each list. The caller supplies the lists and a set of selected slugs. getView ticks each
 * row whose slug is in that set. A checkbox click updates the set in place, forwards the change to
 * the list page task, logs an analytics event and broadcasts that list contents changed.
 * refreshList swaps both collections and redraws.
 */
package tv.fan.mobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Set;

import tv.fan.mobile.R;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.mylist.UserList;
import tv.fan.mobile.servercommunication.tasks.MyListPageTask;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * The Class AddToListAdapter.
 */
public class AddToListAdapter extends BaseAdapter {
    private Context context = null;
    private ArrayList<UserList> mListData;
    /**
     * Held by reference, so slugs that clicks add or remove here are also seen by whoever passed
     * the set in.
     */
    private Set<Integer> mUserSelectedList;
    private MyListPageTask mMyListPageTask;
    private TileDetails mTileDetails;

    public AddToListAdapter(ArrayList<UserList> listData, Set<Integer> selectedItemList, MyListPageTask myListPageTask, TileDetails tileDetails, Context context) {
        this.mListData = listData;
        this.mUserSelectedList = selectedItemList;
        this.mMyListPageTask = myListPageTask;
        this.mTileDetails = tileDetails;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    /**
     * Both arguments replace the stored references rather than being merged. notifyDataSetChanged
     * then makes every visible row rebind against them.
     */
    public void refreshList(ArrayList<UserList> listData, Set<Integer> selectedItemList) {
        this.mListData = listData;
        this.mUserSelectedList = selectedItemList;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        UserList userListItemData = mListData.get(position);

        // A null convertView means there is no recycled row. The layout is inflated once and its
        // child views are cached in a ViewHolder tag, so later calls reuse the tag and skip
        // findViewById.
        if (convertView == null) {
            convertView = ResourceUtils.getLayout(R.layout.view_custom_list_item_add, parent);

            viewHolder = new ViewHolder();
            viewHolder.listItemImage = (ImageView) convertView.findViewById(R.id.add_custom_list_image);
            viewHolder.listItemCheck = (CheckBox) convertView.findViewById(R.id.add_custom_list_check_box);
            viewHolder.listItemName = (TypefacedTextView) convertView.findViewById(R.id.add_custom_list_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.listItemName.setText(userListItemData.mTitle);

        // Checked state is set in both branches because a recycled row keeps whatever state its
        // previous item left.
        if (mUserSelectedList.contains(userListItemData.mSlug)) {
            viewHolder.listItemCheck.setChecked(true);
        } else {
            viewHolder.listItemCheck.setChecked(false);
        }
        // The icon is chosen by a substring of the title, and the first match wins. A title
        // containing both phrases gets the fan icon; any other title gets the generic list icon.
        if (userListItemData.mTitle.contains("I'm a Fan")) {
            viewHolder.listItemImage.setImageResource(R.drawable.i_am_a_fan);
        } else if (userListItemData.mTitle.contains("Watch List")) {
            viewHolder.listItemImage.setImageResource(R.drawable.watch_list);
        } else {
            viewHolder.listItemImage.setImageResource(R.drawable.my_list);
        }

        // The position is stored on the checkbox at every bind. After recycling, the click handler
        // therefore reads the row the checkbox now shows, not the one it was first created for.
        viewHolder.listItemCheck.setTag(R.id.position, position);
        viewHolder.listItemCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int checkPosition = (Integer) view.getTag(R.id.position);

                /*
                 * Update the selection for the clicked list and pass the
                 * change on to the list page task
                 */

                UserList userCheckListItem = mListData.get(checkPosition);
                // The clicked view is the checkbox itself, and findViewById returns a view when
                // its own id matches. A CheckBox flips its state before calling its click
                // listener, so isChecked here is the new state.
                CheckBox checkListItem = (CheckBox) view.findViewById(R.id.add_custom_list_check_box);
                if (checkListItem.isChecked()) {
                    mUserSelectedList.add(new Integer(userCheckListItem.mSlug));
                    // Change code 1 is sent for a newly checked list and 3 for an unchecked one,
                    // each followed by the matching analytics label.
                    mMyListPageTask.updateItemList(userCheckListItem, 1);
                    sendAnalytics(userCheckListItem, "Add To List");
                } else {
                    mUserSelectedList.remove(new Integer(userCheckListItem.mSlug));
                    mMyListPageTask.updateItemList(userCheckListItem, 3);
                    sendAnalytics(userCheckListItem, "Remove From List");
                }

                // Broadcast that the list contents were modified
                Intent intent = new Intent();
                intent.setAction("tv.fan.mobile.custom.intent.action.MY_LIST_CONTENTS_MODIFIED");
                // Receivers get the slug of the changed list under the "data_slug" extra.
                intent.putExtra("data_slug", userCheckListItem.mSlug);
                context.sendBroadcast(intent);

                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private void sendAnalytics(UserList userListItem, String state) {
        // Records the change against the list's title with a fixed "CDP" source and the tile
        // details given at construction.
        MixPanel.getsInstance().trackWatchListChange(state, userListItem.mTitle, "CDP", null, mTileDetails);
    }

    static class ViewHolder {
        public ImageView listItemImage;
        public TypefacedTextView listItemName;
        public CheckBox listItemCheck;
    }
}
