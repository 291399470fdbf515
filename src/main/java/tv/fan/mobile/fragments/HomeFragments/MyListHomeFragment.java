/*
 * Lists the signed-in user's lists in a RecyclerView grid, with an empty UserList at the front
 * that serves as the create-new-list cell. onCreateView builds the adapter over mListData, fetches
 * every list through MyListPageTask when the user is signed in, and registers a receiver whose
 * listener callback only sets isMyListUpdated. onResume refetches when that flag is set, and
 * onPause clears it. Replies come back through onTaskSucceeded: the all-lists reply rebuilds
 * mListData and requests details for one item per non-empty list, and the details reply fills in
 * each list's backdrop image by matching localId. Adapter clicks go through onItemClick to delete,
 * create or open a list, and are ignored while the progress bar shows.
 */
package tv.fan.mobile.fragments.HomeFragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.CreateListActivity;
import tv.fan.mobile.activities.HomeActivity;
import tv.fan.mobile.adapters.MyListAdapter;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.interfaces.DialogCallback;
import tv.fan.mobile.interfaces.EventClickListener;
import tv.fan.mobile.interfaces.MyListUpdateListener;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.mylist.MyListItem;
import tv.fan.mobile.models.mylist.ParameterizedListItem;
import tv.fan.mobile.models.mylist.UserList;
import tv.fan.mobile.models.userconfiguration.UserConfiguration;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.MyListPageTask;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.DialogUtils;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.MyListUpdateReceiver;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;

