/*
 * Shows a dialog that cannot be cancelled before a watch link is followed. onCreate turns the JSON
 * string extra "content_data" into a ShallowLinkDialogData and copies its title, launch intent and
 * watch data into fields. showOptionRateUs reads those fields, so it must run after them. A tap on
 * a list row comes back to onItemClick, which launches the intent, launches it after storing false
 * for "show_shallow_link_dialog", or just closes.
 */
package tv.fan.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import tv.fan.mobile.R;
import tv.fan.mobile.models.watchnow.WatchNowData;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.WatchNowUtils;

public class DeepLinkDialogActivity extends Activity implements AdapterView.OnItemClickListener {

    private String contentTitle;
    private Intent launchIntent;
    private WatchNowData watchNowData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read directly, so this screen expects to be started with a "content_data"
        // JSON string.
        final WatchNowUtils.ShallowLinkDialogData dialogData = new Gson().fromJson(getIntent().getExtras().getString("content_data", ""),
                WatchNowUtils.ShallowLinkDialogData.class);
        contentTitle = dialogData.contentTitle;
        launchIntent = dialogData.launchIntent;
        watchNowData = dialogData.watchNowData;

        showOptionRateUs();
    }

    private void showOptionRateUs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeepLinkDialogActivity.this);
        // Title and message both put the provider name from watchNowData.displayOptions into
        // formatted string resources; the message also adds the content title.
        builder.setTitle(String.format(ResourceUtils.getString(R.string.linking_to), watchNowData.displayOptions.name));
        View dialogView = ResourceUtils.getLayout(R.layout.shallow_link_dialog);
        builder.setView(dialogView);

        TextView message = (TextView) dialogView.findViewById(R.id.message);
        ListView optionsList = (ListView) dialogView.findViewById(R.id.options);
        String[] options = ResourceUtils.getStringArray(R.array.deeplink_dialog_options);

        // Each entry of R.array.deeplink_dialog_options becomes one row, and the row's index is
        // the position that onItemClick receives.
        ArrayAdapter<String> optionAdapter = new ArrayAdapter<>(DeepLinkDialogActivity.this, R.layout.shallow_link_dialog_item, R.id.list_option, options);

        message.setText(String.format(ResourceUtils.getString(R.string.shallow_link_message), watchNowData.displayOptions.name, contentTitle));

        optionsList.setAdapter(optionAdapter);
        optionsList.setOnItemClickListener(this);

        // With cancelling turned off, back and outside taps do not close the dialog, so the list
        // rows are the way out.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of the options array: 0 opens the link, 1 opens it and turns
        // the dialog off, 2 only closes. Any other position does nothing.
        switch (position) {
            case 0:
                startActivity(launchIntent);
                finish();
                break;
            case 1:
                // The flag is written before the launch, so it is stored even if the started
                // activity fails to open.
                SharedPrefUtils.updateBool("show_shallow_link_dialog", false);
                startActivity(launchIntent);
                finish();
                break;
            case 2:
                finish();
                break;
        }
    }
}
