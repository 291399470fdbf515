package tv.fan.mobile.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.PDPActivity;
import tv.fan.mobile.adapters.CastAndCrewListAdapter;
import tv.fan.mobile.models.cdp.CastCrew;
import tv.fan.mobile.models.up.LogicalParentInfo;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.CDPDetailPageTask;
import tv.fan.mobile.utils.ImageUtils;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;

/**
 * This class shows all the cast and crew information.
 * It is having a list of a cast and crew person images and names.
 */
public class CastAndCrewFragment extends Fragment implements ImageUtils.BlurListener, ServerTaskListener {
    public static final String TAG = CastAndCrewFragment.class.getSimpleName();
    private ArrayList<CastCrew> mListData;
    private LinearLayout mReviewRootView;
    private CastAndCrewListAdapter mListAdapter;
    private ListView mListView;
    private int mTotalCount = 0;
    private int mPage = 1;
    private boolean mIsLoading = true;
    // Set when a page fails; the user's next drag turns paging back on for that page.
    private boolean mPageFailed;
    private String mField;
    private String mContentType;
    private int mId;
    private LogicalParentInfo mParentInfo = null;
    private CDPDetailPageTask mCdpDetailPageTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListData = new ArrayList<>();
        //get data passed by the calling fragment
        Bundle bundle = getArguments();

        if (bundle != null) {
            // Keeps the parent's back-navigation targets so they can be forwarded to the person
            // detail screen opened from this list.
            mParentInfo = new LogicalParentInfo(bundle.getString("activity_to_start", null),
                    bundle.getString("fragment_to_start", null),
                    bundle.getString("sound_track_data", null));
            LogUtils.d(TAG, " UP Cast and Crew = " + mParentInfo.getString());

            String castCrewString = bundle.getString("content_data");
            if (castCrewString != null) {
                Type dataType = new TypeToken<ArrayList<CastCrew>>() {
                }.getType();
                mListData = new Gson().fromJson(castCrewString, dataType);
                // The first item carries the paging metadata (total, type, id, field) for the
                // whole list. With an empty list the task is never created, but mTotalCount stays
                // 0, so checkServerData never reaches the task.
                if (mListData.size() > 0) {
                    mTotalCount = mListData.get(0).total;
                    //Get fixed meta data for call
                    mContentType = mListData.get(0).type;
                    mId = mListData.get(0).id;
                    mField = mListData.get(0).field;
                    mCdpDetailPageTask = new CDPDetailPageTask(this);
                }
            }
        }
        // The adapter is given this same list object, so addAll in onTaskSucceeded shows up in it
        // after notifyDataSetChanged. Replacing mListData later would detach the list from the
        // adapter.
        mListAdapter = new CastAndCrewListAdapter(mListData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        mReviewRootView = (LinearLayout) view.findViewById(R.id.root_view);
        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setAdapter(mListAdapter);

        //Scroll listener to infinite load the list
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mPageFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    mPageFailed = false;
                    mIsLoading = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Starts the next load once the last visible row is within 10 rows of the end. For
                // example, with 100 rows loaded, seeing rows 85 to 91 gives 92 > 90 and triggers a
                // load.
                if (firstVisibleItem + visibleItemCount > (totalItemCount - 10) && mIsLoading) {
                    checkServerData();
                }
            }
        });

        //Click on list item, open pdp detail of the person
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes mListData directly, which assumes the list has no header
                // rows.
                CastCrew person = mListData.get(position);
                Intent intent = new Intent(getActivity(), PDPActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("bundlePersonTitle", person.personName);
                String url = mListData.get(position).imageName;
                bundle.putString("bundlePersonPath", url);
                bundle.putInt("PersonId", person.personId);
                intent.putExtras(bundle);

                //Set up parent
                if (mParentInfo != null) {
                    intent.putExtra("activity_to_start", mParentInfo.getActivityName());
                    intent.putExtra("fragment_to_start", mParentInfo.getFragment());
                    intent.putExtra("sound_track_data", mParentInfo.getExtraData());
                }
                startActivityForResult(intent, 6);
                MixPanel.getsInstance().trackPerson(person, position, "Cast & Crew Details");
            }
        });
        return view;
    }

    /**
     * Infinite load the list if we have info
     */
    private void checkServerData() {
        // Only asks for another page while the total reported with the first item is larger than
        // what is already held. Each call advances mPage first, so page 2 is the first one
        // fetched, after the bundle data that counts as page 1.
        if (mTotalCount > mListData.size()) {
            try {
                mPage++;
                JSONObject obj = new JSONObject();
                JSONArray array = new JSONArray();

                obj.put("type", mContentType);
                obj.put("id", mId);
                obj.put("field", mField);
                obj.put("page", mPage);
                // Pages hold 20, as the first cast page that the bundle brings.
                obj.put("per_page", 20);

                array.put(obj);
                obj = new JSONObject();
                obj.put("items", array);
                mCdpDetailPageTask.getCastAadCrewData(obj);
                // Clearing mIsLoading stops onScroll from firing another request while this one is
                // in flight. It is set back to true in onTaskSucceeded, and after a failed page on
                // the user's next drag, so the same page is asked for again.
                mIsLoading = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onComplete(Bitmap blurredImage) {
        Drawable mDrawable = new BitmapDrawable(getResources(), blurredImage);
        mReviewRootView.setBackground(mDrawable);
    }


    /**
     * success result
     */
    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        switch (taskID) {
            // Both task IDs deliver a page of CastCrew items that is appended to the end of the
            // list.
            case 68:
            case 69:
                ArrayList<CastCrew> data = (ArrayList<CastCrew>) resp;
                //add new items of list data
                mListData.addAll(data);
                mListAdapter.notifyDataSetChanged();
                //if server is able to load more data then enable mIsLoading to infinite load the list
                mIsLoading = true;
                break;
        }
    }

    /**
     * failed result
     */
    @Override
    public void onTaskFailed(int taskID, Object error) {
        if (!mIsLoading && !mPageFailed) {
            mPage--;
            mPageFailed = true;
        }
        mListAdapter.notifyDataSetChanged();
    }

}
