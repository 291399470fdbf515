package tv.fan.mobile.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tv.fan.mobile.R;

/**
 * Shows the page at "url_path" under the title "seasontitle" (terms of use, help, privacy).
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setNavigationIndicator(false);

        String url = getIntent().getStringExtra("url_path");
        setTitle(getIntent().getStringExtra("seasontitle"));

        mWebView = (WebView) findViewById(R.id.web_view);
        // Links open inside this screen; the spinner goes once the first page has loaded.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after every page load, including links followed inside the view.
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mWebView.loadUrl(url);
    }
}
