package tv.fan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.PlaybackOptionListAdapter;
import tv.fan.mobile.models.watchnow.WatchNowData;
import tv.fan.mobile.utils.ResourceUtils;

/**
 * Lets the user pick one of several internal playback sources. The picked row goes back to the
 * caller as "playback_items_position", an index into the "playback_items" list it sent.
 */
public class PlaybackActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = PlaybackActivity.class.getSimpleName();
    private ListView mPlaybackOptionList;
    private PlaybackOptionListAdapter mPlaybackOptionListAdapter;
    private ArrayList<WatchNowData> mPlaybackOptionItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_options);
        setNavigationIndicator(false);
        setTitle(ResourceUtils.getString(R.string.play));

        Bundle bundle = getIntent().getExtras();
        int runTime = 0;
        if (bundle != null) {
            // The options arrive as JSON of ArrayList<WatchNowData>, in the order the caller keeps
            // them, so a row position is also the caller's index.
            Type type = new TypeToken<ArrayList<WatchNowData>>(){}.getType();
            // This replaces the empty default only when extras exist; without them the list shows
            // no rows.
            mPlaybackOptionItems = mGson.fromJson(bundle.getString("playback_items", ""), type);
            runTime = bundle.getInt("run_time", 0);
        }

        mPlaybackOptionList = (ListView) findViewById(R.id.playback_option_list);
        // runTime is 0 when the caller sends none.
        mPlaybackOptionListAdapter = new PlaybackOptionListAdapter(mPlaybackOptionItems, runTime);
        mPlaybackOptionList.setAdapter(mPlaybackOptionListAdapter);
        mPlaybackOptionList.setOnItemClickListener(this);
    }

    /**
     * A row's position is the caller's index, so the caller must not reorder or change its list
     * before this result arrives.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        result.putExtra("playback_items_position", position);
        // Only a click sets RESULT_OK; leaving with back returns RESULT_CANCELED and no position.
        setResult(RESULT_OK, result);
        finish();
    }
}
