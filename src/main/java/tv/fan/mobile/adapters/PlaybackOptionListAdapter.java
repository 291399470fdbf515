/*
 * Shows the watch options for one title, one row per WatchNowData. Each row has a localized action
 * label, an action icon loaded over the network, and a subtitle. The subtitle is an optional HD
 * marker followed by either the time left in a broadcast or the title's run time. Rows are reused
 * through a ViewHolder kept in the view tag, so each bind must overwrite every field it sets.
 */
package tv.fan.mobile.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.ImageType;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.watchnow.WatchNowData;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.views.TypefacedTextView;

public class PlaybackOptionListAdapter extends BaseAdapter {
    private ArrayList<WatchNowData> mPlaybackOptionItems;
    /**
     * Run time shared by every row that has no on-TV listing; those rows show it in place of
     * broadcast times.
     */
    private int runTime;

    public PlaybackOptionListAdapter(ArrayList<WatchNowData> mDataWatchNowList, int runTime) {
        mPlaybackOptionItems = mDataWatchNowList;
        this.runTime = runTime;
    }

    @Override
    public Object getItem(int position) {
        return mPlaybackOptionItems.get(position);

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final WatchNowData mWatchNowData = mPlaybackOptionItems.get(position);
        if (convertView == null) {
            // Only a new row inflates the layout and looks up its children; the holder stored in
            // the tag lets recycled rows skip findViewById.
            convertView = ResourceUtils.getLayout(R.layout.playback_option_list_item, parent);
            viewHolder = new ViewHolder();
            viewHolder.itemTitle = (TypefacedTextView) convertView.findViewById(R.id.item_title);
            viewHolder.itemDuration = (TypefacedTextView) convertView.findViewById(R.id.item_duration);
            viewHolder.actionIcon = (NetworkImageView) convertView.findViewById(R.id.action_icon);
            viewHolder.channelIcon = (NetworkImageView) convertView.findViewById(R.id.channel_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The label is resolved through getStringFromCDN, with "WatchNow" passed as the second
        // argument.
        viewHolder.itemTitle.setText(ResourceUtils.getStringFromCDN(mWatchNowData.displayOptions.actionLabel, "WatchNow"));
        // ".png" is appended to the resolved icon path before the network image view loads it
        // through the shared Volley image loader.
        String baseIconWatchNowPath = Urls.resolveImageUrl(ImageType.WATCH_NOW_V2, mWatchNowData.displayOptions.actionIcon, "actionIcon") + ".png";
        viewHolder.actionIcon.setImageUrl(baseIconWatchNowPath, VolleyHelper.getInstance().getImageLoader());
        StringBuffer listItemSubtitle = new StringBuffer();
        // A broadcast listing decides the subtitle: its own HD flag, then the time remaining
        // between its start and end. Without one, the item's isHdResolution flag and the
        // adapter-wide run time are used. For example, an HD on-demand option gives the hd string,
        // then " | ", then the run time text.
        if (mWatchNowData.onTvListItem != null) {
            if (mWatchNowData.onTvListItem.isHDQuality()) {
                listItemSubtitle.append(ResourceUtils.getString(R.string.hd));
                listItemSubtitle.append(" | ");
            }
            listItemSubtitle.append(DateHelper.getRemainingProgramTime(mWatchNowData.onTvListItem.startTime, mWatchNowData.onTvListItem.endTime));
        } else {
            if (mWatchNowData.isHdResolution) {
                listItemSubtitle.append(ResourceUtils.getString(R.string.hd));
                listItemSubtitle.append(" | ");
            }
            listItemSubtitle.append(TextUtils.getRunTime(runTime));
        }
        viewHolder.itemDuration.setText(listItemSubtitle.toString());
        return convertView;
    }

    @Override
    public int getCount() {
        return mPlaybackOptionItems.size();
    }

    static class ViewHolder {
        public TypefacedTextView itemTitle;
        public TypefacedTextView itemDuration;
        public NetworkImageView actionIcon;
        public NetworkImageView channelIcon;
    }
}
