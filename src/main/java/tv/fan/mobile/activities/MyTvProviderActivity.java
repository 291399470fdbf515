/*
 * Shows the user's TV provider and time zone, plus a switch that stores the live TV preference in
 * shared preferences. The provider label is resolved in onCreate: a stored MSO other than none
 * wins; otherwise the lineup id from the stored user configuration chooses between "None", "Twc"
 * and a lineup-details request whose reply sets the label. Tapping a row opens TimeZoneActivity
 * with request code 20 or TvProviderSearchActivity with 19. onActivityResult then reloads the
 * matching values, sets RESULT_OK and broadcasts an update. onResume rereads the MSO so that
 * clicks and replies use the latest value.
 */
package tv.fan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.models.settings.LineUp;
import tv.fan.mobile.models.userconfiguration.UserConfiguration;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.SettingTask;
import tv.fan.mobile.utils.DialogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.views.TypefacedTextView;

public class MyTvProviderActivity extends BaseActivity implements
        View.OnClickListener, ServerTaskListener {

    /**
     * Fallback used when no time zone is stored.
     */
    private static final String DEFAULT_TIMEZONE = "America/New_York";
    private TypefacedTextView mTvProviderText;
    private TypefacedTextView mTimeZoneText;
    private RelativeLayout mMyProvider;
    private RelativeLayout mTimeZone;
    private Switch mEnableOnLiveTv;
    /**
     * Parallel arrays: mTimeZoneName[i] is matched against the stored zone, and mTimeZoneValue[i]
     * is the text shown for it.
     */
    private String[] mTimeZoneName;
    private String[] mTimeZoneValue;
    private SettingTask mSettingTask;
    private LineUp mLineUp;
    private String mDefaultTimeZone = "America/New_York";
    /**
     * Lineup id from the stored user configuration, set in onCreate; a value containing none or
     * twc skips the server lookup.
     */
    private String mLineupId= "none";
    /**
     * Stored MSO name; when it is non-empty and not none, it replaces the lineup-based label and
     * the provider row shows an alert instead of the search screen.
     */
    private String currentMSO = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tv_provider);

        setNavigationIndicator(false);

        setTitle(ResourceUtils.getString(R.string.my_tv_provider));

        mTimeZoneName = ResourceUtils
                .getStringArray(R.array.time_zone_array_key);
        mTimeZoneValue = ResourceUtils
                .getStringArray(R.array.time_zone_array_value);

        mEnableOnLiveTv = (Switch) findViewById(R.id.enable_live_tv);
        mEnableOnLiveTv.setTextOff(ResourceUtils
                .getString(R.string.toggle_off));
        mEnableOnLiveTv.setTextOn(ResourceUtils
                .getString(R.string.toggle_on));
        mMyProvider = (RelativeLayout) findViewById(R.id.my_tv_provider);
        mTvProviderText = (TypefacedTextView) findViewById(R.id.tv_provider_name);
        mTimeZoneText = (TypefacedTextView) findViewById(R.id.time_zone_name);
        mTimeZone = (RelativeLayout) findViewById(R.id.time_zone);
        mTimeZone.setOnClickListener(this);
        mMyProvider.setOnClickListener(this);

        mSettingTask = new SettingTask(this);

        // Defaults to on when the preference has never been written.
        mEnableOnLiveTv.setChecked(SharedPrefUtils.getBool(
                "device_configuration_on_tv_setting", true));
        mEnableOnLiveTv
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Each toggle is saved at once, broadcast with the listing feature action,
                        // and reported to the caller as RESULT_OK.
                        SharedPrefUtils
                                .updateBool(
                                        "device_configuration_on_tv_setting",
                                        isChecked);
                        sendBroadcast(new Intent("tv.fan.mobile.intent.action.tv.listing.feature"));
                        setResult(RESULT_OK);
                        if (isChecked) {
                            MixPanel.getsInstance().trackSettingsEvent(
                                    "Enable Live TV");
                        } else {
                            MixPanel.getsInstance().trackSettingsEvent(
                                    "Disable Live TV");
                        }

                    }
                });

        String userConfigString = SharedPrefUtils.getString(
                "user_configuration", "");
        // The configuration is kept in preferences as a JSON string and parsed with the shared
        // Gson instance.
        UserConfiguration userConfiguration = mGson.fromJson(userConfigString,
                UserConfiguration.class);

        String timeZone = SharedPrefUtils
                .getString(
                        "user_current_time_zone", DEFAULT_TIMEZONE);
        mLineupId = userConfiguration.lineupId;
        currentMSO = SharedPrefUtils.getString("mso", "");

        // Example: an mso of "" with lineupId "abc" reaches the innermost else and requests
        // details for abc. An mso of "none" is treated like an empty one, and any other mso is
        // shown as is.
        if(currentMSO == null || currentMSO.isEmpty() || currentMSO.equalsIgnoreCase("none")){
            if (mLineupId == null || mLineupId.contains("none")) {
                mLineUp = new LineUp();
                mLineUp.name = "None";
                mLineUp.type = "none";
                mLineUp.lineupId = "none";
                mTvProviderText.setText("None");
                // old_line_up_id records what the label shows; onActivityResult reads it back
                // after the provider search.
                SharedPrefUtils.updateString(
                        "old_line_up_id", "none");
            } else {
                if (mLineupId.contains("twc"))
                {
                    mTvProviderText.setText("Twc");
                    SharedPrefUtils.updateString(
                            "old_line_up_id", "twc");
                } else {
                    // The label keeps its layout text until onTaskSucceeded receives
                    // LINE_UP_DETAILS.
                    mSettingTask.getLineUpDetails(Urls.getLineUpUrl(mLineupId));
                }
            }
        } else {
            mTvProviderText.setText(currentMSO);
        }

        if(timeZone != null)	{
            mDefaultTimeZone = timeZone;
        }

        // Picks the first name that is a substring of the stored zone and shows its paired value;
        // if no name matches, the text is left unchanged.
        for (int i = 0; i < mTimeZoneName.length; i++) {
            if (mDefaultTimeZone.contains(mTimeZoneName[i])) {
                mTimeZoneText.setText(mTimeZoneValue[i]);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Request codes 20 and 19 are the values onActivityResult checks to tell the two child
        // screens apart.
        if (v.getId() == R.id.time_zone) {
            mStartActivity = new Intent(this, TimeZoneActivity.class);
            mStartActivity.putExtra(
                    "set_background_bitmap",
                    true);
            startActivityForResult(mStartActivity,
                    20);
            MixPanel.getsInstance().trackSettingsEvent("Timezone");
        } else if (v.getId() == R.id.my_tv_provider) {
            // With an MSO set, the provider cannot be changed here and only an alert is shown.
            if(currentMSO == null || currentMSO.isEmpty() || currentMSO.equalsIgnoreCase("none")){
                if(mLineupId != null){
                    MixPanel.getsInstance().trackSettingsEvent("TV Provider");
                    // A lineup id containing twc gets an alert instead of the search screen.
                    if (mLineupId.contains("twc")) {
                        DialogUtils.showAlertDialog(
                                this,
                                ResourceUtils
                                        .getString(R.string.twc_alert_title),
                                ResourceUtils.getString(R.string.twc_alert_msg));
                    } else {
                        Intent tvProviderActivity = new Intent(this,
                                TvProviderSearchActivity.class);
                        // REORDER_TO_FRONT brings an existing search screen forward instead of
                        // creating another one.
                        tvProviderActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        tvProviderActivity
                                .putExtra(
                                        "set_background_bitmap",
                                        true);
                        startActivityForResult(tvProviderActivity,
                                19);
                    }
                } else {
                    // When no lineup id is known, a tap requests lineup details rather than
                    // opening the search screen.
                    mSettingTask.getLineUpDetails(Urls.getLineUpUrl(mLineupId));
                }
            } else {
                DialogUtils.showAlertDialog(
                        this,
                        ResourceUtils.getString(R.string.tv_provider_alert_title),
                        ResourceUtils.getString(R.string.tv_provider_alert_message));
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches reread the live TV switch from preferences before applying their own
        // update.
        if (requestCode == 19
                && resultCode == RESULT_OK) {
            mEnableOnLiveTv

                    .setChecked(SharedPrefUtils
                            .getBool(
                                    "device_configuration_on_tv_setting",
                                    true));
            String lineupId = SharedPrefUtils.getString(
                    "old_line_up_id", "");
            // A missing or none id resets the label to None; otherwise details for the id are
            // requested and the label is set when the reply arrives.
            if (lineupId == null || lineupId.contains("none")) {
                mLineUp = new LineUp();
                mLineUp.name = "None";
                mLineUp.type = "none";
                mLineUp.lineupId = "none";
                mTvProviderText.setText("None");
                SharedPrefUtils.updateString(
                        "old_line_up_id", "none");
            } else {
                if (lineupId != mLineupId)
                    mSettingTask.getLineUpDetails(Urls.getLineUpUrl(lineupId));
            }
            setResult(RESULT_OK);
            // Both results end with RESULT_OK and a broadcast naming what changed: the lineup
            // here, the time zone below.
            sendBroadcast(new Intent("tv.fan.mobile.custom.intent.action.LINEUP_UPDATED"));
        } else if (requestCode == 20
                && resultCode == RESULT_OK) {
            mEnableOnLiveTv

                    .setChecked(SharedPrefUtils
                            .getBool(
                                    "device_configuration_on_tv_setting",
                                    true));
            String timeZone = SharedPrefUtils
                    .getString(
                            "user_current_time_zone",
                            DEFAULT_TIMEZONE);
            if(timeZone != null)	{
                mDefaultTimeZone = timeZone;
            }
            // Uses the same first-substring match as in onCreate.
            for (int i = 0; i < mTimeZoneName.length; i++) {
                if (mDefaultTimeZone.contains(mTimeZoneName[i])) {
                    mTimeZoneText.setText(mTimeZoneValue[i]);
                    break;
                }
            }
            setResult(RESULT_OK);
            sendBroadcast(new Intent("tv.fan.mobile.custom.intent.action.time.zone.updated"));
        }
    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        // An MSO set in the meantime takes priority over the reply; otherwise an empty lineupId in
        // the reply shows None and stores none.
        if (taskID == SettingTask.LINE_UP_DETAILS) {
            mLineUp = (LineUp) resp;
            if(currentMSO == null || currentMSO.isEmpty() || currentMSO.equalsIgnoreCase("none")){
                if (mLineUp.lineupId.length() > 0) {
                    mTvProviderText.setText(mLineUp.name);
                    SharedPrefUtils.updateString(
                            "old_line_up_id",
                            mLineUp.lineupId);
                } else {
                    mTvProviderText.setText("None");
                    SharedPrefUtils.updateString(
                            "old_line_up_id", "none");
                }
            } else {
                mTvProviderText.setText(currentMSO);
            }
        } else if (taskID == 45) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onTaskFailed(int taskID, Object error) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AuthenticationTask.isSignIn(this)) {
            setResult(RESULT_OK);
            finish();
        }
        // Reread on each resume, so the checks in onClick and onTaskSucceeded see the current MSO.
        currentMSO = SharedPrefUtils.getString("mso", "");
    }

}
