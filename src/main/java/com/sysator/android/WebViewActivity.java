/*
 * Opens the URL from the WebViewActivityUrl extra in this activity's own WebView with scripts
 * enabled. The quit button gets a listener that receives this activity.
 */
package com.sysator.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mappy.androidpagesjaunes.R;

/**
 * Shows the web page given by the WebViewActivityUrl extra; the quit button closes it.
 */
public class WebViewActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.basic_webview);

        WebView webView = (WebView)findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps followed links inside this WebView instead of
        // handing them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("WebViewActivityUrl"));

        findViewById(R.id.quit).setOnClickListener(new QuitClickListener(this));
    }
}
