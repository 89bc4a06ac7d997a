/*
 * Shows a shop page in a WebView and turns hardware keys into the dialogs that leave or complete a
 * purchase. onCreate sets up the WebView, the url bar, the progress bar, a JavaScript bridge
 * exposed as "shop" and the chrome and view clients, but loads nothing. onStart loads the URL from
 * the intent extras only when the WebView has no URL yet, so a state restored through
 * onRestoreInstanceState is not reloaded. Key down consumes every key except CALL so that BACK and
 * MENU act on key up. There BACK steps back through the page history before any dialog appears,
 * and MENU picks its question from iPurchaseCompleted.
 */
package com.sysator.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mappy.androidpagesjaunes.R;

/*
 * ShopActivity
 */
public class ShopActivity extends Activity
{
    public static final int kCancelReturnResult = 0;
    public static final int kFinishedReturnResult = 1;
    public static final int kInstallReturnResult = 2;
    public static final boolean DEBUG = false;
    /**
     * Decides which MENU dialog appears: true gives the install-later question, false the
     * cancel-purchase question.
     */
    public boolean iPurchaseCompleted           = false;

    public boolean isPurchaseCompleted()
    {
        return iPurchaseCompleted;
    }
    private WebView                 webView = null;
    ProgressBar                     progressBar = null;
    TextView                        urlBar = null;
    private ImageButton             quitButton = null;
    private ShopCallbackBridge      bridge = null;
    /**
     * Starts as true, and onStart replaces it only on the path that loads the page.
     */
    private boolean                 useCancelPopup = true;
    

    /*
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // init
        //
        super.onCreate(savedInstanceState);

        // setup the content and extra UI elements
        //
        setContentView(R.layout.ndriveshop);
        
        {
            // allow javascript to be executed in webview and allow pop ups
            //
            webView = (WebView)findViewById(R.id.webview);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setPluginsEnabled(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSavePassword(false);
            // Every request from this WebView reports the fixed user agent "Android" instead of
            // the platform default.
            webView.getSettings().setUserAgentString("Android");
            webView.getSettings().setSaveFormData(false);

        }
        
        urlBar = (TextView)findViewById(R.id.urlbar);
        
        progressBar = (ProgressBar)findViewById(R.id.progress);
        
        // Text shown until onStart writes the URL it actually loads.
        urlBar.setText("https://www.store.example/secure/mobile");
        
        // quit button listener
        //
        
        quitButton = (ImageButton)findViewById(R.id.quit);
        quitButton.setOnClickListener(new ShopMenuClickListener(this));

        // add the bridge interface here!
        //
        bridge = new ShopCallbackBridge(this);
        // Page scripts reach the bridge as the object "shop"; it is added in onCreate, which runs
        // before onStart loads the page.
        webView.addJavascriptInterface(bridge, "shop");
        
        // chrome client
        //
        webView.setWebChromeClient(new ShopChromeClient(this));
        
        // webview client
        //
        webView.setWebViewClient(new ShopWebViewClient(this));
    }
    
    /*
     * onDestroy
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /*
     * KEY HANDLING
     */
    
    ///// Trap key down event.
    ///// 
    ///// Consumes every key except CALL; the other keys are handled on key up
    /////
    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aKeyEvent)
    {
        // Returning true keeps the framework's default key-down handling from acting on BACK and
        // MENU, which are handled on key up instead.
        if (aKeyCode == KeyEvent.KEYCODE_CALL) return super.onKeyDown(aKeyCode, aKeyEvent);
        return(true); // else we catch it
    }
    
    
    ///// Trap key up event.
    ///// 
    ///// Handles the BACK key, in order to go back in the WebView history,
    ///// and the MENU key
    /////
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent aKeyEvent)
    {
        if (keyCode == KeyEvent.KEYCODE_CALL)
        {
            return super.onKeyDown(keyCode, aKeyEvent);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back requested: Go back in the webview history if possible.
            // If not at the start, ask whether to leave, or just exit this screen.
            //
            if (webView.canGoBack())
            {
                webView.goBack();
            }
            else
            {
                // With no history left, the popup setting decides between asking the user and
                // finishing at once.
                if(useCancelPopup)
                {
                    OnClickListener dismiss = new ShopDismissListener(this);
                    OnClickListener negativeClick = new ShopDialogCancelListener(this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Because the dialog can't be cancelled, the user must pick Yes or No to close
                    // it.
                    builder.setMessage(getString(R.string.CancelPurchaseQuestion))
                           .setCancelable(false)
                           .setPositiveButton(getString(R.string.YesButton), dismiss)
                           .setNegativeButton(getString(R.string.NoButton), negativeClick);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else
                {
                    finish();
                }
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            if(useCancelPopup)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Example: after a completed purchase, MENU asks about installing later; otherwise
                // it asks about cancelling the purchase.
                if (isPurchaseCompleted()) {  
                    OnClickListener positiveClick = new ShopSuccessClickListener(this);
                    OnClickListener negativeClick = new ShopNoOpClickListener(this);
                    builder.setMessage(getString(R.string.InstallLaterQuestion))
                           .setCancelable(false)
                           .setPositiveButton(getString(R.string.YesButton), positiveClick)
                           .setNegativeButton(getString(R.string.NoButton), negativeClick);                    
                } else {
                    OnClickListener positiveClick = new ShopFailClickListener(this);
                    OnClickListener negativeClick = new ShopCancelDialogListener(this);
                    builder.setMessage(getString(R.string.CancelPurchaseQuestion))
                           .setCancelable(false)
                           .setPositiveButton(getString(R.string.YesButton), positiveClick)
                           .setNegativeButton(getString(R.string.NoButton), negativeClick);
                } 
                AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                finish();
            }
        }
        // Every key except CALL is reported as handled, so nothing reaches the default key-up
        // handling.
        return(true); // else we catch it
    }

    /*
     * Activity resume/restart
     */
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restores history and page state saved by onSaveInstanceState; once it runs, getUrl() in
        // onStart is no longer null, so the page is not loaded again.
        if (savedInstanceState != null)
            webView.restoreState(savedInstanceState);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Hands the existing WebView object across a configuration change.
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
            // A null URL means nothing has been loaded or restored yet. On the restored path the
            // UseCancelPopup extra is not read, so useCancelPopup keeps its initial value of true.
            if (webView.getUrl() == null)
            {
                // If the intent has no extras, getExtras() returns null, and the resulting
                // exception ends in the catch block below.
                String tUrl = getIntent().getExtras().getString("com.sysator.android.BuyUrl");
                webView.loadUrl(tUrl);
                urlBar.setText(tUrl);
                
                // Remove the cancel popup if UseCancelPopup=false was specified
                //
                String useCancel = getIntent().getExtras().getString("com.sysator.android.UseCancelPopup");
                if(useCancel != null)
                {
                   // The comparison ignores case: "false" or "FALSE" turns the popup off, while
                   // any other value, such as "no", keeps it on.
                   useCancelPopup = useCancel.compareToIgnoreCase("false") == 0 ? false : true;
                }
                else
                {
                    useCancelPopup = true;
                }
            }
        }
        catch (Exception e)
        {
           // the url could not be loaded
           //
           setResult(kCancelReturnResult); // set intent status
           // The activity closes with kCancelReturnResult set as its result.
           finish(); // finish this activity
        }
    }
}
