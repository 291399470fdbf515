package tv.fan.mobile.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.Auth;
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
import tv.fan.mobile.constants.AnalyticsConstants;
import tv.fan.mobile.models.auth.AuthenticationErrorMessage;
import tv.fan.mobile.models.userconfiguration.UserConfiguration;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.utils.DialogUtils;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.ExtendedEditText;

/**
 * Sign-in with an email and password, Facebook or Google, plus the password reset and
 * the way to SignUpActivity. After a sign-in the user's lists are loaded (task 71) and the screen
 * returns RESULT_OK. "Trigger" only goes to the analytics calls.
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener,
        ExtendedEditText.OnFocusNotificationListener {

    private static final String TAG = SignInActivity.class.getSimpleName();
    private static final int SIGN_UP_REQUEST = 30;

    private ExtendedEditText mFanTvEditTextEmail;
    private ExtendedEditText mFanTvEditTextPassword;
    private AuthenticationTask mAuthenticationTask;
    private String mTrigger;
    private CallbackManager mFacebookCallbackManager;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set per email sign-in attempt: a refused login is reported as 40 twice, and answered once.
     */
    private boolean mIsSignInRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFacebookCallbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_sign_in);
        mTrigger = getIntent().getStringExtra("Trigger");

        mFanTvEditTextEmail = (ExtendedEditText) findViewById(R.id.email_field);
        mFanTvEditTextPassword = (ExtendedEditText) findViewById(R.id.password_field);
        mFanTvEditTextEmail.setOnFocusNotificationListener(this);
        mFanTvEditTextPassword.setOnFocusNotificationListener(this);

        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.forgot_password_text).setOnClickListener(this);
        findViewById(R.id.sign_up_text).setOnClickListener(this);
        findViewById(R.id.fb_sign_in).setOnClickListener(this);
        findViewById(R.id.gplus_sign_in).setOnClickListener(this);
        findViewById(R.id.close_button).setOnClickListener(this);

        mAuthenticationTask = new AuthenticationTask(this, this);
        initGoogleApiClient();

        mFanTvEditTextPassword.setOnEditorActionListener(new ExtendedEditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    signInNow();
                }
                return true;
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Sends what was typed; an empty or wrong field comes back as the server's message (task 41).
     */
    private void signInNow() {
        try {
            JSONObject loginParams = new JSONObject();
            loginParams.put("email", mFanTvEditTextEmail.getText().trim());
            loginParams.put("password", mFanTvEditTextPassword.getText().trim());
            mProgressBar.setVisibility(View.VISIBLE);
            mIsSignInRequested = true;
            mAuthenticationTask.loginFanhattan(loginParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                signInNow();
                break;
            case R.id.forgot_password_text:
                mProgressBar.setVisibility(View.VISIBLE);
                mAuthenticationTask.forgotPasswordFanhattan(mFanTvEditTextEmail.getText().trim());
                break;
            case R.id.sign_up_text:
                Intent signUpIntent = new Intent(this, SignUpActivity.class);
                signUpIntent.putExtra("Trigger", mTrigger);
                startActivityForResult(signUpIntent, SIGN_UP_REQUEST);
                break;
            case R.id.fb_sign_in:
                mAuthenticationTask.loginFacebook(mFacebookCallbackManager);
                break;
            case R.id.gplus_sign_in:
                gPlusRevokeAccessAndSignIn();
                break;
            case R.id.close_button:
                MixPanel.getsInstance().trackAuthCancel("Sign In Cancel", "Sign In", mTrigger);
                finish();
                break;
        }
    }

    @Override
    public void onFocus(View v, boolean hasFocus) {
        v.setBackgroundResource(hasFocus ? R.drawable.edittext_focused : R.drawable.edittext_normal);
    }

    @Override
    public void onTextChange(CharSequence charSequence, int start, int before, int count) {}

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        super.onTaskSucceeded(taskID, resp);
        switch (taskID) {
            // Email sign in. A refused login (an error code in the reply) comes to onTaskFailed
            // as 40 with the reply, so only a stored sign-in goes on.
            case 40:
                if (!mIsSignInRequested) {
                    break;
                }
                mIsSignInRequested = false;
                if (AuthenticationTask.isSignIn(this)) {
                    onSignedIn(AnalyticsConstants.FANTV_ID, resp);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    DialogUtils.showAlertDialog(this, ResourceUtils.getString(R.string.email_password_incorrect));
                }
                break;
            case 44:
                onSignedIn("Facebook", resp);
                break;
            case 81:
                onSignedIn("Google+", resp);
                break;
            // Facebook token received, the server login is running
            case 58:
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            // Signed-in user lists fetched
            case 71:
                mProgressBar.setVisibility(View.GONE);
                setResult(RESULT_OK);
                finish();
                break;
            // Password reset mail sent
            case 42:
                mProgressBar.setVisibility(View.GONE);
                MixPanel.getsInstance().trackAuthSuccessEvents("Forgot Password", AnalyticsConstants.FANTV_ID, mTrigger, "Sign In");
                DialogUtils.showAlertDialog(this, ResourceUtils.getString(R.string.base_password_reset_sent));
                break;
        }
    }

    private void onSignedIn(String authType, Object resp) {
        MixPanel.getsInstance().trackAuthSuccessEvents("Sign In", authType, mTrigger, "Sign In");
        if (resp instanceof UserConfiguration) {
            MixPanel.getsInstance().updateAnalyticsId((UserConfiguration) resp);
        }
        mAuthenticationTask.getSignInUserList();
    }

    @Override
    public void onTaskFailed(int taskID, Object error) {
        super.onTaskFailed(taskID, error);
        mProgressBar.setVisibility(View.GONE);
        if (taskID == 40 || taskID == 41) {
            mIsSignInRequested = false;
        }
        switch (taskID) {
            // The server's message (wrong password, empty field...)
            case 41:
            case 44:
            case 81:
            case 43:
                AuthenticationErrorMessage msg = (AuthenticationErrorMessage) error;
                String errorMsg = (msg != null) ? msg.statusMessage : null;
                if (errorMsg == null || errorMsg.isEmpty()) {
                    errorMsg = ResourceUtils.getString(R.string.server_error);
                }
                DialogUtils.showAlertDialog(this, errorMsg);
                if (taskID != 43) {
                    MixPanel.getsInstance().trackAuthFailEvents("Sign In", getAuthType(taskID), mTrigger,
                            String.valueOf(msg != null ? msg.statusCode : 0));
                }
                break;
            // 40 with the reply: the login was refused. Without one, AuthenticationTask has
            // shown its own dialog.
            case 40:
                if (error instanceof UserConfiguration) {
                    DialogUtils.showAlertDialog(this, ResourceUtils.getString(R.string.email_password_incorrect));
                }
                break;
            // The lists could not be loaded, but the user is signed in
            case 71:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                DialogUtils.showAlertDialog(this, ResourceUtils.getString(R.string.server_error));
                break;
        }
    }

    private String getAuthType(int taskID) {
        if (taskID == 44) {
            return "Facebook";
        } else if (taskID == 81) {
            return "Google+";
        }
        return AnalyticsConstants.FANTV_ID;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        // 26: Google sign-in, 27: Google sign-in resolution (as in SignUpActivity)
        if (requestCode == 26 || requestCode == 27) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null) {
                handleSignInResult(result);
            }
        } else if (requestCode == SIGN_UP_REQUEST && resultCode == RESULT_OK) {
            // SignUpActivity signed the user in and loaded the lists.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MixPanel.getsInstance().trackAuthCancel("Sign In Cancel", "Sign In", mTrigger);
    }

    private void initGoogleApiClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken("YOUR_OAUTH_CLIENT_ID.apps.googleusercontent.com")
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        LogUtils.e(TAG, "Failed to Connect to Google API services: Error Code :  " + connectionResult.getErrorCode());
                        showErrorDialog(connectionResult.getErrorCode());
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Revokes the last Google account so the picker opens again, then signs in; a client not yet
     * connected is connected first.
     */
    private void gPlusRevokeAccessAndSignIn() {
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
                    if (resultCode == ConnectionResult.SUCCESS) {
                        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), 26);
                    } else {
                        showErrorDialog(resultCode);
                    }
                }
            });
        } else if (!mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            mProgressBar.setVisibility(View.VISIBLE);
            mAuthenticationTask.loginGooglePlus(result.getSignInAccount());
        } else {
            Status status = result.getStatus();
            LogUtils.e(TAG, "Google sign in error code:  " + status.getStatusCode() + "  Error Message:  " + status.getStatusMessage());
            if (status.hasResolution()) {
                try {
                    status.startResolutionForResult(this, 27);
                } catch (IntentSender.SendIntentException e) {
                    showErrorDialog(status.getStatusCode());
                }
            }
        }
    }

    private void showErrorDialog(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(SignInActivity.this, errorCode, 100);
                if (dialog != null) {
                    dialog.show();
                }
            }
        });
    }
}
