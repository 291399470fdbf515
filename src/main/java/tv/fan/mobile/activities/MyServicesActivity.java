/*
 * Shows a list of services, each with its own switch, plus a header switch for all of them, and
 * sends the user's excluded-service list to the server. Loading runs in two steps:
 * getMyServiceList fills mServiceData with every public service marked checked, then
 * getUserServiceList unchecks the excluded ones and sets the header switch. Row changes arrive
 * through the adapter callback and header changes through the checked listener. Both call
 * serviceProcess and then setOkResult, whose flag is later handed to SettingsActivity.
 */
package tv.fan.mobile.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.MyServiceAdapter;
import tv.fan.mobile.constants.ImageType;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.models.settings.ProgramSources;
import tv.fan.mobile.models.settings.ServiceListData;
import tv.fan.mobile.models.settings.UserService;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.SettingTask;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;

public class MyServicesActivity extends BaseActivity implements
        ServerTaskListener {

    private ListView mServiceList;
    private MyServiceAdapter mMyServiceAdapter;
    private Switch mServiceSwitchButton;
    private SettingTask mSettingTask;
    /**
     * Mirrors the header switch's last known state: true when no service is
     * excluded. The checked listener compares against it so a change made in code with setChecked
     * does not send a request.
     */
    private boolean mChildCheckCondition = true;
    /**
     * Rows shown by the adapter, one per public service, sorted by key; filled once in
     * onTaskSucceeded.
     */
    private ArrayList<ServiceListData> mServiceData = new ArrayList<ServiceListData>();
    /**
     * Excluded service keys; replaced by the server's list on USER_LIST_ID and passed to the
     * adapter through updateKey.
     */
    private ArrayList<String> mKeyValue = new ArrayList<String>();
    /**
     * Keys of every public service; sent whole as the exclusion list when the header switch is
     * turned off.
     */
    private ArrayList<String> mAllKeyValue = new ArrayList<String>();

    /**
     * Logo URL prefix; a row's image path is this prefix, then the key, then ".png".
     */
    private String mImageBasePath = Urls.resolveImageUrl(
            ImageType.LOGOV2, "", "settings");
    /**
     * Set by setOkResult and passed to SettingsActivity as setting_service_change.
     */
    private boolean mServiceStateChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);

        setNavigationIndicator(false);

        setTitle(ResourceUtils.getString(R.string.my_service));
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mServiceList = (ListView) findViewById(R.id.my_service_list);
        mSettingTask = new SettingTask(this);

        // The spinner stays visible and the list invisible until the second load step finishes.
        mProgressBar.setVisibility(View.VISIBLE);
        mSettingTask.getMyServiceList();

        // set switch on header view of Service list
        View headerView = ResourceUtils.getLayout(
                R.layout.header_my_service_list_view, mServiceList);
        mServiceSwitchButton = (Switch) headerView
                .findViewById(R.id.service_switch);
        mServiceSwitchButton
                .setTextOff(ResourceUtils.getString(R.string.toggle_off));
        mServiceSwitchButton
                .setTextOn(ResourceUtils.getString(R.string.toggle_on));
        mServiceList.addHeaderView(headerView, null, false);
        mServiceList.setVisibility(View.INVISIBLE);
        mMyServiceAdapter = new MyServiceAdapter(mServiceData, mKeyValue,
                new MyServiceAdapter.OnItemStateChangeListener() {
                    @Override
                    public void onStateChanged(ArrayList<String> serviceList) {
                        // The adapter passes its current list of keys, and that list is sent as
                        // is.
                        mSettingTask.serviceProcess(serviceList);
                        setOkResult();
                    }
                });
        mServiceList.setAdapter(mMyServiceAdapter);
        mServiceList.setSelector(new ColorDrawable(0));

        // header view onclick listener
        mServiceSwitchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("tv.fan.mobile.custom.intent.action.REFRESH_RECOMMENDED_FOR_YOU");
                sendBroadcast(intent);
                mServiceSwitchButton.setOnClickListener(null);
            }
        });

        mServiceSwitchButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Acts only when the new state differs from mChildCheckCondition. Turning
                        // the switch off sends all public keys as excluded, and turning it on
                        // sends an empty list, so no service stays excluded.
                        if (!isChecked && mChildCheckCondition) {
                            setOkResult();
                            mSettingTask.serviceProcess(mAllKeyValue);
                            mChildCheckCondition = isChecked;
                            MixPanel.getsInstance().trackMyServicesToggle("All Services Toggle",null,isChecked);
                        } else if (isChecked && !mChildCheckCondition) {
                            setOkResult();
                            mSettingTask.serviceProcess(new ArrayList<String>());
                            mChildCheckCondition = isChecked;
                            MixPanel.getsInstance().trackMyServicesToggle("All Services Toggle",null,isChecked);
                        }
                    }
                });
    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        // First load step: keep only public services, sorted by key and all shown as checked, then
        // ask for the user's exclusions.
        if (taskID == SettingTask.TASK_ID) {
            ProgramSources settings = (ProgramSources) resp;
            Set<String> serviceList = settings.service.keySet();
            List<String> data = new ArrayList<String>();
            data.addAll(serviceList);
            // Uses natural String order, so keys "b","a" become "a","b" and rows appear
            // alphabetically by key.
            Collections.sort(data);
            for (int i = 0; i < data.size(); i++) {
                String key = data.get(i);
                if (settings.service.get(key).isPublic) {
                    mAllKeyValue.add(key);
                    ServiceListData userList = new ServiceListData();
                    userList.key = key;
                    userList.path = mImageBasePath + key + ".png";
                    userList.isChecked = true;
                    mServiceData.add(userList);
                }
            }
            // Chained here so the exclusions are applied only after mServiceData has been filled.
            mSettingTask.getUserServiceList();
        } else if (taskID == SettingTask.USER_LIST_ID) {
            UserService list = (UserService) resp;
            mKeyValue = list.usersExcludedServices;
            String key;
            for (int i = 0; i < mKeyValue.size(); i++) {
                key = mKeyValue.get(i);
                for (ServiceListData data : mServiceData) {
                    // Matching ignores case, so an excluded "ABC" unchecks row "abc"; an excluded
                    // key with no public row changes nothing.
                    if (data.key.equalsIgnoreCase(key)) {
                        data.isChecked = false;
                    }
                }
            }
            // The flag is set before setChecked so the checked listener sees no difference and
            // sends nothing. Example: exclusions ["x"] set the flag to false, then
            // setChecked(false) reaches the listener with isChecked false and the flag false,
            // which matches neither branch.
            if (mKeyValue.size() > 0) {
                mChildCheckCondition = false;
                mServiceSwitchButton.setChecked(false);
            } else {
                mChildCheckCondition = true;
                mServiceSwitchButton.setChecked(true);
            }
            mServiceList.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mMyServiceAdapter.updateKey(mKeyValue);
        } else if (taskID == 45) {
            setOkResult();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaves as soon as the user is no longer signed in, still reporting RESULT_OK to the
        // caller.
        if (!AuthenticationTask.isSignIn(this)) {
            this.setOkResult();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        if (item.getItemId() == R.id.settings_menu) {
            startSettingActivity();
            // Returns false after starting settings instead of passing the item to the base class.
            retVal = false;

        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    /**
     * Starts the settings activity.
     */
    private void startSettingActivity() {

        // Request code 19; CLEAR_TOP reuses a SettingsActivity already in the task instead of
        // stacking a new one.
        mStartActivity = new Intent(this, SettingsActivity.class);
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.putExtra("set_background_bitmap", true);
        mStartActivity.putExtra("setting_service_change", mServiceStateChanged);
        startActivityForResult(mStartActivity, 19);
    }

    @Override
    public void onTaskFailed(int taskID, Object error) {
        // Only the spinner is hidden; the list stays invisible because it is made visible only
        // after the user list loads.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Called for every change sent to the server, so the caller gets RESULT_OK and settings
     * receives the changed flag.
     */
    private void setOkResult() {
        this.setResult(RESULT_OK);
        mServiceStateChanged = true;
    }


}
