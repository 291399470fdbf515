package tv.fan.mobile.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import tv.fan.mobile.FanTv;
import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.models.deviceconfiguration.DeviceConfiguration;
import tv.fan.mobile.utils.SharedPrefUtils;

/**
 * The rate-us prompt that ShowRateUsReceiver opens. Rating or declining sets "ratting", so
 * FanTv.setProcessing schedules no further prompt; "later" sets "soon" and schedules the next
 * prompt an hour away.
 */
public class RateUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_us);

        findViewById(R.id.rate_now_button).setOnClickListener(this);
        findViewById(R.id.rate_later_button).setOnClickListener(this);
        findViewById(R.id.rate_never_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_now_button:
                // The flag is set before the store is opened, so the prompts stop even when no
                // store link is configured.
                SharedPrefUtils.updateBool("ratting", true);
                // The store link is the one the splash screen's update dialog opens.
                DeviceConfiguration deviceConfig = Urls.getDeviceConfiguration();
                // Without a loaded configuration or link the screen just closes, with the rating
                // flag already set.
                if (deviceConfig != null && deviceConfig.linkToPlayStore != null) {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                    storeIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    storeIntent.setData(Uri.parse(deviceConfig.linkToPlayStore));
                    startActivity(storeIntent);
                }
                finish();
                break;
            case R.id.rate_later_button:
                // The flag is written before setProcessing schedules the next prompt.
                SharedPrefUtils.updateBool("soon", true);
                FanTv.getInstance().setProcessing();
                finish();
                break;
            case R.id.rate_never_button:
                // Declining uses the same flag as rating, so both end the prompts for good.
                SharedPrefUtils.updateBool("ratting", true);
                finish();
                break;
        }
    }
}
