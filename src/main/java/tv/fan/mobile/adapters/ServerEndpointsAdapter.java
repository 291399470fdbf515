/*
 * Lists server endpoint names in the time zone row layout and marks the one saved in shared
 * preferences as the current endpoint. Rows are recycled through a ViewHolder stored in the view
 * tag, and the preference is read on every bind.
 */
package tv.fan.mobile.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.views.TypefacedTextView;

public class ServerEndpointsAdapter extends BaseAdapter {
    private ArrayList<String> mServerList;

    static class ViewHolder {
        public TypefacedTextView serverName;
        public ImageView isSelected;
    }

    public ServerEndpointsAdapter(ArrayList<String> serverList) {
        mServerList = serverList;
    }

    @Override
    public int getCount() {
        return mServerList.size();
    }

    @Override
    public Object getItem(int position) {
        return mServerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the list holds plain strings.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = ResourceUtils.getLayout(R.layout.view_time_zone_list_item, parent);
            viewHolder = new ViewHolder();
            viewHolder.serverName = (TypefacedTextView) convertView.findViewById(R.id.time_zone_text);
            viewHolder.isSelected = (ImageView) convertView.findViewById(R.id.time_zone_check_box);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String item = mServerList.get(position);
        viewHolder.serverName.setText(item);
        // The saved value is read under "ServerEndPoint" and defaults to "Production" when nothing
        // is stored. Because the comparison ignores case, a list entry "production" is marked.
        // After the preference changes, notifyDataSetChanged moves the mark.
        if (item.equalsIgnoreCase(SharedPrefUtils.getServerString("ServerEndPoint", "Production"))) {
            viewHolder.isSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.isSelected.setVisibility(View.GONE);
        }
        return convertView;
    }
}
