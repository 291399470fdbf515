/*
 * Backs a list of time zones with two parallel arrays: mTimeZoneIds gives each row's text and the
 * row count, and mTimeZoneName is checked against the current lineup time zone to show a check
 * mark. getView reuses row views through a ViewHolder stored with setTag, and setName changes
 * which rows are marked.
 */
package tv.fan.mobile.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import tv.fan.mobile.R;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.TypefacedTextView;

public class TimeZoneAdapter extends BaseAdapter {

	private String[] mTimeZoneIds;
	private String mCurrentTimezone;
	private String[] mTimeZoneName;

	/**
	 * timeZoneName must be at least as long as listData, since getView indexes both arrays with
	 * the same position.
	 */
	public TimeZoneAdapter(String[] timeZoneName, String[] listData, String lineupTimezone) {
		this.mTimeZoneIds = listData;
		this.mTimeZoneName = timeZoneName;
		this.mCurrentTimezone = lineupTimezone;
	}

	@Override
	public int getCount() {
		return mTimeZoneIds.length;
	}

	@Override
	public Object getItem(int position) {
		return mTimeZoneIds[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

    /**
     * Does not notify the list, so visible rows keep their old check mark until they are redrawn.
     */
    public void setName(String lineup) {
        this.mCurrentTimezone = lineup;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = ResourceUtils.getLayout(R.layout.view_time_zone_list_item, parent);
			holder = new ViewHolder();

			holder.timeZoneName = (TypefacedTextView) convertView.findViewById(R.id.time_zone_text);
			holder.timeZoneCheck = (ImageView) convertView.findViewById(R.id.time_zone_check_box);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Uses a substring match, not equality, so more than one row can be marked; a current
		// value of "Eastern" marks every name that contains it.
		if(mTimeZoneName[position].contains(mCurrentTimezone)){
			holder.timeZoneCheck.setVisibility(View.VISIBLE);
        } else {
			// INVISIBLE rather than GONE keeps the check mark's space, so the text does not shift
			// between rows.
			holder.timeZoneCheck.setVisibility(View.INVISIBLE);
        }

		holder.timeZoneName.setText(mTimeZoneIds[position]);

		return convertView;
	}

	static class ViewHolder {
		public TypefacedTextView timeZoneName;
		public ImageView timeZoneCheck;
	}
}
