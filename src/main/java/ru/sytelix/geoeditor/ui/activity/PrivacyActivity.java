/*
 * Shows the privacy policy page that is bundled in the app's assets in a WebView, with a back
 * control that closes the screen. Because it extends BaseActivity, it also sets up ads on
 * creation.
 */
package ru.sytelix.geoeditor.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import ru.sytelix.geoeditor.R;

public class PrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        WebView webView = findViewById(R.id.privacy_webview);
        webView.loadUrl("file:///android_asset/privacy_policy.html");

        findViewById(R.id.privacy_back).setOnClickListener(v -> finish());
    }
}
