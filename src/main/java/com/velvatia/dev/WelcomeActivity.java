/*
 * Shows the onboarding page from a bundled HTML asset in a WebView with JavaScript enabled. The
 * page calls back through the object exposed as "Android". navigateToMainPage records that the
 * welcome screen was seen, then opens MainActivity.
 */
package com.velvatia.dev;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvatia.dev.util.PrefManager;
import com.velvatia.dev.util.WelcomeAppInterface;

public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WelcomeAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/index-en-anroid.html");
    }

    public void navigateToMainPage() {
        PrefManager prefManager = new PrefManager(getApplicationContext());
        // Both flags are saved before MainActivity starts, so SplashActivity skips this screen on
        // later launches; finish removes it from the back stack.
        prefManager.setFirstTimeLaunch(false);
        prefManager.setWelcomeScreenVisited(true);
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        finish();
    }
}
