package tv.fan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import tv.fan.mobile.FanTv;
import tv.fan.mobile.R;
import tv.fan.mobile.adapters.ServerEndpointsAdapter;
import tv.fan.mobile.constants.FanhattanServiceType;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;

/**
 * Settings: TV provider and services (signed in only), the help, privacy and terms pages, and
 * sign-out, and in QA builds the servers to talk to. Returns RESULT_OK when anything changed: a
 * settings screen returned OK, the services screen says so through "setting_service_change", or
 * the user signed out.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private View mMyTvProvider;
    private View mMyServices;
    private View mSignOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setNavigationIndicator(false);
        setTitle(ResourceUtils.getString(R.string.base_settings));

        mMyTvProvider = findViewById(R.id.settings_my_tv_provider);
        mMyServices = findViewById(R.id.settings_my_services);
        mSignOut = findViewById(R.id.settings_sign_out);
        mMyTvProvider.setOnClickListener(this);
        mMyServices.setOnClickListener(this);
        mSignOut.setOnClickListener(this);
        findViewById(R.id.settings_help_support).setOnClickListener(this);
        findViewById(R.id.settings_privacy_policy).setOnClickListener(this);
        findViewById(R.id.settings_terms_of_use).setOnClickListener(this);

        if (FanTv.isQABuild()) {
            showServerEndpoints();
        }

        // MyServicesActivity reopens this screen (CLEAR_TOP) and tells whether services changed.
        if (getIntent().getBooleanExtra("setting_service_change", false)) {
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateView();
    }

    private void updateView() {
        int visibility = AuthenticationTask.isSignIn(this) ? View.VISIBLE : View.GONE;
        mMyTvProvider.setVisibility(visibility);
        mMyServices.setVisibility(visibility);
        mSignOut.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_my_tv_provider:
                MixPanel.getsInstance().trackSettingsEvent("My TV Provider");
                mStartActivity = new Intent(this, MyTvProviderActivity.class);
                mStartActivity.putExtra("set_background_bitmap", true);
                startActivityForResult(mStartActivity, 21);
                break;
            case R.id.settings_my_services:
                MixPanel.getsInstance().trackSettingsEvent("My Services");
                mStartActivity = new Intent(this, MyServicesActivity.class);
                mStartActivity.putExtra("set_background_bitmap", true);
                startActivityForResult(mStartActivity, 22);
                break;
            case R.id.settings_help_support:
                MixPanel.getsInstance().trackSettingsEvent("Help & Support");
                startWebViewActivity(FanhattanServiceType.HELP_SUPPORT, R.string.base_help_support);
                break;
            case R.id.settings_privacy_policy:
                MixPanel.getsInstance().trackSettingsEvent("Privacy Policy");
                startWebViewActivity(FanhattanServiceType.PRIVACY_POLICY, R.string.base_privacy_policy);
                break;
            case R.id.settings_terms_of_use:
                MixPanel.getsInstance().trackSettingsEvent("T&C");
                startWebViewActivity(FanhattanServiceType.TERMS_OF_USE, R.string.menu_terms_and_conditions);
                break;
            case R.id.settings_sign_out:
                MixPanel.getsInstance().trackSettingsEvent("Sign Out");
                signOut();
                break;
        }
    }

    /**
     * Opens the page the device configuration names for this service, as SignUpActivity does for
     * the terms; an unresolved page does nothing.
     */
    private void startWebViewActivity(FanhattanServiceType serviceType, int titleId) {
        String path = Urls.resolveServiceUrl(serviceType);
        if (path != null) {
            Intent webViewIntent = new Intent(this, WebViewActivity.class);
            webViewIntent.putExtra("url_path", path);
            webViewIntent.putExtra("seasontitle", ResourceUtils.getString(titleId));
            startActivity(webViewIntent);
        }
    }

    /**
     * Lists the production and development servers; a pick is stored as "ServerEndPoint" with the
     * base URLs that ResourceUtils reads from then on.
     */
    private void showServerEndpoints() {
        final ServerEndpointsAdapter adapter = new ServerEndpointsAdapter(
                new ArrayList<>(Arrays.asList("Production", "Development")));
        ListView serverList = (ListView) findViewById(R.id.settings_server_endpoints);
        serverList.setVisibility(View.VISIBLE);
        serverList.setAdapter(adapter);
        serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean production = position == 0;
                SharedPrefUtils.updateServerString("ServerEndPoint", (String) adapter.getItem(position));
                SharedPrefUtils.updateServerString("BaseUrl",
                        production ? ResourceUtils.BASE_URL_PROD : ResourceUtils.BASE_URL_DEV);
                SharedPrefUtils.updateServerString("BaseSecureUrl",
                        production ? ResourceUtils.BASE_URL_PROD_SECURE : ResourceUtils.BASE_URL_DEV_SECURE);
                SharedPrefUtils.updateServerString("fanBaseUrl",
                        production ? ResourceUtils.FAN_API_BASE_URL_PROD : ResourceUtils.FAN_API_BASE_URL_DEV);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 21 || requestCode == 22) && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onTaskSucceeded(int taskId, Object obj) {
        super.onTaskSucceeded(taskId, obj);
        if (taskId == 45) {
            setResult(RESULT_OK);
            updateView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // This is the settings screen already.
        menu.removeItem(R.id.settings_menu);
        return true;
    }
}
