package com.sysator.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.mappy.androidpagesjaunes.R;

/*
 * ServerInteractionWebViewActivity
 */
public class ServerInteractionWebViewActivity extends Activity
{
    
    public static final int kReloadReturnResult = 1;
    public static final int kErrorReturnResult = -1;

    private ImageButton             quitButton = null;
    private WebView                 webView = null;
    private ServerInteractionBridge      bridge = null;
    

    /*
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // init
        //
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, otherwise Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.basic_webview);
        
        {
            // allow javascript to be executed in webview and allow pop ups
            
            webView = (WebView)findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setPluginsEnabled(false);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setSavePassword(false);

            // use chrome client
            //
            webView.setWebChromeClient(new LoadingChromeClient(this));
            webView.setWebViewClient(new ServerWebViewClient(this));
        }

        // - add the bridge interface
        //
        bridge = new ServerInteractionBridge(this);
        // Any page loaded in this WebView can call the bridge from script under the name
        // "serverinteraction".
        webView.addJavascriptInterface(bridge, "serverinteraction");

        // Needs intent extras. A missing bundle throws here, outside any catch.
        webView.loadUrl(getIntent().getExtras().getString("ServerInteractionWebViewActivityUrl"));
        
        quitButton = (ImageButton)findViewById(R.id.quit);
        quitButton.setOnClickListener(new ServerQuitClickListener(this));
    }

    /*
     * KEY HANDLING
     */
    
    ///// Trap key down event.
    ///// 
    ///// Handles the BACK key, in order to go back in the WebView history
    /////
    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aKeyEvent)
    {
        // BACK is always consumed. At the start of the history, the user is asked before leaving.
        if (webView != null && aKeyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back requested: Go back in the webview history if possible.
            // If not at the start, just exit this screen.
            if (webView.canGoBack())
            {
                webView.goBack();
            }
            else
            {
                // We're at the beginning of the history. Ask the user whether
                // to exit this screen.
                //
                showExitDialog();
            }
            return(true);
        }
        
        return(super.onKeyDown(aKeyCode, aKeyEvent)); // let the Android framework handle the event
    }
    
    /*
     * showExitDialog
     */
    final void showExitDialog()
    {
        // set up the dialog
        //
        AlertDialog.Builder tBuilder = new AlertDialog.Builder(this);
        tBuilder.setTitle(R.string.CancelButton);
        tBuilder.setMessage(R.string.ExitApplication);
        tBuilder.setPositiveButton(R.string.YesButton, new ServerOkClickListener(this));
        tBuilder.setNegativeButton(R.string.NoButton, new ServerCancelClickListener(this));

        // show the dialog
        //
        tBuilder.show();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restores the WebView history and page saved by onSaveInstanceState.
        if (savedInstanceState != null)
            webView.restoreState(savedInstanceState);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        return webView;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        webView.saveState(outState);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
        // make sure the webview was not already restored
        //
        try
            {
                // Loads only when the WebView has no URL yet from onCreate or a restore. Any
                // exception here finishes with kErrorReturnResult.
                if (webView.getUrl() == null)
                {
                    String tUrl = getIntent().getExtras().getString("ServerInteractionWebViewActivityUrl");
                    webView.loadUrl(tUrl);
                }
            }
        catch (Exception e)
            {
               // the url could not be loaded
               //
               setResult(kErrorReturnResult); // set intent status
               finish(); // finish this activity
            }
    }
}