public class MyListHomeFragment extends Fragment implements ServerTaskListener,
        EventClickListener, MyListUpdateListener {
    private Gson mFragGson;
    private static final String TAG = "MyListHomeFragment";
    private RecyclerView mWatchListView;
    private ProgressBar mFragProgressBar;
    private UserConfiguration mUserConfiguration;
    private MyListAdapter mWatchListAdapter;
    private MyListPageTask myListPageTask;
    private HomeActivity parentActivity;
    /**
     * Used both as the GridLayoutManager column count and as the span of position 0: 1 in
     * portrait, 2 in any other orientation.
     */
    private int mGirdColumnCount = 1;
    /**
     * The adapter is built over this list and is told notifyDataSetChanged after each change. Once
     * an all-lists reply arrives, index 0 holds the blank create cell and the real lists start at
     * index 1.
     */
    private ArrayList<UserList> mListData = new ArrayList<>();
    private GridLayoutManager mMyListLayoutManager;

    /**
     * Action codes the adapter passes as taskId to onItemClick.
     */
    public static final int DELETE_LIST = 1;
    public static final int CREATE_LIST = 2;
    public static final int OPEN_LIST_DETAILS = 3;
    /**
     * Set by onMyListUpdated, read in onResume and cleared in onPause. Only a broadcast that
     * arrives between a pause and the next resume therefore triggers a reload.
     */
    private boolean isMyListUpdated = false;
    private MyListUpdateReceiver myReceiver = null;

    /**
     * Arguments are empty; all state is built in onCreateView.
     */
    public static MyListHomeFragment newInstance() {

        MyListHomeFragment fragment = new MyListHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);


        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast requires the host to be a HomeActivity, whose progress bar field, Gson and
        // navigation helpers the fragment uses.
        parentActivity = (HomeActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_my_list, container, false);

        super.getActivity().setTitle(getString(R.string.my_list));
        // This layout's progress bar is stored in the activity's shared mProgressBar field, so the
        // activity and this fragment toggle the same view.
        parentActivity.mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mFragProgressBar = parentActivity.mProgressBar;

        mFragGson = parentActivity.mGson;

        mWatchListView = (RecyclerView) view.findViewById(R.id.activity_recycler_view);
        myListPageTask = new MyListPageTask(this);

        setLayoutManager();

        // The user configuration is kept as JSON in shared preferences. updateList reads publicId
        // from it.
        String userString = SharedPrefUtils.getString("user_configuration", "");
        mUserConfiguration = mFragGson.fromJson(userString, UserConfiguration.class);

        mWatchListAdapter = new MyListAdapter(mListData, mUserConfiguration);
        mWatchListView.setAdapter(mWatchListAdapter);
        mWatchListAdapter.setEventListener(this);

        // Signed-out users fetch nothing here; onResume sends them to the browse screen instead.
        if (AuthenticationTask.isSignIn(parentActivity)) {
            updateList();
        }

        try {
            // The receiver is given this fragment as its MyListUpdateListener. Registration pairs
            // with unregisterReceiver in onDestroyView.
            myReceiver = new MyListUpdateReceiver(this);
            parentActivity.registerReceiver(myReceiver, new IntentFilter("tv.fan.mobile.custom.intent.action.MY_LIST_UPDATED"));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Signed-out users leave for BrowseHomeFragment. Signed-in users reload only when an
        // update was flagged since the last pause.
        if (!AuthenticationTask.isSignIn(parentActivity)) {
            setResult();
        } else {
            parentActivity.setNavigationItemAsSelected();

            if (isMyListUpdated) {
                updateList();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isMyListUpdated = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        parentActivity.unregisterReceiver(myReceiver);
    }

    /**
     * Rebuilds the grid for the current orientation. The span lookup makes position 0, the create
     * cell, fill a whole row. In landscape with 2 columns, position 0 takes both columns and the
     * lists after it sit two per row.
     */
    private void setLayoutManager() {
        if (DeviceUtils.getCurrentOrientation(parentActivity) == Configuration.ORIENTATION_PORTRAIT) {
            mGirdColumnCount = 1;
        } else {
            mGirdColumnCount = 2;
        }
        mMyListLayoutManager = new GridLayoutManager(parentActivity, mGirdColumnCount);
        mMyListLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? mGirdColumnCount : 1;
            }
        });
        mWatchListView.setLayoutManager(mMyListLayoutManager);

        mWatchListView.setPadding(0, 0, 0, 0);
    }

    /**
     * The orientation hooks rebuild the layout manager and rebind every item so spans match the
     * new column count.
     */
    public void onLandscapeMode() {
        setLayoutManager();
        mWatchListAdapter.notifyDataSetChanged();
    }

    public void onPortraitMode() {
        setLayoutManager();
        mWatchListAdapter.notifyDataSetChanged();
    }

    /**
     * The visible progress bar also blocks onItemClick until the all-lists reply or a failure
     * hides it.
     */
    private void updateList() {
        mFragProgressBar.setVisibility(View.VISIBLE);
        myListPageTask.getAllList(Urls.getAllListIdUrl(mUserConfiguration.publicId));
    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        switch (taskID) {
            case 28: { // all lists
                // The list is rebuilt from scratch, so a reload never duplicates lists.
                mListData.clear();

                ArrayList<MyListItem> allListItems = (ArrayList<MyListItem>) resp;
                // The navigation drawer is refreshed from the same raw reply.
                parentActivity.updateNavigationView(allListItems, true);

                // Collects one representative item per non-empty list; their details supply the
                // list images.
                ArrayList<ParameterizedListItem> listImage = new ArrayList<>();
                for (int i = 0; i < allListItems.size(); i++) {
                    MyListItem myListItem = allListItems.get(i);
                    UserList list = new UserList();
                    list.mSlug = myListItem.slug;
                    list.mTitle = myListItem.name;
                    list.items = myListItem.items;
                    list.mCategory = myListItem.category;

                    // Empty lists add nothing to listImage, so no image is requested for them.
                    if (myListItem.items.size() > 0) {
                        /*
                            The "I'm a Fan" list takes its image from its first item that is not a person;
                            every other list takes it from its first item.
                         */
                        if (list.mTitle.contains("I'm a Fan")) {
                            for (ParameterizedListItem aFanList : myListItem.items) {
                                if (!aFanList.type.contains("person")) {
                                    list.localId = aFanList.id;
                                    listImage.add(aFanList);
                                    break;
                                }
                            }
                        } else {
                            ParameterizedListItem otherListITems = myListItem.items.get(0);
                            list.localId = otherListITems.id;
                            listImage.add(otherListITems);
                        }
                    }
                    mListData.add(list);
                }

                // Skips the details request when every list is empty.
                if (listImage.size() > 0) {
                    myListPageTask.getOverViewDetails(listImage, 3);
                }

                // For create new list item
                mListData.add(0, new UserList());

                // At this point index 0 holds the blank create cell and the real lists follow in
                // reply order. For example, three lists from the server give four adapter rows.
                mWatchListAdapter.notifyDataSetChanged();
                mFragProgressBar.setVisibility(View.GONE);
            }
            break;

            case 3: { // content details
                // Each detail is matched by id against every list's localId. A match whose
                // backdrop list is non-empty takes its first backdrop as mPath.
                ArrayList<TileDetails> response = (ArrayList<TileDetails>) resp;

                for (int i = 0; i < response.size(); i++) {
                    TileDetails tileDetails = response.get(i);
                    if(tileDetails != null && tileDetails.tileData != null) {
                        for (UserList userListItems : mListData) {
                            if (tileDetails.id == userListItems.localId) {
                                if (tileDetails.tileData.contentImages.backDropImages != null && response.get(i).tileData.contentImages.backDropImages.size() > 0) {
                                    userListItems.mPath = tileDetails.tileData.contentImages.backDropImages.get(0);
                                }
                            }
                        }
                    } else {
                        LogUtils.e(TAG," ServerTaskId.CONTENT_DETAILS tileDetails or tileDetails.tileData is NULL ");
                    }
                }

                mWatchListAdapter.notifyDataSetChanged();
            }
            break;

            case 64: {
                // Lists changed, so reload them.
                updateList();
            }
            break;

            case 45: {
                setResult();
            }

            default: {
            }
        }
    }

    @Override
    public void onTaskFailed(int taskID, Object error) {
        // Any failed task only hides the progress bar, which re-enables clicks; mListData keeps
        // its previous contents.
        mFragProgressBar.setVisibility(View.GONE);
    }

    /**
     * Leaves this screen for the browse fragment whenever the user is found signed out.
     */
    private void setResult() {
        parentActivity.startFragmentOrHomeActivity("BrowseHomeFragment", null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 11 is the request code used by startCreateNewListActivity. A successful return while
        // signed out redirects to browse.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            if (!AuthenticationTask.isSignIn(parentActivity)) {
                setResult();
            }
        }
    }

    @Override
    public void onItemClick(int position, int taskId) {
        // A visible progress bar marks a pending fetch or delete, so clicks are dropped until it
        // hides.
        if(mFragProgressBar.getVisibility() == View.VISIBLE) {
            LogUtils.d(TAG," Network Operation is in Progress.. onItemClick disabled");
            return;
        }


        switch (taskId) {
            case DELETE_LIST:
                // position indexes mListData, which includes the create cell at index 0.
                UserList list = mListData.get(position);

                showListDeleteAlert("" + list.mSlug);
                MixPanel.getsInstance().trackMyListEvent("Delete List", list);
                break;

            case CREATE_LIST:
                startCreateNewListActivity();
                break;

            case OPEN_LIST_DETAILS:
                startListDetailsActivity(position);
                break;

            default:
        }
    }

    private void startCreateNewListActivity() {
        Intent newList = new Intent(parentActivity, CreateListActivity.class);
        newList.putExtra("set_background_bitmap", true);
        newList.putExtra("content_title", "new");
        // Request code 11 brings the result back to onActivityResult.
        startActivityForResult(newList, 11);
    }

    /**
     * Deletion runs only after the user confirms. The progress bar then blocks further clicks
     * while the delete task is pending.
     */
    private void showListDeleteAlert(final String slug) {
        DialogUtils.showAlertDialog(parentActivity, ResourceUtils.getString(R.string.confirmation),
                ResourceUtils.getString(R.string.is_delete_list), new DialogCallback() {
                    @Override
                    public void onOk() {
                        mFragProgressBar.setVisibility(View.VISIBLE);
                        myListPageTask.deleteUserList(slug);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * The chosen UserList is serialized to JSON for the detail fragment, and this fragment is
     * recorded as the one to return to.
     */
    private void startListDetailsActivity(int position) {
        UserList userList = mListData.get(position);
        MixPanel.getsInstance().trackMyListEvent("List Select", userList);
        parentActivity.setPreviousFragment("MyListHomeFragment");
        parentActivity.startFragmentOrHomeActivity("MyListDetailHomeFragment", mFragGson.toJson(userList, UserList.class));
    }

    /**
     * Only flags the change; the reload waits for the next onResume.
     */
    @Override
    public void onMyListUpdated() {
        isMyListUpdated = true;
    }

}
