/*
 * Hosts the home screen's content fragments in one container and switches between them by a name
 * string that comes from launch intents, new intents, drawer clicks and task results.
 * startFragment performs each switch and stores the name in currentFragment, which is also the
 * fragment transaction tag, so orientation forwarding, detail reloads and the onResume checks can
 * find the fragment on screen. onResume re-reads stored preferences and sign-in state to redirect
 * away from the listings or provider screen. A static flag lets other code ask the activity to
 * finish on its next resume. Bundles marked as deep links are forwarded to a detail activity after
 * the home fragment has been shown.
 */
package tv.fan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import tv.fan.mobile.R;
import tv.fan.mobile.fragments.HomeFragments.BrowseHomeFragment;
import tv.fan.mobile.fragments.HomeFragments.MyListDetailHomeFragment;
import tv.fan.mobile.fragments.HomeFragments.MyListHomeFragment;
import tv.fan.mobile.fragments.HomeFragments.MyTVProviderHomeFragment;
import tv.fan.mobile.fragments.HomeFragments.TVListingHomeFragment;
import tv.fan.mobile.interfaces.NagivationDrawerItemClickedListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.SharedPrefUtils;

public class HomeActivity extends BaseActivity implements NagivationDrawerItemClickedListener
{
    private static final String TAG = HomeActivity.class.getName();

