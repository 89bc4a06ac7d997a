package com.sysator.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mappy.androidpagesjaunes.R;

import org.json.JSONObject;

/**
 * Web sign-in page. With a session id, the page is the answer to a JSON post of the session id
 * and locale to the URL; otherwise the URL is loaded as is. SignInWebViewClient reads the result
 * from the URLs the page loads.
 */
public class SignInWebViewActivity extends Activity
{
    WebView webView = null;
    RegistrationPostTask loadTask = null;
    ProgressBar progressBar = null;
    TextView titleView = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; a window feature requested after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_login);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; getExtras() returns null without them, and this line then
        // throws.
        String url = extras.getString("SignInWebViewActivityUrl");
        String headerHeight = extras.getString("SignInWebViewActivityHeaderHeight");
        String locale = extras.getString("SignInWebViewActivityLocale");
        String sessionId = extras.getString("SignInWebViewActivitySessionId");

        titleView = (TextView)findViewById(R.id.title);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        findViewById(R.id.quit).setOnClickListener(new SignInCloseClickListener(this));
        // A missing or empty height keeps the layout's own header height. The value is in pixels,
        // and a non-numeric value throws NumberFormatException.
        if (headerHeight != null && headerHeight.length() > 0)
            findViewById(R.id.header).getLayoutParams().height = Integer.parseInt(headerHeight);

        webView = (WebView)findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SignInWebViewClient(this));
        webView.setWebChromeClient(new SignInChromeClient(this));

        // An empty session id counts as none, and the URL is then loaded with a plain GET.
        if (sessionId == null || sessionId.length() == 0)
        {
            webView.loadUrl(url);
        }
        else
        {
            // JSONObject.quote escapes each value, so session a"b with locale fr gives
            // {"SessionId":"a\"b","Locale":"fr"}.
            String json = "{\"SessionId\":" + JSONObject.quote(sessionId) + ",\"Locale\":" + JSONObject.quote(locale) + "}";
            // Kept in a field so the cancel listener can stop the post while it is in flight.
            loadTask = new RegistrationPostTask(this);
            loadTask.execute(url, json);
        }
    }

    /**
     * Asks before leaving; yes cancels the load task and the sign-in.
     */
    final void closeSignIn()
    {
        new AlertDialog.Builder(this)
            .setMessage(R.string.ExitApplication)
            .setPositiveButton(R.string.YesButton, new SignInCancelClickListener(this))
            .setNegativeButton(R.string.NoButton, new SignInDialogCancelListener(this))
            .show();
    }
}
