/*
 * Loading runs in two steps through NewEpisodeListTask. onCreate sends the stored season stubs to
 * getFullSeasonDetails, and task 75 rebuilds mSeasonList from the returned details. For a
 * signed-in user, task 33 then merges seen counts into the same list. mSeasonList is the list
 * SeasonListAdapter was built with, so it is refilled in place and each change is followed by
 * notifyDataSetChanged. The progress bar stays up from the first request until the last step
 * finishes or a task fails.
 */
package tv.fan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.SeasonListAdapter;
import tv.fan.mobile.helper.EpisodeListHelper;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.episode.MoreSeason;
import tv.fan.mobile.models.episode.SeasonNew;
import tv.fan.mobile.models.season.SeasonDetails;
import tv.fan.mobile.models.season.SeasonListObject;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.NewEpisodeListTask;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.views.RecyclerItemClickListener;

/**
 * Lists every season of a series, with seen counts for signed-in users. The seasons come from the
 * preferences EpisodeListActivity keeps for the content id, in the same reversed order, so the
 * chosen row is returned as "content_position", an index into EpisodeListActivity's season list.
 */
public class SeasonListActivity extends BaseActivity {

    public static final String TAG = SeasonListActivity.class.getSimpleName();

    private RecyclerView mSeasonListView;
    private SeasonListAdapter mSeasonListAdapter;
    /**
     * Filled by EpisodeListHelper and read by row position in the click listener, so a clicked
     * position is also the index that goes back to the caller.
     */
    private ArrayList<SeasonListObject> mSeasonList = new ArrayList<>();
    private NewEpisodeListTask mNewEpisodeListTask;
    private TileDetails mTileDetails;
    /**
     * Row to scroll to once seasons load, taken from "item_position"; defaults to 0.
     */
    private int mPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_season_list);
        setNavigationIndicator(false);

        mSeasonListView = (RecyclerView) findViewById(R.id.season_list);
        mSeasonListView.setLayoutManager(new LinearLayoutManager(this));
        mSeasonListAdapter = new SeasonListAdapter(mSeasonList, this);
        mSeasonListView.setAdapter(mSeasonListAdapter);
        mSeasonListView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes mSeasonList directly. Before task 75 fills the list there are
                // no rows to click.
                MixPanel.getsInstance().trackSeason(mSeasonList.get(position), position);
                Intent data = new Intent();
                data.putExtra("content_position", position);
                // Choosing a season changes nothing the caller has to refresh.
                data.putExtra("setting_change", false);
                setResult(RESULT_OK, data);
                finish();
            }
        }));
        mNewEpisodeListTask = new NewEpisodeListTask(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Despite its name, this extra carries the content id, which prefixes the preference
            // keys. For example, id 42 reads "42more_season" and "42tile_details".
            int contentId = bundle.getInt("content_position", 0);
            mPosition = bundle.getInt("item_position", 0);
            // An absent preference parses to null, so the checks below send no request and the
            // list stays empty.
            MoreSeason moreSeason = mGson.fromJson(SharedPrefUtils.getString(contentId + "more_season", ""), MoreSeason.class);
            mTileDetails = mGson.fromJson(SharedPrefUtils.getString(contentId + "tile_details", ""), TileDetails.class);
            if (mTileDetails != null && mTileDetails.tileData != null) {
                setTitle(mTileDetails.tileData.title);
            }
            if (moreSeason != null && moreSeason.data != null && moreSeason.data.size() > 0) {
                // Same order as EpisodeListActivity, whose season positions index the reversed
                // list; the multi-get answers in request order.
                Collections.reverse(moreSeason.data);
                // Shown only when a request is actually sent; the task callbacks below are what
                // hide it.
                mProgressBar.setVisibility(View.VISIBLE);
                mNewEpisodeListTask.getFullSeasonDetails(moreSeason.data);
            }
        }
    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        super.onTaskSucceeded(taskID, resp);
        switch (taskID) {
            case 75:
                // Cleared first so a repeated response replaces the seasons instead of appending
                // duplicates.
                mSeasonList.clear();
                EpisodeListHelper.updateSeasonList((ArrayList<SeasonDetails>) resp, mSeasonList, mTileDetails);
                mSeasonListAdapter.notifyDataSetChanged();
                // Runs after notifyDataSetChanged so the adapter already reports the new rows.
                mSeasonListView.scrollToPosition(mPosition);
                // The seen-count request needs a signed-in user and at least one season. Otherwise
                // loading ends here and the bar is hidden.
                if (AuthenticationTask.isSignIn(this) && mSeasonList.size() > 0) {
                    mNewEpisodeListTask.getSeenNumber(mSeasonList);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
                break;
            case 33:
                // Works on the list built by task 75; this step only follows it, since
                // getSeenNumber is sent only from the case 75 branch.
                EpisodeListHelper.updateSeenCount((ArrayList<SeasonNew>) resp, mSeasonList);
                mSeasonListAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onTaskFailed(int taskID, Object error) {
        // A failure of either request only hides the bar; the list keeps whatever it already
        // holds, which may be empty.
        mProgressBar.setVisibility(View.GONE);
    }
}