    /**
     * Static, so it is shared by every instance and can be set through setCloseHomeActivity
     * without a reference to the activity. onResume consumes it, and onCreate and onNewIntent
     * clear it, so a request made before a fresh launch or a new intent is dropped.
     */
    private static boolean closeHomeActivity = false;
    /**
     * Name of the shown fragment and also its fragment manager tag, or null before the first
     * switch. It is only assigned string literals from this class, so the reference comparisons
     * below match whenever the same name was stored.
     */
    private String currentFragment = null;
    /**
     * Reset to null by every switch except the one into the detail fragment, and otherwise changed
     * only through setPreviousFragment.
     */
    private String previousFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_view_pager);

        setNavigationIndicator(true);
        sIsAppInitialized = true;

        setDrawerItemClickedListener(this);
        // Both names start cleared, so the guard in startFragment does not skip the first
        // requested fragment.
        currentFragment = null;
        previousFragment = null;
        closeHomeActivity = false;

        String fragment = null;
        String soundTrackData = null;

        // With no extras, both values stay null, and a null name makes startFragment show the
        // browse fragment.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            fragment = bundle.getString("fragment_to_start", null);
        }

        if (bundle != null)
        {
            soundTrackData = bundle.getString("sound_track_data", null);
        }

        // The home fragment is committed before any deep-link activity is started on top of it.
        startFragment(fragment, soundTrackData);

        // Check if we need to start any deep link Activity
        if (bundle != null && bundle.getBoolean("isfromdeeplink", false))
        {
            startDeepLinkActivity(bundle);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Repeats the onCreate setup because a reused instance receives the new launch here
        // instead of in onCreate.
        setNavigationIndicator(true);
        sIsAppInitialized = true;
        setDrawerItemClickedListener(this);

        closeHomeActivity = false;

        String fragment = null;
        String soundTrackData = null;

        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            // currentFragment is not cleared here, so requesting the fragment already on screen
            // commits nothing, except for the detail fragment, which reloads its list.
            fragment = bundle.getString("fragment_to_start");
        }

        if (bundle != null)
        {
            soundTrackData = bundle.getString("sound_track_data");
        }

        startFragment(fragment, soundTrackData);

        // Check if we need to start any deep link Activity
        if (bundle != null && bundle.getBoolean("isfromdeeplink", false))
        {
            startDeepLinkActivity(bundle);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Check if this activity is marked for close.
        if (closeHomeActivity)
        {
            closeHomeActivity = false;
            finish();
        }

        // Check if the TV setting has been changed.
        Boolean tvSetting = SharedPrefUtils.getBool("device_configuration_on_tv_setting", true);
        String mso = SharedPrefUtils.getString("mso", "");

        if (currentFragment != null && currentFragment.equalsIgnoreCase("TVListingsFragment"))
        {
            // Redirects from the listings screen happen only while signed in. Example: setting on,
            // mso "None" and old line-up "" leads to the provider screen. Setting off leads to
            // browse regardless of the provider values.
            if (AuthenticationTask.isSignIn(this))
            {
                // Unlike the mso check, this match is case-sensitive and uses contains, so
                // "none_1" counts as no line-up but "NONE" does not.
                String lineUpId = SharedPrefUtils.getString("old_line_up_id", "");
                if (!tvSetting)
                {
                    startFragmentOrHomeActivity("BrowseHomeFragment", null);
                }
                else if ((mso == null || mso.isEmpty() || mso.equalsIgnoreCase("none")) && (lineUpId == null || lineUpId.isEmpty() || lineUpId.contains("none")))
                {
                    startFragmentOrHomeActivity("MyTVProviderHomeFragment", null);
                }
            }
        }
        else if (currentFragment != null && currentFragment.equalsIgnoreCase("MyTVProviderHomeFragment"))
        {
            // On the provider screen, only a disabled TV setting triggers a redirect. Sign-in and
            // provider values are not checked.
            if (!tvSetting)
            {
                startFragmentOrHomeActivity("BrowseHomeFragment", null);
            }
        }
    }

    /**
     * Matches fragmentName case-insensitively against five names, treating null as browse, and
     * replaces the content of fragment_holder, using the name as the tag. An unknown name is only
     * logged and leaves the screen unchanged. soundTrackData is used only by the detail fragment.
     */
    public void startFragment(String fragmentName, String soundTrackData)
    {
        if (fragmentName == null || "BrowseHomeFragment".equalsIgnoreCase(fragmentName))
        {
            // Skips the transaction when this fragment is already shown, so choosing it again does
            // not rebuild it. The same guard appears in the next three branches.
            if (currentFragment != "BrowseHomeFragment")
            {
                currentFragment = "BrowseHomeFragment";
                previousFragment = null;
                FragmentManager mFragmentManager = getSupportFragmentManager();
                mFragmentManager.beginTransaction()
                                .replace(R.id.fragment_holder, BrowseHomeFragment.newInstance(), "BrowseHomeFragment")
                                .commit();
            }
        }
        else if ("TVListingsFragment".equalsIgnoreCase(fragmentName))
        {
            if (currentFragment != "TVListingsFragment")
            {
                currentFragment = "TVListingsFragment";
                previousFragment = null;
                FragmentManager mFragmentManager = getSupportFragmentManager();
                mFragmentManager.beginTransaction()
                                .replace(R.id.fragment_holder, TVListingHomeFragment.newInstance(), "TVListingsFragment")
                                .commit();
            }
        }
        else if ("MyTVProviderHomeFragment".equalsIgnoreCase(fragmentName))
        {
            if (currentFragment != "MyTVProviderHomeFragment")
            {
                currentFragment = "MyTVProviderHomeFragment";
                previousFragment = null;
                FragmentManager mFragmentManager = getSupportFragmentManager();
                mFragmentManager.beginTransaction()
                                .replace(R.id.fragment_holder, MyTVProviderHomeFragment.newInstance(), "MyTVProviderHomeFragment")
                                .commit();
            }
        }
        else if ("MyListHomeFragment".equalsIgnoreCase(fragmentName))
        {
            if (currentFragment != "MyListHomeFragment")
            {
                currentFragment = "MyListHomeFragment";
                previousFragment = null;
                FragmentManager mFragmentManager = getSupportFragmentManager();
                mFragmentManager.beginTransaction()
                        .replace(R.id.fragment_holder, MyListHomeFragment.newInstance(), "MyListHomeFragment")
                        .commit();
            }
        }
        else if ("MyListDetailHomeFragment".equalsIgnoreCase(fragmentName))
        {
            // If the detail fragment is already shown, the new data goes to the existing instance
            // through loadNewDetailList instead of replacing it. If the tag lookup finds nothing,
            // nothing happens.
            if (currentFragment == "MyListDetailHomeFragment")
            {
                Fragment mFragment = getSupportFragmentManager().findFragmentByTag(currentFragment);
                if (mFragment != null)
                {
                    MyListDetailHomeFragment mMyListDetailHomeFragment = (MyListDetailHomeFragment) mFragment;
                    mMyListDetailHomeFragment.loadNewDetailList(soundTrackData);
                }
            }
            else
            {
                // previousFragment is left as it is here, so a value set through
                // setPreviousFragment survives the switch into the detail view.
                currentFragment = "MyListDetailHomeFragment";
                FragmentManager mFragmentManager = getSupportFragmentManager();
                mFragmentManager.beginTransaction()
                        .replace(R.id.fragment_holder, MyListDetailHomeFragment.newInstance(soundTrackData), "MyListDetailHomeFragment")
                        .commit();
            }


        }
        else
        {
            LogUtils.i(TAG, "Invalid fragment ");
        }
    }

    @Override
    public void onLandscapeMode()
    {
        super.onLandscapeMode();
        // Only the two list fragments receive orientation callbacks. Other fragments get only the
        // base handling.
        if (currentFragment != null)
        {
            Fragment mFragment = getSupportFragmentManager().findFragmentByTag(currentFragment);
            if (mFragment != null)
            {
                if ("MyListHomeFragment" == currentFragment)
                {
                    ((MyListHomeFragment) mFragment).onLandscapeMode();
                }
                else if ("MyListDetailHomeFragment" == currentFragment)
                {
                    ((MyListDetailHomeFragment) mFragment).onLandscapeMode();
                }
            }
        }
    }

    @Override
    public void onPortraitMode()
    {
        super.onPortraitMode();
        if (currentFragment != null)
        {
            Fragment mFragment = getSupportFragmentManager().findFragmentByTag(currentFragment);
            if (mFragment != null)
            {
                if ("MyListHomeFragment" == currentFragment)
                {
                    ((MyListHomeFragment) mFragment).onPortraitMode();
                }
                else if ("MyListDetailHomeFragment" == currentFragment)
                {
                    ((MyListDetailHomeFragment) mFragment).onPortraitMode();
                }
            }
        }
    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp)
    {
        super.onTaskSucceeded(taskID, resp);
        // Task 45 moves to the browse fragment through startFragmentOrHomeActivity. Every other
        // task ID gets only the base handling.
        switch (taskID)
        {
            case 45:
                startFragmentOrHomeActivity("BrowseHomeFragment", null);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // Called directly after super.finish so it applies to the transition of this finish. Every
        // finish, including the one in onResume, goes through here.
        overridePendingTransition(-1, -1);
    }

    @Override
    protected void onDestroy()
    {
        // Cleared before super.onDestroy, matching the true value set in onCreate and onNewIntent.
        sIsAppInitialized = false;
        super.onDestroy();
    }

    @Override
    public void onItemClicked(String fragName, String soundTrackData)
    {
        // Drawer selections take the same startFragment path as intent requests, including the
        // duplicate guard and the detail reload.
        startFragment(fragName, soundTrackData);
    }

    @Override
    public String getCurrentFragment()
    {
        return currentFragment;
    }

    @Override
    public String getPreviousFragment()
    {
        return previousFragment;
    }

    public void setPreviousFragment(String mPreviousFragment)
    {
        previousFragment = mPreviousFragment;
    }

    /**
     * Takes effect at this activity's next onResume, not immediately. A later onCreate or
     * onNewIntent cancels it.
     */
    public static void setCloseHomeActivity()
    {
        closeHomeActivity = true;
    }

    /**
     * This method will start the deep link activity according to the key value pair in the bundle
     * <p/>
     * If bundle contains activity_to_start value equal to "cdp_activity" Then work is start the CDPActivity
     * <p/>
     * If bundle contains activity_to_start value equal to "pdp_activity" Then work is start the PDPActivity
     * <p/>
     * If bundle contains activity_to_start value equal to "episode_details_activity" Then work is start the EpisodeDetailActivity
     */
    private void startDeepLinkActivity(Bundle bundle)
    {
        // The whole incoming bundle is copied, and then activity_to_start and fragment_to_start
        // are overwritten. Example: "PDP_Activity" matches case-insensitively and starts
        // PDPActivity with activity_to_start "HomeActivity", fragment_to_start
        // "BrowseHomeFragment" and every other original key. A missing or unmatched value starts
        // nothing.
        String mActivityToStart = null;
        if (bundle != null)
        {
            mActivityToStart = bundle.getString("activity_to_start");
        }

        if (mActivityToStart != null)
        {
            if ("cdp_activity".equalsIgnoreCase(mActivityToStart))
            {
                // Start the CDP Activity with the data.
                Intent mIntent = new Intent(this, CDPActivity.class);
                mIntent.putExtras(bundle);
                mIntent.putExtra("activity_to_start", "HomeActivity");
                mIntent.putExtra("fragment_to_start", "BrowseHomeFragment");
                startActivity(mIntent);
            }
            else if ("pdp_activity".equalsIgnoreCase(mActivityToStart))
            {
                Intent mIntent = new Intent(this, PDPActivity.class);
                mIntent.putExtras(bundle);
                mIntent.putExtra("activity_to_start", "HomeActivity");
                mIntent.putExtra("fragment_to_start", "BrowseHomeFragment");
                startActivity(mIntent);
            }
            else if ("episode_details_activity".equalsIgnoreCase(mActivityToStart))
            {
                Intent mIntent = new Intent(this, EpisodeDetailActivity.class);
                mIntent.putExtras(bundle);
                mIntent.putExtra("activity_to_start", "HomeActivity");
                mIntent.putExtra("fragment_to_start", "BrowseHomeFragment");
                startActivity(mIntent);
            }
        }
    }
}
