/*
 * Shows a network error screen whose back and reconnect behaviour depend on the source_activity
 * and source_fragment extras. Back is honoured, and reconnecting reopens the source, only for the
 * splash screen or for HomeActivity with BrowseHomeFragment. In every case, reconnecting finishes
 * this screen.
 */
package tv.fan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Constants;

public class NetworkErrorActivity extends BaseActivity {
    private String mLaunchingActivity;
    private String fragmentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_error);


        Bundle intentExtras = getIntent().getExtras();
        if(intentExtras!=null) {
            mLaunchingActivity=intentExtras.getString("source_activity", "");
            fragmentName = intentExtras.getString("source_fragment","");
        }

    }

    @Override
    public void onBackPressed() {
        // From any other source the back press is swallowed, so the user stays here until the
        // network returns.
        if(mLaunchingActivity.equalsIgnoreCase(Constants.SPLASH_SCREEN_NAME)){
            super.onBackPressed();
        }else if(mLaunchingActivity.equalsIgnoreCase("HomeActivity") &&
                "BrowseHomeFragment".equalsIgnoreCase(fragmentName)){
            super.onBackPressed();
        }

    }

    /**
     * Called on the network connects
     */
    @Override
    public void onConnect() {
        if(mLaunchingActivity.equalsIgnoreCase(Constants.SPLASH_SCREEN_NAME)){
            Intent splashIntent = new Intent(this, SplashScreen.class);
            startActivity(splashIntent);
        }else if( mLaunchingActivity.equalsIgnoreCase("HomeActivity") &&
                "BrowseHomeFragment".equalsIgnoreCase(fragmentName)){
            Intent browseIntent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP together with SINGLE_TOP returns to an existing HomeActivity instead of
            // stacking a new one.
            browseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(browseIntent);
        }

        // Runs for every source, even when no activity was started.
        finish();
    }

    /**
     * Called on the network disconnects
     */
    @Override
    public void onDisconnect() {
        //  Not Required on this screen
    }



}
