/*
 * Shows a web page in a WebView with JavaScript enabled, a script bridge and custom chrome and web
 * clients, plus a quit button. The back key steps back through the page history before it falls
 * through to the default handling.
 */
package com.sysator.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.mappy.androidpagesjaunes.R;

public class BouyguesWebViewActivity extends Activity
{
    final Activity activity = this;
    private WebView webView  = null;
    private ImageButton quitButton = null;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.basic_webview);

		webView = (WebView)findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);		
        webView.getSettings().setPluginsEnabled(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setSavePassword(false);

		// Exposes a JsBridge instance to page scripts under the name echo_service_consumer.
		webView.addJavascriptInterface(new JsBridge(this), "echo_service_consumer");
		
		webView.setWebChromeClient(new ChromeClient(this));
		webView.setWebViewClient(new WebClient(this));

        // The launching intent must carry extras holding this URL key.
        String url = getIntent().getExtras().getString("com.sysator.android.BouyguesWebViewUrl");
		webView.loadUrl(url);

        quitButton = (ImageButton)findViewById(R.id.quit);
		quitButton.setOnClickListener(new QuitClickListener(this));
    }

    @Override
	public boolean onKeyDown(int aCode, KeyEvent aEvent)
	{
		// BACK is consumed only while the page has history; after that the default handling runs,
		// which finishes the activity.
		if (webView != null && aCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
		{
			webView.goBack();

			return true;
		}
		return super.onKeyDown(aCode, aEvent);
	}
}
