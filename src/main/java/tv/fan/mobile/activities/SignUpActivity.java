/*
 * Creates a Fan TV account from a four-field form, or signs the user in through Facebook or
 * Google, with every path running through one AuthenticationTask. When task 40, 44 or 81 succeeds,
 * the event is tracked in MixPanel and the signed-in user list is fetched. When that fetch
 * succeeds (71), the activity sets RESULT_OK and finishes. Google sign-in uses a GoogleApiClient
 * built in onCreate, and both Google and Facebook results come back through onActivityResult. A
 * layout listener on the password field swaps which controls are visible depending on whether the
 * soft keyboard is open.
 */
package tv.fan.mobile.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.FanhattanServiceType;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.models.auth.AuthenticationErrorMessage;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.utils.DialogUtils;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.views.ExtendedEditText;

/**
 * Activity that shows a form to fill his/her detail for sign up
 * It also has option to Sign up using facebook user detail.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener, ExtendedEditText.OnFocusNotificationListener,
        ServerTaskListener {

    private static final String TAG = SignUpActivity.class.getSimpleName();
    private ExtendedEditText mFanTvEditTextFirstName;
    private ExtendedEditText mFanTvEditTextLastName;
    private ExtendedEditText mFanTvEditTextEmail;
    private ExtendedEditText mFanTvEditTextPassword;
    private TextView mOrText;
    private TextView mTermsText;
    private TextView mSigninText;
    private ImageView mFbLogo;
    private ImageView mGPlusLogo;
    private Button mSignUpButton;
    private LinearLayout mSignInView;
    private ImageView mCloseButton;
    private ProgressBar mProgressBar;
    /**
     * Built with this activity for both constructor arguments; as a ServerTaskListener the
     * activity handles its outcomes in onTaskSucceeded and onTaskFailed.
     */
    private AuthenticationTask mAuthenticationTask;
    /**
     * Read from the "Trigger" extra and used only as a MixPanel property; it is null when the
     * extra is absent.
     */
    private String mTrigger;
    private CallbackManager mFacebookCallbackManager;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Used only in initGoogleApiClient to build mGoogleApiClient.
     */
    private GoogleApiClient.Builder mBuilder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any view setup so it already exists when onActivityResult forwards
        // results to it.
        mFacebookCallbackManager = CallbackManager.Factory.create();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_sign_up);
        // A missing extra leaves mTrigger null, and that null is passed to every tracking call.
        mTrigger = getIntent().getStringExtra("Trigger");

        mFanTvEditTextFirstName = (ExtendedEditText) findViewById(R.id.first_name_field);
        mFanTvEditTextLastName = (ExtendedEditText) findViewById(R.id.last_name_field);
        mFanTvEditTextEmail = (ExtendedEditText) findViewById(R.id.email_field);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mFanTvEditTextPassword = (ExtendedEditText) findViewById(R.id.password_field);
        mOrText = (TextView) findViewById(R.id.or_text);
        mTermsText = (TextView) findViewById(R.id.terms_text);
        mSigninText = (TextView) findViewById(R.id.sign_in_text);
        mFbLogo = (ImageView) findViewById(R.id.fb_sign_in);
        mGPlusLogo = (ImageView) findViewById(R.id.gplus_sign_in);
        mSignUpButton = (Button) findViewById(R.id.sign_up);
        mSignInView = (LinearLayout) findViewById(R.id.sign_in_view);
        mCloseButton = (ImageView) findViewById(R.id.close_button);

        mFanTvEditTextFirstName.setOnFocusNotificationListener(this);
        mFanTvEditTextLastName.setOnFocusNotificationListener(this);
        mFanTvEditTextEmail.setOnFocusNotificationListener(this);
        mFanTvEditTextPassword.setOnFocusNotificationListener(this);

        mSignUpButton.setOnClickListener(this);
        mSignInView.setOnClickListener(this);
        mSigninText.setOnClickListener(this);
        mTermsText.setOnClickListener(this);
        mFbLogo.setOnClickListener(this);
        mGPlusLogo.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);

        // One task instance serves form sign-up, Facebook, Google and the user-list fetch, so all
        // their results share the task-ID switch below.
        mAuthenticationTask = new AuthenticationTask(this, this);

        // initGoogleApiClient does nothing when mBuilder is null, so the builder must be assigned
        // before that call.
        mBuilder = new GoogleApiClient.Builder(getApplicationContext());
        initGoogleApiClient();

        // Runs on every layout pass of the window. With the keyboard open, the sign-up button and
        // terms stay reachable. With it closed, the "or" text, Facebook logo and sign-in link are
        // shown instead.
        mFanTvEditTextPassword.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!TextUtils.isKeyboardVisible(mFanTvEditTextPassword.getRootView())) {
                    showSignUpView();
                } else {
                    hideSignUpView();
                }
            }
        });

        mFanTvEditTextPassword.setOnEditorActionListener(new ExtendedEditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits the form, yet returning true consumes every editor
                // action, including ones that are not Done.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    signUpNow();
                }

                return true;
            }
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Trims all four fields and sends the request only when none is empty; otherwise it returns
     * with no message. For example, a first name of "  " trims to "" and nothing is sent.
     */
    private void signUpNow() {
        String email = mFanTvEditTextEmail.getText().trim();
        String password = mFanTvEditTextPassword.getText().trim();
        String firstName = mFanTvEditTextFirstName.getText().trim();
        String lastName = mFanTvEditTextLastName.getText().trim();

        if (!email.isEmpty() && !password.isEmpty() && !firstName.isEmpty() && !lastName.isEmpty()) {
            try {
                JSONObject loginParams = new JSONObject();
                loginParams.put("email", email);
                loginParams.put("password", password);
                loginParams.put("first_name", firstName);
                loginParams.put("last_name", lastName);
                // The progress bar is shown here and stays up through the follow-up user-list
                // fetch; onTaskSucceeded hides it at 71 and onTaskFailed hides it on any failure.
                mProgressBar.setVisibility(View.VISIBLE);
                mAuthenticationTask.loginFanhattan(loginParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // sign_in_text just finishes this screen, while close_button also records a cancel event
        // first. Clicks from the sign-in container reach this method but match no case.
        switch (v.getId()){
            case R.id.sign_in_text:
                finish();
                break;
            case R.id.fb_sign_in:
                mAuthenticationTask.loginFacebook(mFacebookCallbackManager);
                break;
            case R.id.gplus_sign_in:
                gPlusRevokeAccessAndSignIn();
                break;
            case R.id.sign_up:
                signUpNow();
                break;
            case R.id.close_button:
                MixPanel.getsInstance().trackAuthCancel("Sign Up Cancel", "Sign Up", mTrigger);
                finish();
                break;
            case R.id.terms_text:
                // WebViewActivity is opened only when the terms URL resolves to a non-null path;
                // otherwise the tap does nothing.
                String path = Urls.resolveServiceUrl(FanhattanServiceType.TERMS_OF_USE);
                String title = ResourceUtils.getString(R.string.menu_terms_and_conditions);
                if (path != null){
                    Intent webViewIntent = new Intent(this, WebViewActivity.class);
                    webViewIntent.putExtra("url_path", path);
                    webViewIntent.putExtra("seasontitle", title);
                    startActivity(webViewIntent);
                }
                break;
        }
    }

    /**
     * Called when the keyboard is hidden. It hides the sign-up button and terms and shows the
     * alternatives; the Google logo is never toggled.
     */
    private void showSignUpView(){
        mOrText.setVisibility(View.VISIBLE);
        mFbLogo.setVisibility(View.VISIBLE);
        mSignInView.setVisibility(View.VISIBLE);
        mSignUpButton.setVisibility(View.GONE);
        mTermsText.setVisibility(View.GONE);
    }

    /**
     * The exact inverse of showSignUpView, used while the keyboard is open.
     */
    private void hideSignUpView(){
        mOrText.setVisibility(View.GONE);
        mFbLogo.setVisibility(View.GONE);
        mSignInView.setVisibility(View.GONE);
        mSignUpButton.setVisibility(View.VISIBLE);
        mTermsText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFocus(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.email_field:
                mFanTvEditTextEmail.setBackgroundResource(hasFocus ? R.drawable.edittext_focused : R.drawable.edittext_normal);
                break;
            case R.id.password_field:
                mFanTvEditTextPassword.setBackgroundResource(hasFocus ? R.drawable.edittext_focused : R.drawable.edittext_normal);
                break;
            case R.id.first_name_field:
                mFanTvEditTextFirstName.setBackgroundResource(hasFocus ? R.drawable.edittext_focused : R.drawable.edittext_normal);
                break;
            case R.id.last_name_field:
                mFanTvEditTextLastName.setBackgroundResource(hasFocus ? R.drawable.edittext_focused : R.drawable.edittext_normal);
                break;
        }
    }

    @Override
    public void onTextChange(CharSequence charSequence, int start, int before, int count) {}

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        // Tasks 40, 44 and 81 each record a success event and then fetch the user list. Only 71
        // ends the flow, and any ID not listed is ignored.
        switch (taskID) {
            // Fan TV ID sign up
            case 40:
                MixPanel.getsInstance().trackAuthSuccessEvents("Sign Up", "Fan TV ID",
                        mTrigger, "Sign Up");
                mAuthenticationTask.getSignInUserList();
                break;

            // Facebook login
            case 44:
                MixPanel.getsInstance().trackAuthSuccessEvents("Sign Up", "Facebook",
                        mTrigger, "Sign Up");
                mAuthenticationTask.getSignInUserList();
                break;

            // Signed-in user list fetched
            case 71:
                // Hidden only here, at the end of the chain, so it spans both the login request
                // and the list fetch.
                mProgressBar.setVisibility(View.GONE);
                // RESULT_OK lets the starting activity tell a completed sign-up from a cancel or
                // back press, which leave the default result.
                setResult(RESULT_OK);
                finish();
                break;

            // Google+ login
            case 81:
                MixPanel.getsInstance().trackAuthSuccessEvents("Sign Up", "Google+",
                        mTrigger, "Sign Up");
                mAuthenticationTask.getSignInUserList();
                break;
            // Task in progress
            case 58:
                mProgressBar.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Override
    public void onTaskFailed(int taskID, Object error) {
        // Every failure hides the progress bar and shows a dialog. Only task 41 is read as an
        // AuthenticationErrorMessage, and the cast expects that type. For that task the server's
        // message is shown and its status code is tracked; any other ID gets the generic
        // sign_up_failed text.
        mProgressBar.setVisibility(View.GONE);
        if (taskID == 41) {
            AuthenticationErrorMessage msg = (AuthenticationErrorMessage) error;
            String errorMsg = msg.statusMessage;
            DialogUtils.showAlertDialog(this, errorMsg);
            MixPanel.getsInstance().trackAuthFailEvents("Sign Up", "Fan TV ID", mTrigger,
                    String.valueOf(msg.statusCode));
        } else {
            DialogUtils.showAlertDialog(this, ResourceUtils.getString(R.string.sign_up_failed));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG ,"onActivityResult: requestCode:   " + requestCode + "  resultCode : " + resultCode + "  data : " + data);
        // Every result is forwarded, whatever its request code, so the Facebook login started from
        // loginFacebook can complete.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        // 26: Google sign-in, 27: Google sign-in resolution
        if (requestCode == 26 || requestCode == 27){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null) {
                handleSignInResult(result);
            }
        }
    }

    /**
     * On success it shows progress and passes the account to loginGooglePlus, which is reported
     * back as task 81. On failure with a resolution, it starts that resolution under code 27,
     * which comes back through onActivityResult into this method again. A failure without a
     * resolution is only logged.
     */
    private void handleSignInResult(GoogleSignInResult result){
        LogUtils.d(TAG, "SignInResult Success : " + result.isSuccess());
        if (result.isSuccess()){
            mProgressBar.setVisibility(View.VISIBLE);
            GoogleSignInAccount account = result.getSignInAccount();
            LogUtils.d(TAG ,"account name: " + account.getDisplayName());
            LogUtils.d(TAG ,"account email: " + account.getEmail());
            LogUtils.d(TAG ,"photo url:  " + account.getPhotoUrl());
            mAuthenticationTask.loginGooglePlus(account);

        } else {
            Status status = result.getStatus();
            int error = status.getStatusCode();
            String message = status.getStatusMessage();
            LogUtils.e(TAG, "Google sign in error code:  " + error + "  Error Message:  " + message);
            if (status.hasResolution()) {
                try {
                    status.startResolutionForResult(SignUpActivity.this, 27);
                } catch (IntentSender.SendIntentException e) {
                    LogUtils.e(TAG, "Exception Occur: " + e);
                    // If the resolution intent cannot be sent, Play services' own error dialog for
                    // the status code is shown instead.
                    showErrorDialog(this, status.getStatusCode(), 100);
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, but the tracking call below still runs in the same call.
        super.onBackPressed();
        MixPanel.getsInstance().trackAuthCancel("Sign Up Cancel", "Sign Up" ,mTrigger);
    }

    /**
     * Init Google api Client to Initiate Google Sign In
     */
    private void initGoogleApiClient() {
        // Requests email, profile and an ID token. enableAutoManage ties the client's connection
        // to this activity's lifecycle, and any connection failure is logged and shown through
        // showErrorDialog.
        if (mBuilder != null){
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .requestIdToken("YOUR_OAUTH_CLIENT_ID.apps.googleusercontent.com")
                    .build();
            GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    LogUtils.e(TAG, "Failed to Connect to Google API services: Error Code :  " + connectionResult.getErrorCode());
                    showErrorDialog(SignUpActivity.this, connectionResult.getErrorCode(), 100);
                }
            };

            mBuilder.enableAutoManage(this , onConnectionFailedListener);
            mBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
            mGoogleApiClient = mBuilder.build();
        }
    }

    /**
     * If Google Client is connected then revoke connection and sign-in
     */
    private void gPlusRevokeAccessAndSignIn(){
        // When connected, the previous grant is revoked and sign-in starts only from the revoke
        // callback, whatever status it returns. When the client is neither connected nor
        // connecting, this call only starts a connection and launches no sign-in intent.
        if (mGoogleApiClient.isConnected()){
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    initiateGoogleSignIn();
                }
            });
        } else if (!mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Initiate Google Sign in
     */
    public void initiateGoogleSignIn() {
        LogUtils.i(TAG, "Initiating google sign-in");
        // When Play services are unavailable, the check has already queued an error dialog and no
        // sign-in intent is started.
        if (checkIfGooglePlayServiceAvailable()) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            // Request code 26 marks this result for onActivityResult, which also accepts 27 for
            // resolution retries.
            startActivityForResult(signInIntent, 26);
        }
    }

    /**
     * Show Alert dialog for Google Service Error
     */
    private void showErrorDialog(final Activity activity , final int errorCode, final int requestCode){
        // The dialog is posted to the UI thread, so this is also safe to call from the
        // connection-failure callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, requestCode);
                // getErrorDialog can return null, so a dialog is shown only when one is produced.
                if (dialog != null){
                    dialog.show();
                }
            }
        });

    }

    /**
     * Check If Google Play Services available in device
     */
    private boolean checkIfGooglePlayServiceAvailable(){
        // SUCCESS is the only code treated as available; any other code is logged, an error dialog
        // is offered, and false is returned.
        final int resultCode =  GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode == ConnectionResult.SUCCESS){
            LogUtils.i(TAG, "Google play Services are Available");
            return true;
        } else {
            LogUtils.e(TAG, "Google Play Services Unavailable ErrorCode:  " + resultCode);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(SignUpActivity.this, resultCode, 100);
                    if (dialog != null){
                        dialog.show();
                    }
                }
            });
            return false;
        }
    }
}
