/*
 * Lists the TV events for one tile; both arrive as JSON strings in the intent extras and are
 * parsed with Gson. The same event list feeds the adapter and the click handler, so a tapped
 * position indexes straight into it. When the on_tv_from flag is set and the event's episode id is
 * not -1, a tap opens EpisodeDetailActivity. It passes along the episode id, the tile JSON, the
 * air date and the parent screen info.
 */
package tv.fan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.ContentOnTvAdapter;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.ontv.OnTvList;
import tv.fan.mobile.models.ontv.OnTvListItem;
import tv.fan.mobile.models.up.LogicalParentInfo;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.views.RecyclerItemClickListener;

public class OnTvListingContentActivity extends BaseActivity {

    public static final String TAG = OnTvListingContentActivity.class.getSimpleName();
    private RecyclerView mOnTvListView;
    private ContentOnTvAdapter mOnTvListingContentAdapter;
    private OnTvList mOnTvList;
    /**
     * Read from the on_tv_from extra; it is given to the adapter and must be true for a tap to
     * open an episode.
     */
    private boolean mIsEnabled = false;
    private TileDetails mTileData;
    /**
     * Built from the activity_to_start, fragment_to_start and sound_track_data extras and
     * forwarded unchanged to the episode screen.
     */
    private LogicalParentInfo mParentInfo = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_on_tv_listing_view);
        setNavigationIndicator(false);
        Bundle bundle = getIntent().getExtras();
        String tvListDataString = bundle.getString("bundleKey");
        mOnTvList = mGson.fromJson(tvListDataString, OnTvList.class);
        String tileDataString = bundle.getString("bundleTileData");
        mTileData = mGson.fromJson(tileDataString, TileDetails.class);
        setTitle(mTileData.tileData.title);
        mParentInfo = new LogicalParentInfo(bundle.getString("activity_to_start",null)
                ,bundle.getString("fragment_to_start",null),
                bundle.getString("sound_track_data",null));

        LogUtils.d(TAG, " UP onTV = "+mParentInfo.getString());

        mIsEnabled = bundle.getBoolean("on_tv_from",false);
        mOnTvListingContentAdapter = new ContentOnTvAdapter(  mOnTvList.eventList,mIsEnabled);
        mOnTvListView= (RecyclerView) findViewById(R.id.on_tv_listing_content_list);
        mOnTvListView.setLayoutManager(new LinearLayoutManager(this));
        // Item changes do not alter the RecyclerView's own size, so it can skip re-measuring
        // itself when the data changes.
        mOnTvListView.setHasFixedSize(true);
        mOnTvListView.setAdapter(mOnTvListingContentAdapter);
        mOnTvListView.addOnItemTouchListener(new RecyclerItemClickListener(OnTvListingContentActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OnTvListItem onTvListItem = mOnTvList.eventList.get(position);
                // An episodeId of -1 marks an event without an episode; such taps do nothing, and
                // so does every tap when the flag is off.
                if(onTvListItem.episodeId!=-1 && mIsEnabled)
                {
                    Bundle mSendDataBundle = new Bundle();
                    //Adding data to the bundle.
                    mSendDataBundle.putInt("episodeTitle details", onTvListItem.episodeId);
                    // The tile is serialized again so the episode screen receives it in the same
                    // JSON form this screen was given.
                    mSendDataBundle.putString("tile_details", new Gson().toJson(mTileData, TileDetails.class));
                    mSendDataBundle.putString("date", onTvListItem.originalAirDate);
                    Intent episodeIntent = new Intent(OnTvListingContentActivity.this, EpisodeDetailActivity.class);
                    episodeIntent.putExtras(mSendDataBundle);

                    if(mParentInfo!=null){
                        episodeIntent.putExtra("activity_to_start", mParentInfo.getActivityName());
                        episodeIntent.putExtra("fragment_to_start", mParentInfo.getFragment());
                        episodeIntent.putExtra("sound_track_data", mParentInfo.getExtraData());
                    }

                    startActivity(episodeIntent);
                    MixPanel.getsInstance().trackOnTVEpisodeEvent(onTvListItem, "On TV Details");
                }
            }
        })); //set the OnItemClickListener
    }

}
