/*
 * Lists TV airings in a RecyclerView. Each row shows the station call sign, the display time and a
 * headline whose content depends on a flag fixed at construction. With the flag set, the headline
 * shows season and episode numbers and an arrow appears. Otherwise it shows a status label derived
 * from the airing's start and end times, and the arrow is hidden.
 */
package tv.fan.mobile.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import tv.fan.mobile.R;
import tv.fan.mobile.models.ontv.OnTvListItem;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * The Class ContentOnTvAdapter.
 * 
 */
public class ContentOnTvAdapter extends RecyclerView.Adapter<ContentOnTvAdapter.ViewHolder> {

    private List<OnTvListItem> mOnTvListData;

    /**
     * Set only in the constructor and never changed, so switching modes needs a new adapter.
     */
    private boolean mIsOnTvEnabled;

    public ContentOnTvAdapter(List<OnTvListItem> ontvListData, boolean isOnTvEnabled) {
        this.mOnTvListData = ontvListData;
        this.mIsOnTvEnabled = isOnTvEnabled;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = ResourceUtils.getLayout(R.layout.view_on_tv_list_item, parent);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OnTvListItem onTvListItem = mOnTvListData.get(position);
        holder.onTvDescText.setText(onTvListItem.onTvStation.callSign);
        holder.onTvBelowText.setText(onTvListItem.displayTime);
        // When enabled, show season and episode numbers with the arrow
        if (mIsOnTvEnabled) {
            holder.arrowView.setVisibility(View.VISIBLE);
            // Season and episode are converted to strings and filled into the on_tv_season
            // resource; for example, 2 and 5 become "2" and "5".
            holder.onTVTitle.setText(ResourceUtils.getString(
                    R.string.on_tv_season,
                    String.valueOf(onTvListItem.seasonNumber),
                    String.valueOf(onTvListItem.episodeNumber)));
        } else {
            // Order matters: an airing is tested for live before finished, and anything that is
            // neither is labelled upcoming.
            if (DateHelper.isLive(onTvListItem.startTime, onTvListItem.endTime)) {
                holder.onTVTitle.setText(ResourceUtils.getString(R.string.now));
            } else if (DateHelper.isFinished(onTvListItem.endTime)) {
                holder.onTVTitle.setText(ResourceUtils.getString(R.string.earlier_today));
            } else {
                holder.onTVTitle.setText(ResourceUtils.getString(R.string.upcoming));
            }

            // INVISIBLE rather than GONE keeps the arrow's space, so the text sits in the same
            // place in both modes.
            holder.arrowView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mOnTvListData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TypefacedTextView onTvDescText;
        public TypefacedTextView onTvBelowText;
        public TypefacedTextView onTVTitle;
        public ImageView arrowView;

        public ViewHolder(View v) {
            super(v);
            v.setClickable(true);
            onTvDescText = (TypefacedTextView) v.findViewById(R.id.on_tv_desc_text);
            onTvBelowText = (TypefacedTextView) v.findViewById(R.id.time_date_text);
            onTVTitle = (TypefacedTextView) v.findViewById(R.id.season_number);
            arrowView = (ImageView) v.findViewById(R.id.right_arrow);
        }
    }
}
