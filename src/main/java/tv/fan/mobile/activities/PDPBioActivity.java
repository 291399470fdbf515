/*
 * Shows a title and a block of bio text taken from the bundleTitle and bundle_content extras. The
 * overflow menu offers sign out or sign in depending on the current sign-in state. When task id 40
 * succeeds, the result is set to OK.
 */
package tv.fan.mobile.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import tv.fan.mobile.R;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.views.TypefacedTextView;

public class PDPBioActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_biadata);
        setNavigationIndicator(false);

        final Bundle bundle = getIntent().getExtras();
        setTitle(bundle.getString("bundleTitle"));
        TypefacedTextView personBioData = (TypefacedTextView) findViewById(R.id.person_bio_data_detail);
        personBioData.setText(bundle.getString("bundle_content"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.only_overflow_menu, menu);

        // The menu is built when it is created, so the sign-in item reflects the sign-in state at
        // that moment.
        if (AuthenticationTask.isSignIn(this)) {
            menu.add(0, R.id.option_sign_out, 0, R.string.menu_sign_out);
        } else {
            menu.add(0, R.id.option_sign_in, 0, R.string.menu_sign_in);
        }
        return true;

    }

    @Override
    public void onTaskSucceeded(int taskID, Object resp) {
        // The base class handles the reply first; task id 40 then also sets RESULT_OK without
        // closing the screen.
        super.onTaskSucceeded(taskID, resp);
        if (taskID == 40) {
            setResult(RESULT_OK);
        }

    }

}
