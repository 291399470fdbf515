/*
 * Shows the lineup time zones as a checked list, sends a tapped zone to the profile and saves it
 * locally only once the server accepts it. onCreate loads two string arrays that must line up by
 * index: ids for the adapter's check mark and labels for display and analytics. onItemClick and
 * onTaskSucceeded both index these arrays with the same position. mSelectedPosition carries the
 * tap across to the asynchronous success callback, where the activity stores the pick and closes.
 */
package tv.fan.mobile.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.TimeZoneAdapter;
import tv.fan.mobile.servercommunication.tasks.SettingTask;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;

/**
 * Lets the user pick the lineup time zone. The pick is sent to the profile (SettingTask task 5);
 * once saved it is stored as "user_current_time_zone" (id) and "user_current_time_zone_value"
 * (label), and the screen returns RESULT_OK so the caller rereads it.
 */
public class TimeZoneActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String DEFAULT_TIMEZONE = "America/New_York";

    private String[] mTimeZoneKeys;
    private String[] mTimeZoneValues;
    private TimeZoneAdapter mTimeZoneAdapter;
    private SettingTask mSettingTask;
    /**
     * Stays -1 until a row is tapped, so a time-zone success with no pick stores nothing.
     */
    private int mSelectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);
        setNavigationIndicator(false);
        setTitle(ResourceUtils.getString(R.string.base_time_zone));

        mTimeZoneKeys = ResourceUtils.getStringArray(R.array.time_zone_array_key);
        mTimeZoneValues = ResourceUtils.getStringArray(R.array.time_zone_array_value);
        String currentTimeZone = SharedPrefUtils.getString("user_current_time_zone", DEFAULT_TIMEZONE);
        // Falls back again in case a null is stored, so the adapter always gets an id to check.
        if (currentTimeZone == null) {
            currentTimeZone = DEFAULT_TIMEZONE;
        }

        mSettingTask = new SettingTask(this);
        // The adapter checks rows by the ids and shows the labels.
        mTimeZoneAdapter = new TimeZoneAdapter(mTimeZoneKeys, mTimeZoneValues, currentTimeZone);
        ListView timeZoneList = (ListView) findViewById(R.id.time_zone_list);
        timeZoneList.setAdapter(mTimeZoneAdapter);
        timeZoneList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mSelectedPosition = position;
        // The check mark moves at once, before the server replies; the stored zone changes only in
        // onTaskSucceeded.
        mTimeZoneAdapter.setName(mTimeZoneKeys[position]);
        mTimeZoneAdapter.notifyDataSetChanged();
        mSettingTask.updateTimeZone(mTimeZoneKeys[position]);
        MixPanel.getsInstance().trackTimeZone(mTimeZoneValues[position]);
    }

    @Override
    public void onTaskSucceeded(int taskId, Object obj) {
        super.onTaskSucceeded(taskId, obj);
        // The position is read when the reply arrives, so after several quick taps the row tapped
        // last is the one saved.
        if (taskId == SettingTask.TIME_ZONE && mSelectedPosition != -1) {
            SharedPrefUtils.updateString("user_current_time_zone", mTimeZoneKeys[mSelectedPosition]);
            SharedPrefUtils.updateString("user_current_time_zone_value", mTimeZoneValues[mSelectedPosition]);
            setResult(RESULT_OK);
            finish();
        }
    }
}
