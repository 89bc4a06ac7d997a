/*
 * Shows a full-screen WebView login page. onCreate takes the title from the
 * SocialNetworkHeaderText extra, wires the quit button, and passes this activity to both the web
 * client and the chrome client. It then loads the SocialNetworkLoginURL extra. The webView and
 * progressBar fields stay null until onCreate has run.
 */
package com.sysator.android;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mappy.androidpagesjaunes.R;

/**
 * Social network login page; BACK, the close button and a finished authentication end it.
 */
public class SocialNetworkLoginActivity extends Activity
{
    /**
     * Package-visible rather than private; null before onCreate assigns it.
     */
    WebView webView = null;
    ProgressBar progressBar = null;

    /**
     * A static helper, so the platform API level can be read without an instance.
     */
    static int getApiLevel()
    {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_login);

        ((TextView)findViewById(R.id.title)).setText(getIntent().getStringExtra("com.sysator.android.SocialNetworkHeaderText"));
        findViewById(R.id.quit).setOnClickListener(new SocialLoginCloseClickListener(this));
        progressBar = (ProgressBar)findViewById(R.id.progress);

        webView = (WebView)findViewById(R.id.webview);
        // Settings apply to pages loaded afterwards, so scripts are enabled before loadUrl.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SocialLoginWebViewClient(this));
        webView.setWebChromeClient(new SocialLoginChromeClient(this));
        // Loading comes last, after both clients are set, so callbacks for the first page already
        // reach them.
        webView.loadUrl(getIntent().getStringExtra("com.sysator.android.SocialNetworkLoginURL"));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Only the key-up of BACK is caught. Returning true consumes it, so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // BACK reports RESULT_OK, not RESULT_CANCELED, to the caller.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
