/*
 * Lists streaming services for a ListView, each with a logo and an on/off switch. mKeyValues holds
 * the keys of services that are switched off, so a switch is shown on when its key is absent.
 * Toggling a switch edits that same list in place, hands it to the OnItemStateChangeListener and
 * logs the change to MixPanel. Releasing a touch on any switch also broadcasts a refresh intent,
 * and updateKey replaces the key list and redraws every row.
 */
package tv.fan.mobile.adapters;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import tv.fan.mobile.FanTv;
import tv.fan.mobile.R;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.settings.ServiceListData;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;

public class MyServiceAdapter extends BaseAdapter {
    private ArrayList<ServiceListData> mListData;
    /**
     * Shared with the caller: the list passed in is changed directly, and the same instance is
     * passed back in every onStateChanged call.
     */
    private ArrayList<String> mKeyValues;
    private OnItemStateChangeListener mStateChangeListener;
    private ImageLoader mImageLoader;
    /**
     * Holds the state from the most recent toggle of any row, not a value per row.
     */
    private boolean isChecked = true;

    public MyServiceAdapter(ArrayList<ServiceListData> myListItems, ArrayList<String> keys,
                            OnItemStateChangeListener listener) {
        mImageLoader = VolleyHelper.getInstance().getImageLoader();
        mListData = myListItems;
        mKeyValues = keys;
        mStateChangeListener = listener;
    }

    @Override
    public int getCount() {
        return  mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Replaces the list of switched-off keys and rebinds the visible rows so their switches match
     * it.
     */
    public void updateKey(ArrayList<String> keys) {
        mKeyValues = keys;
        notifyDataSetChanged();
    }

    public interface  OnItemStateChangeListener {
        void onStateChanged(ArrayList<String> keys);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final ServiceListData data = mListData.get(position);
        if(convertView == null) {
            convertView = ResourceUtils.getLayout(R.layout.view_my_service_list_item, parent);
            holder = new ViewHolder();
            holder.serviceImageView = (NetworkImageView) convertView.findViewById(R.id
                    .service_images);
            holder.serviceSwitchButton = (Switch) convertView.findViewById(R.id.service_switch);
            holder.serviceSwitchButton.setTextOn(ResourceUtils.getString(R.string
                    .toggle_on));
            holder.serviceSwitchButton.setTextOff(ResourceUtils.getString(R.string
                    .toggle_off));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The old listener is removed before setChecked, otherwise restoring a recycled row's
        // state would fire the previous row's listener and edit the key list.
        holder.serviceSwitchButton.setOnCheckedChangeListener(null);
        // Set the Logic for Toggle Switch initial state here.
        if(mKeyValues.contains(data.key)) {
            holder.serviceSwitchButton.setChecked(false);
        } else  {
            holder.serviceSwitchButton.setChecked(true);
        }
        // The position is stored on the switch and read back in the callback, so the handler
        // always uses the row's current binding.
        holder.serviceSwitchButton.setTag(R.id.position,position);
        holder.serviceSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                int checkPosition = (int) buttonView.getTag(R.id.position);
                // Called only when the Switch really changes its state.
                isChecked = checked;
                String key = mListData.get(checkPosition).key;
                // Switching off adds the key and switching on removes it.
                if(!isChecked)
                    mKeyValues.add(key);
                else
                    mKeyValues.remove(key);
                // The listener receives the adapter's own list, so it already sees the key that
                // was added or removed.
                mStateChangeListener.onStateChanged(mKeyValues);
                MixPanel.getsInstance().trackMyServicesToggle("Service Toggle",key,isChecked);
            }
        });
        // The broadcast is sent on every ACTION_UP, whether or not the switch changed state;
        // returning false leaves the event to the Switch so it still toggles.
        holder.serviceSwitchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        // Broadcast a request to refresh the recommendations
                        Intent intent = new Intent();
                        intent.setAction("tv.fan.mobile.custom.intent.action.REFRESH_RECOMMENDED_FOR_YOU");
                        FanTv.getAppContext().sendBroadcast(intent);
                }
                return false;
            }
        });

        holder.serviceImageView.setImageUrl(data.path,mImageLoader);
        return convertView;
    }

    static class ViewHolder {
        public NetworkImageView serviceImageView;
        public Switch serviceSwitchButton;
    }
}
