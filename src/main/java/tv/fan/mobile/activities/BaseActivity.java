package tv.fan.mobile.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Constants;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.interfaces.IUPButtonHandler;
import tv.fan.mobile.interfaces.NagivationDrawerItemClickedListener;
import tv.fan.mobile.interfaces.NetworkStateListener;
import tv.fan.mobile.interfaces.OrientationListener;
import tv.fan.mobile.models.mylist.MyListItem;
import tv.fan.mobile.models.mylist.UserList;
import tv.fan.mobile.models.watchnow.WatchNowData;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.MyListPageTask;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.ImageUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.NetworkStateReceiver;
import tv.fan.mobile.utils.SharedPrefUtils;

/**
 * Superclass of the app's screens. It wraps every layout in a drawer with a toolbar
 * (activity_base), owns the options menu (settings, sign in / sign out), the Up button, the
 * network and orientation callbacks and the blurred background asked for with
 * "set_background_bitmap".
 * <p/>
 * Request codes it sends: 4 sign-in from the options menu, 10 sign-in from the drawer, 19 the
 * settings screen. Sign-out reports task 45 to the activity itself.
 */
public class BaseActivity extends AppCompatActivity implements ServerTaskListener,
        NetworkStateListener, OrientationListener {

    /**
     * Set by HomeActivity while it exists.
     */
    protected static boolean sIsAppInitialized = false;

    /**
     * orderInCategory of the user lists: after My Lists (4), before Search (6) in
     * base_navigation_menu.
     */
    private static final int NAV_USER_LIST_ORDER = 5;

    public Gson mGson = new Gson();
    /**
     * Bound to the layout's progressBar in setContentView; the home fragments replace it with
     * their own.
     */
    public ProgressBar mProgressBar;
    protected Intent mStartActivity;
    /**
     * True between onResume and onPause.
     */
    protected boolean mIsActivityVisible = false;
    protected boolean mIsDeepLink = false;
    protected boolean mIsContentLoadRequested = false;
    protected ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();
    protected DeviceUtils mDeviceDetails;

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle mDrawerToggle;
    private boolean mIsNavigationDrawer = false;
    private IUPButtonHandler mUPButtonHandler;
    private NagivationDrawerItemClickedListener mDrawerItemClickedListener;
    private NetworkStateReceiver mNetworkStateReceiver = new NetworkStateReceiver();
    /**
     * The user lists shown in the drawer; a list's menu item id is Menu.FIRST plus its index.
     */
    private ArrayList<MyListItem> mNavigationLists = new ArrayList<>();
    private String mSelectedListTitle;
    private boolean mIsNavigationListRequested = false;
    private Type mListType = new TypeToken<ArrayList<MyListItem>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNetworkStateReceiver.addListener(this);
        if (getIntent().getBooleanExtra("set_background_bitmap", false)) {
            setBackgroundBitmap();
        }
    }

    /**
     * Puts the screen's layout inside activity_base. A layout with its own "toolbar" keeps it and
     * the base toolbar is dropped, so the id stays unique. The toolbar shows once
     * setNavigationIndicator is called.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.base_content_frame);
        View content = getLayoutInflater().inflate(layoutResID, contentFrame, true);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        Toolbar contentToolbar = (Toolbar) content.findViewById(R.id.toolbar);
        if (contentToolbar != null && contentToolbar != mToolbar) {
            ((ViewGroup) mToolbar.getParent()).removeView(mToolbar);
            mToolbar = contentToolbar;
        }
        mToolbar.setVisibility(View.GONE);
        setSupportActionBar(mToolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.base_drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mNavigationView = (NavigationView) findViewById(R.id.base_navigation_view);
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return onDrawerItemSelected(item);
            }
        });

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * Shows the toolbar with the drawer indicator (true, home screen) or the Up arrow (false).
     */
    public void setNavigationIndicator(boolean isNavigationDrawer) {
        mIsNavigationDrawer = isNavigationDrawer;
        mToolbar.setVisibility(View.VISIBLE);
        if (isNavigationDrawer) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (mDrawerToggle == null) {
                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                        R.string.base_drawer_open, R.string.base_drawer_close);
                mDrawerLayout.addDrawerListener(mDrawerToggle);
            }
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.syncState();
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (mDrawerToggle != null) {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mUPButtonHandler != null) {
                            mUPButtonHandler.onUpClicked();
                        } else {
                            finish();
                        }
                    }
                });
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setUPButtonHandlerListener(IUPButtonHandler upButtonHandler) {
        mUPButtonHandler = upButtonHandler;
    }

    public void setDrawerItemClickedListener(NagivationDrawerItemClickedListener listener) {
        mDrawerItemClickedListener = listener;
    }

    /**
     * Shows the named home fragment: on the home screen through its drawer listener, elsewhere by
     * bringing HomeActivity back with "fragment_to_start" and "sound_track_data".
     */
    public void startFragmentOrHomeActivity(String fragment, String data) {
        if (mDrawerItemClickedListener != null) {
            mDrawerItemClickedListener.onItemClicked(fragment, data);
        } else {
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.putExtra("fragment_to_start", fragment);
            homeIntent.putExtra("sound_track_data", data);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(homeIntent);
        }
    }

    /**
     * Checks the drawer item of the home fragment now shown.
     */
    public void setNavigationItemAsSelected() {
        mSelectedListTitle = null;
        if (mDrawerItemClickedListener == null || mNavigationView == null) {
            return;
        }
        String fragment = mDrawerItemClickedListener.getCurrentFragment();
        if ("BrowseHomeFragment".equalsIgnoreCase(fragment)) {
            mNavigationView.setCheckedItem(R.id.base_nav_browse);
        } else if ("TVListingsFragment".equalsIgnoreCase(fragment)) {
            mNavigationView.setCheckedItem(R.id.base_nav_tv_listings);
        } else if ("MyTVProviderHomeFragment".equalsIgnoreCase(fragment)) {
            mNavigationView.setCheckedItem(R.id.base_nav_my_tv_provider);
        } else if ("MyListHomeFragment".equalsIgnoreCase(fragment)) {
            mNavigationView.setCheckedItem(R.id.base_nav_my_lists);
        }
    }

    /**
     * Checks the drawer entry of the user list with this title.
     */
    public void setDetailListNavigationItemAsSelected(String listTitle) {
        mSelectedListTitle = listTitle;
        if (mNavigationView == null || listTitle == null) {
            return;
        }
        for (int i = 0; i < mNavigationLists.size(); i++) {
            if (listTitle.equals(mNavigationLists.get(i).name)) {
                mNavigationView.setCheckedItem(Menu.FIRST + i);
                break;
            }
        }
    }

    /**
     * Lists the user's lists in the drawer. With saveLists the lists are also stored as
     * "custom_data" and "custom_data_check" is cleared, so the drawer need not fetch them again.
     */
    public void updateNavigationView(ArrayList<MyListItem> lists, boolean saveLists) {
        if (saveLists) {
            SharedPrefUtils.updateString("custom_data", mGson.toJson(lists, mListType));
            SharedPrefUtils.updateBool("custom_data_check", false);
        }
        mNavigationLists = lists != null ? lists : new ArrayList<MyListItem>();
        if (mNavigationView == null) {
            return;
        }
        Menu menu = mNavigationView.getMenu();
        menu.removeGroup(R.id.base_nav_group_user_lists);
        for (int i = 0; i < mNavigationLists.size(); i++) {
            menu.add(R.id.base_nav_group_user_lists, Menu.FIRST + i,
                    NAV_USER_LIST_ORDER, mNavigationLists.get(i).name)
                    .setCheckable(true);
        }
        menu.setGroupVisible(R.id.base_nav_group_user_lists, AuthenticationTask.isSignIn(this));
        if (mSelectedListTitle != null) {
            setDetailListNavigationItemAsSelected(mSelectedListTitle);
        }
    }

    /**
     * Shows the drawer items that fit the sign-in state and fills the user lists, from
     * "custom_data" or, when "custom_data_check" asks for it, from the server.
     */
    private void refreshNavigationView() {
        if (!mIsNavigationDrawer || mNavigationView == null) {
            return;
        }
        boolean isSignIn = AuthenticationTask.isSignIn(this);
        boolean isOnTv = SharedPrefUtils.getBool("device_configuration_on_tv_setting", true);
        Menu menu = mNavigationView.getMenu();
        menu.findItem(R.id.base_nav_tv_listings).setVisible(isSignIn && isOnTv);
        menu.findItem(R.id.base_nav_my_tv_provider).setVisible(isSignIn && isOnTv);
        menu.findItem(R.id.base_nav_my_lists).setVisible(isSignIn);
        menu.findItem(R.id.base_nav_sign_in).setVisible(!isSignIn);
        menu.findItem(R.id.base_nav_sign_out).setVisible(isSignIn);

        if (!isSignIn) {
            updateNavigationView(new ArrayList<MyListItem>(), false);
        } else if (SharedPrefUtils.getBool("custom_data_check", true)) {
            if (!mIsNavigationListRequested) {
                mIsNavigationListRequested = true;
                new MyListPageTask(mNavigationListListener).getAllList(
                        Urls.getAllListIdUrl(AuthenticationTask.getPublicId()));
            }
        } else {
            ArrayList<MyListItem> lists = mGson.fromJson(SharedPrefUtils.getString("custom_data", ""), mListType);
            updateNavigationView(lists, false);
        }
    }

    /**
     * Receives only the drawer's own list request, so the screens' task ids are not disturbed.
     */
    private ServerTaskListener mNavigationListListener = new ServerTaskListener() {
        @Override
        public void onTaskSucceeded(int taskId, Object obj) {
            mIsNavigationListRequested = false;
            if (taskId == 28 && AuthenticationTask.isSignIn(BaseActivity.this)) {
                updateNavigationView((ArrayList<MyListItem>) obj, true);
            }
        }

        @Override
        public void onTaskFailed(int taskId, Object obj) {
            mIsNavigationListRequested = false;
        }
    };

    private boolean onDrawerItemSelected(MenuItem item) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        MixPanel.getsInstance().trackMainMenu(String.valueOf(item.getTitle()));
        int id = item.getItemId();
        if (item.getGroupId() == R.id.base_nav_group_user_lists) {
            MyListItem listItem = mNavigationLists.get(id - Menu.FIRST);
            UserList userList = new UserList();
            userList.mSlug = listItem.slug;
            userList.mTitle = listItem.name;
            userList.mCategory = listItem.category;
            if (listItem.items != null) {
                userList.items = listItem.items;
            }
            startFragmentOrHomeActivity("MyListDetailHomeFragment", mGson.toJson(userList, UserList.class));
        } else if (id == R.id.base_nav_browse) {
            startFragmentOrHomeActivity("BrowseHomeFragment", null);
        } else if (id == R.id.base_nav_tv_listings) {
            startFragmentOrHomeActivity("TVListingsFragment", null);
        } else if (id == R.id.base_nav_my_tv_provider) {
            startFragmentOrHomeActivity("MyTVProviderHomeFragment", null);
        } else if (id == R.id.base_nav_my_lists) {
            startFragmentOrHomeActivity("MyListHomeFragment", null);
        } else if (id == R.id.base_nav_search) {
            mStartActivity = new Intent(this, SearchActivity.class);
            mStartActivity.putExtra("set_background_bitmap", true);
            startActivity(mStartActivity);
        } else if (id == R.id.base_nav_settings) {
            startSettingsActivity();
        } else if (id == R.id.base_nav_sign_in) {
            startSignIn(10, "Main Menu");
        } else if (id == R.id.base_nav_sign_out) {
            signOut();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.base_options_menu, menu);
        if (AuthenticationTask.isSignIn(this)) {
            menu.add(0, R.id.option_sign_out, 0, R.string.menu_sign_out);
        } else {
            menu.add(0, R.id.option_sign_in, 0, R.string.menu_sign_in);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (mUPButtonHandler != null) {
                mUPButtonHandler.onUpClicked();
            } else {
                finish();
            }
            return true;
        } else if (id == R.id.option_sign_in) {
            MixPanel.getsInstance().trackOverflowEvent("Sign In");
            startSignIn(4, "Overflow Menu");
            return true;
        } else if (id == R.id.option_sign_out) {
            MixPanel.getsInstance().trackOverflowEvent("Sign Out");
            signOut();
            return true;
        } else if (id == R.id.settings_menu) {
            MixPanel.getsInstance().trackOverflowEvent("Settings");
            startSettingsActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startSignIn(int requestCode, String trigger) {
        mStartActivity = new Intent(this, SignInActivity.class);
        mStartActivity.putExtra("set_background_bitmap", true);
        mStartActivity.putExtra("Trigger", trigger);
        startActivityForResult(mStartActivity, requestCode);
    }

    private void startSettingsActivity() {
        mStartActivity = new Intent(this, SettingsActivity.class);
        mStartActivity.putExtra("set_background_bitmap", true);
        startActivityForResult(mStartActivity, 19);
    }

    /**
     * Signs the user out; the result arrives as task 45 in this activity's onTaskSucceeded.
     */
    protected void signOut() {
        new AuthenticationTask(this, this).logoutFanhattan();
    }

    @Override
    public void onTaskSucceeded(int taskId, Object obj) {
        if (taskId == 45) {
            MixPanel.getsInstance().resetUser();
            refreshNavigationView();
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onTaskFailed(int taskId, Object obj) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActivityVisible = true;
        registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        refreshNavigationView();
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActivityVisible = false;
        unregisterReceiver(mNetworkStateReceiver);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (mDrawerItemClickedListener != null && mDrawerItemClickedListener.getPreviousFragment() != null) {
            // A list opened from My Lists goes back to My Lists.
            mDrawerItemClickedListener.onItemClicked(mDrawerItemClickedListener.getPreviousFragment(), null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscapeMode();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            onPortraitMode();
        }
    }

    /**
     * Stores the orientation that MixPanel reports.
     */
    @Override
    public void onLandscapeMode() {
        SharedPrefUtils.updateString("Orientation", "Landscape");
    }

    @Override
    public void onPortraitMode() {
        SharedPrefUtils.updateString("Orientation", "Portrait");
    }

    /**
     * Keeps the playback options that a screen handed to PlaybackActivity in its saved state, so
     * that a recreated screen can still read the option picked there.
     */
    protected void savePlaybackOptions(Bundle outState, ArrayList<WatchNowData> items) {
        if (items != null) {
            Type type = new TypeToken<ArrayList<WatchNowData>>(){}.getType();
            outState.putString("playback_option_items", mGson.toJson(items, type));
        }
    }

    /** The playback options that savePlaybackOptions kept, or null when there are none. */
    protected ArrayList<WatchNowData> restorePlaybackOptions(Bundle savedInstanceState) {
        if (savedInstanceState == null || savedInstanceState.getString("playback_option_items") == null) {
            return null;
        }
        Type type = new TypeToken<ArrayList<WatchNowData>>(){}.getType();
        return mGson.fromJson(savedInstanceState.getString("playback_option_items"), type);
    }

    @Override
    public void onConnect() {
    }

    /**
     * Opens NetworkErrorActivity with this screen's name (and the home fragment shown). The
     * splash screen is closed, because NetworkErrorActivity starts a new one on reconnect.
     */
    @Override
    public void onDisconnect() {
        String sourceActivity = getClass().getSimpleName();
        Intent networkErrorIntent = new Intent(this, NetworkErrorActivity.class);
        networkErrorIntent.putExtra("source_activity", sourceActivity);
        if (mDrawerItemClickedListener != null) {
            networkErrorIntent.putExtra("source_fragment", mDrawerItemClickedListener.getCurrentFragment());
        }
        startActivity(networkErrorIntent);
        if (Constants.SPLASH_SCREEN_NAME.equalsIgnoreCase(sourceActivity)) {
            finish();
        }
    }

    /**
     * Uses a blurred copy of the last stored screen image (ImageUtils.ACTIVITY_BACKGROUND) as the
     * window background.
     */
    private void setBackgroundBitmap() {
        ImageUtils imageUtils = ImageUtils.getInstance();
        File backgroundFile = imageUtils.getMediaFile(this, ImageUtils.ACTIVITY_BACKGROUND);
        Bitmap background = BitmapFactory.decodeFile(backgroundFile.getPath());
        if (background != null) {
            imageUtils.blurBitmap(background, 25f, new ImageUtils.BlurListener() {
                @Override
                public void onComplete(Bitmap blurredBitmap) {
                    if (blurredBitmap != null && !isFinishing()) {
                        getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), blurredBitmap));
                    }
                }
            });
        }
    }
}
