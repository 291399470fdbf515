/*
 * Settings screen for the signed-in user's TV provider lineup and time zone, with an OK button
 * that opens TV listings and a link that turns the live TV feature off. onCreateView reads the
 * lineup id from the stored user configuration and the time zone from shared preferences. It
 * fetches lineup details through SettingTask for ids that contain neither "none" nor "twc", and
 * registers two receivers that refresh the provider and time zone rows. Picking a provider or a
 * time zone starts an activity for result; on success the row is refreshed and the matching update
 * action is broadcast, which also reaches this fragment's own receivers. The "old_line_up_id"
 * preference carries the current lineup between these steps and decides whether OK is enabled.
 */
package tv.fan.mobile.fragments.HomeFragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.HomeActivity;
import tv.fan.mobile.activities.TimeZoneActivity;
import tv.fan.mobile.activities.TvProviderSearchActivity;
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

public class MyTVProviderHomeFragment extends Fragment implements View.OnClickListener, ServerTaskListener {

    private static final String TAG = "MyTVProviderHomeFragment";
    private TypefacedTextView mNoThanksText, mTvProviderText, mTimeZoneText;
    private Button mOkayButton;
    private SettingTask mSettingTask;
    private LineUp mLineUp;
    private RelativeLayout mMyProvider, mTimeZone;
    private Intent mStartActivity;
    /**
     * Parallel arrays from resources: the key at index i of mTimeZoneName pairs with the display
     * text at index i of mTimeZoneValue.
     */
    private String[] mTimeZoneName, mTimeZoneValue;
    /**
     * Replaced by the stored zone id whenever the preference read returns a non-null value.
     */
    private String mDefaultTimeZone = "America/New_York";
    /**
     * Lineup id from the user configuration. Values containing "none" or "twc" get special
     * handling throughout.
     */
    private String mLineupId = "none";
    private Gson mFragGson;
    private BroadcastReceiver mChannelLineUpUpdatedreceiver, mTimeZoneUpdatedreceiver;
    /**
     * Public id captured at creation and again at each pause. onResume compares it with the
     * current id.
     */
    private String publicId;
    private HomeActivity parentActivity;

    public static MyTVProviderHomeFragment newInstance() {
        MyTVProviderHomeFragment fragment = new MyTVProviderHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gson is created here so onCreateView can parse the stored configuration.
     */
    public MyTVProviderHomeFragment() {
        mFragGson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the host to be a HomeActivity.
        parentActivity = (HomeActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_home_my_tv_provider, container, false);
        super.getActivity().setTitle(getString(R.string.tv_listings));

        publicId = AuthenticationTask.getPublicId();

        mTimeZoneName = ResourceUtils.getStringArray(R.array.time_zone_array_key);
        mTimeZoneValue = ResourceUtils.getStringArray(R.array.time_zone_array_value);
        mMyProvider = (RelativeLayout) view.findViewById(R.id.my_tv_provider);
        mTvProviderText = (TypefacedTextView) view.findViewById(R.id.tv_provider_name);
        mOkayButton = (Button) view.findViewById(R.id.okay_button);
        mNoThanksText = (TypefacedTextView) view.findViewById(R.id.no_thanks_text);
        mTimeZoneText = (TypefacedTextView) view.findViewById(R.id.time_zone_name);
        mTimeZone = (RelativeLayout) view.findViewById(R.id.time_zone);
        mTimeZone.setOnClickListener(this);
        mMyProvider.setOnClickListener(this);

        // OK starts disabled. onResume enables it once the lineup check passes.
        disableOKButton();

        mOkayButton.setOnClickListener(this);
        mNoThanksText.setOnClickListener(this);
        disableOKButton();
        mNoThanksText.setClickable(true);
        mSettingTask = new SettingTask(this);
        // Runs on any lineup-updated broadcast, including the one this fragment sends in
        // onActivityResult. It rereads the lineup and recomputes the OK button state.
        mChannelLineUpUpdatedreceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateChannelLineUpValue();
                if (isUserHasValidChannellineup()) {
                    enableOKButton();
                } else {
                    disableOKButton();
                }
            }
        };
        // Both receivers are unregistered in onDestroyView, so each registration lasts for one
        // view lifetime.
        parentActivity.registerReceiver(mChannelLineUpUpdatedreceiver, new IntentFilter("tv.fan.mobile.custom.intent.action.LINEUP_UPDATED"));

        mTimeZoneUpdatedreceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateTimeZoneValue();
            }
        };
        parentActivity.registerReceiver(mTimeZoneUpdatedreceiver, new IntentFilter("tv.fan.mobile.custom.intent.action.time.zone.updated"));

        String userConfigString = SharedPrefUtils.getString("user_configuration", "");
        UserConfiguration userConfiguration = mFragGson.fromJson(userConfigString, UserConfiguration.class);
        String timeZone = SharedPrefUtils.getString("user_current_time_zone", "America/New_York");

        // Without a stored configuration mLineupId stays "none" and the provider row shows None.
        if (userConfiguration != null)
            mLineupId = userConfiguration.lineupId;

        // There are three cases. An id containing "twc" shows "Twc" without a fetch. Any other id
        // not containing "none" is resolved by a details request, and onTaskSucceeded sets the
        // name and the preference. A null or "none" id resets to a None lineup. The stored
        // "old_line_up_id" is what the OK button and the validity check read.
        if (mLineupId != null && !mLineupId.contains("none")) {
            if (mLineupId.contains("twc")) {
                mTvProviderText.setText("Twc");
                SharedPrefUtils.updateString("old_line_up_id", "twc");
            } else {
                mSettingTask.getLineUpDetails(Urls.getLineUpUrl(mLineupId));
            }
        } else {
            mLineUp = new LineUp();
            mLineUp.name = "None";
            mLineUp.type = "none";
            mLineUp.lineupId = "none";
            mTvProviderText.setText("None");
            SharedPrefUtils.updateString("old_line_up_id", "none");
        }

        if (timeZone != null)
            mDefaultTimeZone = timeZone;

        // Keys are checked in array order, and the first key contained in the zone id wins, even
        // over a later, longer key that also matches. With no match the row keeps its layout text.
        for (int i = 0; i < mTimeZoneName.length; i++) {
            if (mDefaultTimeZone.contains(mTimeZoneName[i])) {
                mTimeZoneText.setText(mTimeZoneValue[i]);
                break;
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redirects to browse when the user is signed out or the public id changed since creation
        // or the last pause. A null publicId makes equals throw; that is logged and the screen
        // carries on as if unchanged.
        if (!AuthenticationTask.isSignIn(parentActivity)) {
            parentActivity.startFragmentOrHomeActivity("BrowseHomeFragment", null);
        } else {
            try {
                if (!publicId.equals(AuthenticationTask.getPublicId())) {
                    parentActivity.startFragmentOrHomeActivity("BrowseHomeFragment", null);
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            parentActivity.setNavigationItemAsSelected();

            if (isUserHasValidChannellineup()) {
                enableOKButton();
            } else {
                disableOKButton();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Snapshot taken on pause so onResume can tell whether the id changed while the screen was
        // away.
        publicId = AuthenticationTask.getPublicId();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        parentActivity.unregisterReceiver(mChannelLineUpUpdatedreceiver);
        parentActivity.unregisterReceiver(mTimeZoneUpdatedreceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_tv_provider:
                // Lineups containing "twc" are not changed here; they show an alert instead of
                // opening the provider search.
                if (mLineupId != null) {
                    MixPanel.getsInstance().trackSettingsEvent("TV Provider");
                    if (mLineupId.contains("twc")) {
                        DialogUtils.showAlertDialog(getActivity(), ResourceUtils.getString(R.string.twc_alert_title), ResourceUtils.getString(R.string.twc_alert_msg));
                    } else {
                        Intent tvProviderActivity = new Intent(getActivity(), TvProviderSearchActivity.class);
                        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing provider search
                        // activity forward rather than stacking a new one.
                        tvProviderActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        tvProviderActivity.putExtra("set_background_bitmap", true);
                        // Request code 19 returns to onActivityResult, which refreshes the
                        // provider row.
                        startActivityForResult(tvProviderActivity, 19);
                    }
                } else {
                    mSettingTask.getLineUpDetails(Urls.getLineUpUrl(mLineupId));
                }
                break;

            case R.id.time_zone:
                mStartActivity = new Intent(getActivity(), TimeZoneActivity.class);
                mStartActivity.putExtra("set_background_bitmap", true);
                // Request code 20 returns to onActivityResult, which refreshes the time zone row.
                startActivityForResult(mStartActivity, 20);
                MixPanel.getsInstance().trackSettingsEvent("Timezone");
                break;

            case R.id.okay_button:
                // Navigation happens only when the user is signed in and a real lineup id is
                // stored. The preference is checked directly, not the button state.
                if (AuthenticationTask.isSignIn(getActivity())) {
                    String lineupId = SharedPrefUtils.getString("old_line_up_id", "");
                    if (lineupId != null && !lineupId.isEmpty() && !lineupId.contains("none") && parentActivity != null) {
                        parentActivity.onItemClicked("TVListingsFragment", null);
                        MixPanel.getsInstance().trackMainMenu("TV Listings");
                    }
                }
                break;

            case R.id.no_thanks_text:
                // setCancelable(false) forces an explicit choice. Yes turns the live TV setting
                // off, broadcasts the feature change and goes to browse; Cancel only closes the
                // dialog.
                new AlertDialog.Builder(parentActivity).setCancelable(false).setMessage(R.string.disable_live_tv_dialog_messge).
                        setTitle(ResourceUtils.getString(R.string.disable_live_tv)).setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                SharedPrefUtils.updateBool("device_configuration_on_tv_setting", false);
                                parentActivity.sendBroadcast(new Intent("tv.fan.mobile.intent.action.tv.listing.feature"));
                                parentActivity.onItemClicked("BrowseHomeFragment", null);
                                MixPanel.getsInstance().trackSettingsEvent("Disable Live TV");
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch refreshes its row directly, then broadcasts so other listeners update too.
        // This fragment's own receiver then runs the same refresh a second time.
        if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            updateChannelLineUpValue();
            Intent intent = new Intent("tv.fan.mobile.custom.intent.action.LINEUP_UPDATED");
            parentActivity.sendBroadcast(intent);

        } else if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            updateTimeZoneValue();
            Intent intent = new Intent("tv.fan.mobile.custom.intent.action.time.zone.updated");
            parentActivity.sendBroadcast(intent);
        }
    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        switch (taskID) {
            // An empty lineupId in the reply counts as no provider, and both the row and the
            // preference fall back to none.
            case SettingTask.LINE_UP_DETAILS:
                mLineUp = (LineUp) resp;
                if (mLineUp.lineupId.length() > 0) {
                    mTvProviderText.setText(mLineUp.name);
                    SharedPrefUtils.updateString("old_line_up_id", mLineUp.lineupId);
                } else {
                    mTvProviderText.setText("None");
                    SharedPrefUtils.updateString("old_line_up_id", "none");
                }
                break;

            default:
        }

    }

    /**
     * Failures are ignored, so the provider row keeps its previous text.
     */
    @Override
    public void onTaskFailed(int taskID, Object error) {

    }

    /**
     * When signed in, a non-empty mso other than "none" counts as valid without looking at the
     * lineup. Otherwise a stored lineup id without "none" is needed, and a signed-out user is
     * never valid. For example, an empty mso with "old_line_up_id" set to "none" gives false,
     * while any other mso gives true.
     */
    private boolean isUserHasValidChannellineup() {
        boolean userHasValidLineup = true;
        if (AuthenticationTask.isSignIn(getActivity())) {
            String mso = SharedPrefUtils.getString("mso", "");
            if (mso == null || mso.isEmpty() || mso.equalsIgnoreCase("none")) {
                String lineUpId = SharedPrefUtils.getString("old_line_up_id", "");
                if (lineUpId == null || lineUpId.isEmpty() || lineUpId.contains("none"))
                    userHasValidLineup = false;
            }
        } else {
            userHasValidLineup = false;
        }

        return userHasValidLineup;
    }

    /**
     * Rereads "old_line_up_id". A real id triggers a details fetch whose reply updates the row; a
     * null or "none" id resets to a None lineup at once.
     */
    private void updateChannelLineUpValue() {
        String lineUpId = SharedPrefUtils.getString("old_line_up_id", "");
        if (lineUpId != null && !lineUpId.contains("none")) {
            if (lineUpId != mLineupId)
                mSettingTask.getLineUpDetails(Urls.getLineUpUrl(lineUpId));
        } else {
            mLineUp = new LineUp();
            mLineUp.name = "None";
            mLineUp.type = "none";
            mLineUp.lineupId = "none";
            mTvProviderText.setText("None");
            SharedPrefUtils.updateString("old_line_up_id", "none");
        }
    }

    /**
     * Uses the same first-contained-key matching as onCreateView, so a zone id with no matching
     * key leaves the row's previous text.
     */
    private void updateTimeZoneValue() {
        String timeZone = SharedPrefUtils.getString("user_current_time_zone", "America/New_York");
        if (timeZone != null)
            mDefaultTimeZone = timeZone;

        for (int i = 0; i < mTimeZoneName.length; i++) {
            if (mDefaultTimeZone.contains(mTimeZoneName[i])) {
                mTimeZoneText.setText(mTimeZoneValue[i]);
                break;
            }
        }

    }

    /**
     * The text colour mirrors the enabled state so a disabled OK button looks muted.
     */
    private void disableOKButton() {
        mOkayButton.setEnabled(false);
        mOkayButton.setTextColor(getResources().getColor(R.color.secondary_font_color));
    }

    private void enableOKButton() {
        mOkayButton.setEnabled(true);
        mOkayButton.setTextColor(getResources().getColor(R.color.default_font_color));
    }
}
