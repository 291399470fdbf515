/*
 * Backs a sectioned list of watch-now choices in which each element's type field makes it a pinned
 * group header (1) or a source row (any other value). getView inflates a layout and tags a holder
 * only when no recycled view is passed in, then fills either the header label or the row's ad,
 * price, HD, icon and action views from that element. SectionListView asks isItemViewTypePinned
 * which type to pin, and isEnabled lets only type-0 rows respond to selection. Because
 * getViewTypeCount reports 2, types are expected to be 0 or 1.
 */
package tv.fan.mobile.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.watchnow.WatchNowAdapter;
import tv.fan.mobile.models.watchnow.WatchNowData;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.SectionListView;
import tv.fan.mobile.views.TypefacedTextView;

public class WatchNowListAdapter extends BaseAdapter implements
        SectionListView.SectionListAdapter {
    private ArrayList<WatchNowAdapter> mListData;

    /**
     * Read once in the constructor and reused as the base text of the HD separator on every row.
     */
    private String mHdSeparatorText;

    public WatchNowListAdapter(ArrayList<WatchNowAdapter> listData) {
        this.mListData = listData;
        mHdSeparatorText = ResourceUtils.getString(R.string.from);
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers (type 1) are disabled, so only type-0 source rows can be selected.
        int type = getItemViewType(position);
        // only non pinned rows are enabled
        return type == 0;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every element reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewToUse;
        WatchNowAdapter watchNowAdapter = mListData.get(position);

        int type = getItemViewType(position);
        // A recycled convertView already carries the holder of its own type, because the list
        // hands back views by getItemViewType; only fresh views need inflating and tagging.
        if (convertView == null) {
            if (type == 1) {
                HeaderHolder headerHolder = new HeaderHolder();
                viewToUse = ResourceUtils.getLayout(R.layout.header_watch_now_stricky_list, parent);
                headerHolder.mGroupLabel = (TypefacedTextView) viewToUse
                        .findViewById(R.id.group_name);
                viewToUse.setTag(headerHolder);
            } else {
                ChildHolder childHolder = new ChildHolder();
                viewToUse = ResourceUtils.getLayout(R.layout.view_watch_now_list_item_generic, parent);
                childHolder.mRootView = (RelativeLayout) viewToUse
                        .findViewById(R.id.watch_now_layout);

                childHolder.mType1Label = (NetworkImageView) viewToUse
                        .findViewById(R.id.program_label);
                childHolder.mType1AdIndicator = (TypefacedTextView) viewToUse
                        .findViewById(R.id.ads_indicator);
                childHolder.mType1HdIndicator = (TypefacedTextView) viewToUse
                        .findViewById(R.id.hd_indicator);
                childHolder.mType1HdSeparator = (TypefacedTextView) viewToUse
                        .findViewById(R.id.hd_separator);
                childHolder.mType1PriceIndicator = (TypefacedTextView) viewToUse
                        .findViewById(R.id.price_indicator);
                childHolder.mType1ActionLabel = (TypefacedTextView) viewToUse
                        .findViewById(R.id.action_label);
                childHolder.mType1ActionIcon = (NetworkImageView) viewToUse
                        .findViewById(R.id.action_icon);

                viewToUse.setTag(childHolder);
            }
        } else {
            viewToUse = convertView;
        }

        if (type == 1) {
            HeaderHolder headerHolder = (HeaderHolder) viewToUse.getTag();

            // UPDATE THE GROUP NAME HERE
            headerHolder.mGroupLabel.setText(ResourceUtils.getStringFromCDN(watchNowAdapter.mWatchTitle, "WatchNow"));
        } else {
            WatchNowData currentData = watchNowAdapter.mWatchNowData;

            ChildHolder childHolder = (ChildHolder) viewToUse.getTag();
            // Attaches the row's WatchNowData to the root view under the view_data key and uses
            // the source name as its accessibility description.
            childHolder.mRootView.setTag(R.id.view_data, currentData);
            childHolder.mRootView.setContentDescription(currentData.sourceName);

            // UPDATE THE SOURCE NAME + LABEL HERE
            if (currentData.displayOptions.isAdsupported) {
                // Each visibility is set in both branches because a recycled row may still show
                // another source's indicators.
                childHolder.mType1AdIndicator.setVisibility(View.VISIBLE);
            } else {
                childHolder.mType1AdIndicator.setVisibility(View.GONE);
            }
            childHolder.mType1PriceIndicator.setText(currentData.displayedPrice);
            // The separator shows only when there are multiple prices and the amount is above 0;
            // for example, one price or a 0 amount hides it.
            if (currentData.hasMultiplePrices && currentData.price.amount>0) {
                childHolder.mType1HdSeparator.setVisibility(View.VISIBLE);
            } else {
                childHolder.mType1HdSeparator.setVisibility(View.GONE);
            }
            if (currentData.isHdResolution) {
                childHolder.mType1HdIndicator.setVisibility(View.VISIBLE);
                // With HD the separator reads "| " followed by the cached text, placing it after
                // the HD indicator; without HD it is the cached text alone.
                childHolder.mType1HdSeparator.setText("| " + mHdSeparatorText);
            } else {
                childHolder.mType1HdIndicator.setVisibility(View.GONE);
                childHolder.mType1HdSeparator.setText(mHdSeparatorText);
            }

            childHolder.mType1Label.setImageUrl(currentData.displayOptions.iconUrl, VolleyHelper.getInstance().getImageLoader());
            childHolder.mType1ActionLabel.setText(ResourceUtils.getStringFromCDN(currentData.displayOptions.actionLabel, "WatchNow"));
            childHolder.mType1ActionIcon.setImageUrl(currentData.displayOptions.actionIconUrl, VolleyHelper.getInstance().getImageLoader());
        }
        return viewToUse;
    }


    @Override
    public int getViewTypeCount() {
        // Includes both pinned and non pinned views
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mListData.get(position).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only type 1 (headers) is pinned, matching the rows that isEnabled disables.
        return viewType == 1;
    }

    static class HeaderHolder {
        public TypefacedTextView mGroupLabel;
    }

    static class ChildHolder {
        public RelativeLayout mRootView;
        public NetworkImageView mType1Label;
        public TypefacedTextView mType1AdIndicator;
        public TypefacedTextView mType1HdIndicator;
        public TypefacedTextView mType1HdSeparator;
        public TypefacedTextView mType1PriceIndicator;
        public TypefacedTextView mType1ActionLabel;
        public NetworkImageView mType1ActionIcon;
    }
}
