/*
 * Lists TV provider lineups with a check mark on the current one. Tapping another lineup makes it
 * current: the list redraws, the new id goes to the SettingTask, and it is saved in shared
 * preferences. The choice is also recorded for analytics, and an intent is broadcast asking for
 * recommendations to refresh. The current id lives in mLineUpID, which is set from outside through
 * setName and by the click handler.
 */
package tv.fan.mobile.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import tv.fan.mobile.FanTv;
import tv.fan.mobile.R;
import tv.fan.mobile.models.settings.LineUp;
import tv.fan.mobile.servercommunication.tasks.SettingTask;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.views.TypefacedTextView;

public class SearchTvProviderAdapter extends RecyclerView.Adapter<SearchTvProviderAdapter.ViewHolder> {

    private SettingTask mSearchPageTask;
    private ArrayList<LineUp> mLineUpData;
    /**
     * Id of the selected lineup; it should be supplied through setName before rows are bound or
     * tapped.
     */
    private String mLineUpID;

    public SearchTvProviderAdapter(ArrayList<LineUp> linupName, SettingTask task) {
        mLineUpData = linupName;
        mSearchPageTask = task;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TypefacedTextView lineUpName;
        public ImageView lineUpIdSelectImage;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            lineUpName = (TypefacedTextView) itemView.findViewById(R.id.time_zone_text);
            lineUpIdSelectImage = (ImageView) itemView.findViewById(R.id.time_zone_check_box);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            String lineUpName = mLineUpData.get(getLayoutPosition()).lineupId;
            // This is a substring test, not an equality test: the work runs only when the tapped
            // id does not contain the current id, so tapping the checked row does nothing.
            if (!lineUpName.contains(mLineUpID)) {
                setName(lineUpName);
                // setName runs before notifyDataSetChanged so the rebind moves the check mark to
                // the tapped row.
                notifyDataSetChanged();
                mSearchPageTask.updateTvProvider(lineUpName);
                SharedPrefUtils.updateString("old_line_up_id", lineUpName);
                MixPanel.getsInstance().trackLineUpSelection(lineUpName);
                Intent intent = new Intent();
                // Sent through the application context with this custom action so receivers
                // elsewhere in the app can reload recommendations for the new lineup.
                intent.setAction("tv.fan.mobile.custom.intent.action.REFRESH_RECOMMENDED_FOR_YOU");
                FanTv.getAppContext().sendBroadcast(intent);
            }
        }
    }

    @Override
    public SearchTvProviderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(ResourceUtils.getLayout(R.layout.view_time_zone_list_item, parent));
    }

    public void setName(String name) {
        mLineUpID = name;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.lineUpName.setText(mLineUpData.get(position).name);
        // Ids are compared ignoring case. Unselected rows hide the check mark with GONE because
        // holders are recycled and may still show it from an earlier bind.
        if (mLineUpData.get(position).lineupId.equalsIgnoreCase(mLineUpID)) {
            holder.lineUpIdSelectImage.setVisibility(View.VISIBLE);
        } else {
            holder.lineUpIdSelectImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mLineUpData.size();
    }
}
