/*
 * Shows a privacy policy page bundled in the app's assets inside a WebView, with a close button
 * that finishes the activity.
 */
package com.melmemex.videodownloader.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.widget.CustomButton;

public class TermsOfUsageActivity extends AppCompatActivity implements View.OnClickListener {

    private CustomButton closeButton;
    private WebView webView;

    private void setupViews() {

        closeButton = (CustomButton) findViewById(R.id.btnclose);
        closeButton.setOnClickListener(this);
        webView = (WebView)findViewById(R.id.webview);
        // JavaScript and file access are enabled on the WebView before the page loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_of_usage);
        setupViews();
    }

    @Override
    public void onClick(View view) {

        // Only the close button is registered with this listener.
        switch (view.getId()) {
            case R.id.btnclose:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
