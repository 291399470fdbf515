/*
 * A form that either creates a custom list or edits an existing one, with the mode chosen by the
 * "content_title" extra. In edit mode the list is fetched by its slug id, and the fields are
 * prefilled when that reply arrives. onClick checks the lengths of the name and description,
 * builds the JSON body and sends it through MyListPageTask, either to the create endpoint or to
 * the list's slug URL. Replies arrive by task ID: success finishes with RESULT_OK, and failure
 * restores the form and shows an error dialog.
 */
package tv.fan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.models.mylist.CreateListError;
import tv.fan.mobile.models.mylist.MyListItem;
import tv.fan.mobile.models.mylist.ParameterizedListItem;
import tv.fan.mobile.servercommunication.tasks.MyListPageTask;
import tv.fan.mobile.utils.DialogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;

public class CreateListActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{

    private EditText mListTitle, mListDesc;
    /**
     * The slug id is used both to fetch and to update the list, and it is compared against the
     * slug in the fetch reply.
     */
    private int mListId;
    private boolean mIsCdpPage = false;
    private String mTitle;
    private Switch mListPrivacy;
    private ImageView mListCreatedImage;
    private LinearLayout mCreateListLayout;
    private MyListPageTask mMyListPageTask;
    private MyListItem mMyListItem = null;
    private Button mCreateList;
    private int mContentId;
    private String nContentType;
    /**
     * The generic list type used to parse the "total_items" extra back into items.
     */
    private Type mListType = new TypeToken<ArrayList<ParameterizedListItem>>(){}.getType();
    /**
     * Replaced in onCreate by the parsed extra, and read only when an edit is saved.
     */
    private ArrayList<ParameterizedListItem> mTotalItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_list);
        setNavigationIndicator(false);
        Bundle extras = getIntent().getExtras();
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mListTitle = (EditText) findViewById(R.id.custom_list_title);
        mListDesc = (EditText) findViewById(R.id.custom_list_desc);
        mListPrivacy = (Switch) findViewById(R.id.list_private);
        mCreateListLayout = (LinearLayout) findViewById(R.id.create_list_layout);
        mListCreatedImage = (ImageView) findViewById(R.id.list_created_image);
        mCreateList = (Button) findViewById(R.id.create_custom_list);
        mCreateList.setOnClickListener(this);
        mMyListPageTask = new MyListPageTask(this);
        // Requires extras with a "content_title", because the mode check calls equalsIgnoreCase on
        // this value.
        mTitle = extras.getString("content_title");
        mListId = extras.getInt("parameter");
        mContentId = extras.getInt("id");
        nContentType = extras.getString("type");
        mIsCdpPage = extras.getBoolean("cdp_page", false);
        mTotalItems = new Gson().fromJson(extras.getString("total_items", ""), mListType);
        // Any title other than "new" means an existing list is being edited
        if (!mTitle.equalsIgnoreCase("new")) {
            setTitle(ResourceUtils.getString(R.string.edit_list));
            mMyListPageTask.getSingleList(Urls.getSlugUrl(mListId));
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            // In create mode the listener is attached at once. In edit mode it is attached only
            // after the task 27 reply, so prefilling the switch with setChecked does not log a
            // privacy toggle.
            mListPrivacy.setOnCheckedChangeListener(this);
            setTitle(ResourceUtils.getString(R.string.create_list));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MixPanel.getsInstance().trackCreateList("List Privacy Toggle", isChecked);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_custom_list) {
            String title = mListTitle.getText().toString();
            String desc = mListDesc.getText().toString();
            boolean isPrivate = mListPrivacy.isChecked();
            // An empty name is rejected, and names of 60 or more characters are rejected, so 59 is
            // the longest allowed. A description of 1000 characters passes, while 1001 is
            // rejected.
            if (title.length() == 0) {
                DialogUtils.showAlertDialog(this, ResourceUtils.getString(R.string.list_name_error));
            }   else if (title.length() < 60) {
                if (desc.length() > 1000) {
                    DialogUtils.showAlertDialog(this, ResourceUtils.getString(R.string.description_error));
                } else {
                        JSONObject object = new JSONObject();
                        try {
                            // The form is hidden before the request is sent, and onTaskFailed
                            // makes it visible again.
                            mCreateListLayout.setVisibility(View.INVISIBLE);
                            mListCreatedImage.setVisibility(View.VISIBLE);
                            object.put("name", title);
                            object.put("description", desc);
                            // The body field means public, so the privacy switch is inverted.
                            object.put("public", !isPrivate);
                            if (mTitle.equalsIgnoreCase("new")) {
                                // Only when the form was opened from a content page does the new
                                // list start with that one item, described by its type and id.
                                if (mIsCdpPage) {
                                    JSONArray jsonArray = new JSONArray();
                                    JSONObject arrayObject = new JSONObject();
                                    arrayObject.put("type", nContentType);
                                    arrayObject.put("id", mContentId);
                                    jsonArray.put(arrayObject);
                                    object.put("items", jsonArray);
                                }
                                String createListUrl = ResourceUtils.getBaseUrl() + Urls.CREATE_CUSTOM_LIST;
                                // Create is sent as operation 1, and an edit below is sent as
                                // operation 2 to the list's slug URL.
                                mMyListPageTask.doCustomListOperation(object, createListUrl, 1);
                            }   else {
                                JSONArray jsonArray = new JSONArray();
                                // Every item passed in through total_items is written back with
                                // its type and id, so the edit body carries the full item set.
                                for (int i = 0; i < mTotalItems.size(); i++) {
                                    JSONObject arrayObject = new JSONObject();
                                    arrayObject.put("type", mTotalItems.get(i).type);
                                    arrayObject.put("id", mTotalItems.get(i).id);
                                    jsonArray.put(arrayObject);
                                }
                                object.put("items", jsonArray);
                                mMyListPageTask.doCustomListOperation(object, Urls.getSlugUrl(mListId), 2);
                            }
                            // Always logged with false, whatever the privacy setting.
                            MixPanel.getsInstance().trackCreateList("Create List", false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }   else {
                    DialogUtils.showAlertDialog(this, ResourceUtils.getString(R.string.name_max_error));
                }
            }
        }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        super.onTaskSucceeded(taskID, resp);
        if (taskID == 45) {
            setResult(RESULT_OK);
            finish();
        } else if (taskID == 29) {
            // The returned lists refresh the navigation, the edited name goes back to the caller
            // as "seasontitle", and the list-updated broadcast is sent before finishing.
            ArrayList<MyListItem> refreshList = (ArrayList<MyListItem>)resp;
            updateNavigationView(refreshList, true);
            mListCreatedImage.setVisibility(View.INVISIBLE);
            Intent editIntent = new Intent();
            editIntent.putExtra("seasontitle", mListTitle.getText().toString());
            setResult(RESULT_OK, editIntent);
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("tv.fan.mobile.custom.intent.action.MY_LIST_UPDATED");
            sendBroadcast(broadcastIntent);
            finish();
        } else if (taskID == 27) {
            MyListItem editListItemDetails = (MyListItem)resp;
            // The reply is applied only when its slug matches the requested id. append adds to any
            // text already in the fields rather than replacing it.
            if (mListId == editListItemDetails.slug) {
                mMyListItem = editListItemDetails;
                mListTitle.append(mMyListItem.name);
                mListDesc.append(mMyListItem.description);
                mListPrivacy.setChecked(!mMyListItem.isPublic);
            }
            mListPrivacy.setOnCheckedChangeListener(this);
        }
        // The progress bar is hidden after any successful reply, including ones that matched no
        // task branch.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onTaskFailed(int taskID, Object error) {
        // Any failure restores the form and starts from the generic message.
        mListCreatedImage.setVisibility(View.INVISIBLE);
        mCreateListLayout.setVisibility(View.VISIBLE);
        String msg = ResourceUtils.getString(R.string.custom_list_error);
        if (taskID == 25) {
            CreateListError createListError = (CreateListError)error;
            int statusCode = createListError.statusCode;
            tv.fan.mobile.models.mylist.Error msgError = createListError.errors;
            // Status 5 shows the name error and status 15 shows the list error, while any other
            // status keeps the generic message.
            if (statusCode == 5) {
                msg = msgError.name;
            } else if (statusCode == 15) {
                msg = msgError.listError;
            }
        }
            mProgressBar.setVisibility(View.GONE);
            DialogUtils.showAlertDialog(this, msg);
    }
}
