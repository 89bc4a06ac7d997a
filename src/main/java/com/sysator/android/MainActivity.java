/*
 * Hosts the native engine and routes platform events to it. Key presses and screen results become
 * direct Libnav calls, while SMS, call-state and engine intent requests are packed into Bundles
 * and sent to dedicated Handler subclasses. The engine calls back through the static
 * handleExternal methods, which find the live activity through Libnav.getActivity and do nothing
 * when there is none. onCreate must run before any of these, since they use the views, resolvers
 * and handlers it builds. Startup then forks: missing storage leads to an exit prompt, otherwise
 * the licence check decides.
 */
package com.sysator.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mappy.androidpagesjaunes.R;
import com.smartadserver.android.library.ui.SASAdView;
import com.sysator.android.licensing.LicenseChecker;

/**
 * The program's start: loads the engine, builds the map display and the views the engine drives,
 * joins the handlers, sensors and billing, and runs the licence check; the engine starts only once
 * the licence is granted (LicenseCallback).
 */
public class MainActivity extends Activity
{
    /**
     * The same object as this activity, set first thing in onCreate.
     */
    Context context;
    String dialogTitle;
    /**
     * The map surface; popups are anchored to it, and the input box and sensor helper are given it
     * too.
     */
    DisplaySurface mainView;
    WebViewOverlay webOverlay;
    ProgressBar webOverlayHeader;
    SensorsReceiver sensorHelper;
    BillingService billingHelper;
    /**
     * Dismissed and cleared by updateBillingState; null whenever no billing dialog is up.
     */
    ProgressDialog billingProgressDialog;
    /**
     * A buy request held back until billing support is known; refreshBillingState sends it on to
     * intentHandler once and clears it.
     */
    Message pendingBillingMessage;
    NotificationHelper notificationHelper;
    PopupHelper popupHelper;
    AlertDialog infoDialog;
    Dialog licenseDialog;
    /**
     * Created on the UI thread in onCreate; showLicenseError posts through it, so the quit prompt
     * is always built on that thread.
     */
    Handler licenseHandler;
    int socialNetworkService;

    /**
     * Bottom-aligned ad view, kept GONE until engine action 34 shows it.
     */
    SASAdView bannerView;
    /**
     * Set by handleExternalAction type 34 just before bannerReloader runs.
     */
    int bannerSiteId;
    String bannerPageId;
    int bannerFormatId;
    /**
     * Type 35 cancels it with bannerView.removeCallbacks, which removes only runs that were posted
     * through bannerView.
     */
    Runnable bannerReloader;
    SASAdView.AdResponseHandler bannerResponseHandler;

    private IntentMessageHandler intentHandler;
    private HostResolver hostResolver;
    private HostChecker hostChecker;
    private BroadcastReceiver smsReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        final Application application = Application.getInstance();
        application.initNative();
        dialogTitle = getString(R.string.app_name);

        // the map, with the engine's input box, web overlay and banner above it
        //
        RelativeLayout layout = new RelativeLayout(this);
        // RelativeLayout draws its children in the order they were added, so the web overlay and
        // its progress bar sit above the map and edit box, and the banner is drawn on top of
        // everything.
        mainView = new DisplaySurface(this);
        layout.addView(mainView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        EditText editText = new EditText(this);
        layout.addView(editText, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webOverlay = new WebViewOverlay(this);
        webOverlay.setVisibility(View.INVISIBLE);
        layout.addView(webOverlay, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webOverlayHeader = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        webOverlayHeader.setVisibility(View.INVISIBLE);
        layout.addView(webOverlayHeader, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // OverlayChromeClient writes the overlay's load progress into this bar.
        webOverlay.setProgressBar(webOverlayHeader);
        bannerView = new SASAdView(this);
        // The banner is GONE rather than INVISIBLE, so while hidden it takes up no space at the
        // bottom.
        bannerView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(bannerView, bannerParams);
        setContentView(layout);

        // The keyboard wrapper is built from the input box, so the box must be created first.
        OSInputBox.instance = new OSInputBox(editText, mainView);
        OSKeyboard.instance = new OSKeyboard((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE), OSInputBox.instance);

        intentHandler = new IntentMessageHandler(this);
        hostResolver = new HostResolver(new NameResolveHandler(this));
        hostChecker = new HostChecker(new ConnectionTestHandler(this));
        notificationHelper = new NotificationHelper(this);
        popupHelper = new PopupHelper(mainView);
        bannerReloader = new BannerAdReloader(this);
        bannerResponseHandler = new BannerAdResponseListener(this);

        final SmsNotificationHandler smsHandler = new SmsNotificationHandler(this);
        // Each SMS broadcast becomes a Bundle with aType 1, aSender and aBody, which is handed to
        // smsHandler instead of being processed inside the receiver.
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent)
            {
                // one broadcast holds the parts of one message
                SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                // A long message arrives in several parts; their bodies are joined in order, and
                // the sender is taken from the first part.
                StringBuilder body = new StringBuilder();
                for (SmsMessage sms : parts)
                    body.append(sms.getMessageBody());
                Bundle data = new Bundle();
                data.putInt("aType", 1);
                data.putString("aSender", parts[0].getOriginatingAddress());
                data.putString("aBody", body.toString());
                Message message = smsHandler.obtainMessage();
                message.setData(data);
                smsHandler.sendMessage(message);
            }
        };
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));

        final PhoneStateHandler phoneHandler = new PhoneStateHandler(this);
        ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String number)
            {
                Bundle data = new Bundle();
                // The call state is reduced to three strings; any state other than ringing or
                // off-hook reads as "Idle".
                data.putString("aStatus", state == TelephonyManager.CALL_STATE_RINGING ? "Ringing"
                        : state == TelephonyManager.CALL_STATE_OFFHOOK ? "OffHook" : "Idle");
                Message message = phoneHandler.obtainMessage();
                message.setData(data);
                phoneHandler.sendMessage(message);
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);

        sensorHelper = new SensorsReceiver(this, intentHandler, mainView);
        billingHelper = new BillingService();
        billingHelper.attachToContext(this);
        // The billing dialogs get their own Handler, bound to the thread running onCreate.
        BillingBridge.setListener(new BillingDialogs(this, new Handler()));

        licenseHandler = new Handler() {
            @Override
            public void handleMessage(Message message)
            {
                // what is 1 only when the licence was found
                if (message.what != 1)
                    showLicenseError(MainActivity.this, getString(R.string.NotLicensed));
            }
        };

        new NielsenFetchThread(this).start();

        // When storage is missing, the licence is never checked and onSurfaceChanged puts up the
        // exit prompt; otherwise startup continues through checkLicense.
        if (application.isStorageMissing())
            onSurfaceChanged();
        else
            checkLicense();
    }

    /**
     * The engine's own licence first, else the licence checker; LicenseCallback starts the
     * engine only when one of them grants it.
     */
    private void checkLicense()
    {
        LicenseCallback callback = new LicenseCallback(this);
        callback.libnavActivity = this;
        // checkLicensing runs before isLicensed is read, and a retry from onConfirmAccepted
        // repeats both steps with a new callback.
        Application.getInstance().checkLicensing();
        if (Application.getInstance().isLicensed())
            callback.continueStartup();
        else
            new LicenseChecker().checkAccess(callback);
    }

    static void showLicenseError(MainActivity activity, String message)
    {
        // Posting instead of showing lets any thread report the error; the dialog is built when
        // the UI thread runs the runnable.
        activity.licenseHandler.post(new QuitConfirmDialogRunnable(activity, message));
    }

    /**
     * OK on the quit prompt: check the licence again.
     */
    final void onConfirmAccepted()
    {
        // Each retry builds a new LicenseCallback and runs the whole check again.
        checkLicense();
    }

    /**
     * Engine request: hands it to IntentMessageHandler on the UI thread.
     */
    final void handleIntentCallback(int actionType, int status, String type, String data, String filepath, String subject)
    {
        // The engine's arguments travel under fixed keys, aType, aParam and aString1 to aString4,
        // and the handler must read these same names.
        Bundle bundle = new Bundle();
        bundle.putInt("aType", actionType);
        bundle.putInt("aParam", status);
        bundle.putString("aString1", type);
        bundle.putString("aString2", data);
        bundle.putString("aString3", filepath);
        bundle.putString("aString4", subject);
        Message message = intentHandler.obtainMessage();
        message.setData(bundle);
        // Sending instead of calling queues the work on intentHandler's looper, so the engine call
        // returns at once.
        intentHandler.sendMessage(message);
    }

    /**
     * Intent types IntentMessageHandler does not know; none here.
     */
    boolean handleExtraIntent(int type, int param)
    {
        // Returning false tells the caller that the type was not handled.
        return false;
    }

    /**
     * Called on a redraw while storage is missing or before the first start: without storage,
     * the application can only exit.
     */
    final void onSurfaceChanged()
    {
        // A redraw can call this in any storage state; when storage is present it does nothing.
        if (Application.getInstance().isStorageMissing())
        {
            // The dialog cannot be cancelled, so BACK cannot dismiss it, and its only button goes
            // to ExitDialogListener.
            new AlertDialog.Builder(this)
                .setTitle(dialogTitle)
                .setMessage(R.string.NoStorage)
                .setCancelable(false)
                .setPositiveButton(R.string.OkButton, new ExitDialogListener(this))
                .show();
        }
    }

    final void stopConnectionManager()
    {
        // Stops both network workers that handleExternalRequest feeds.
        hostResolver.stop();
        hostChecker.stop();
    }

    /**
     * Billing support is known: the check is over.
     */
    final void updateBillingState()
    {
        if (billingProgressDialog != null)
        {
            // Cleared after dismissing, so a second call does nothing.
            billingProgressDialog.dismiss();
            billingProgressDialog = null;
        }
    }

    /**
     * Billing support is known: the buy request parked while it was checked goes on.
     */
    final void refreshBillingState()
    {
        if (pendingBillingMessage != null)
        {
            // Cleared before re-sending, so the Message is sent at most once; Android rejects
            // sending a Message that is already queued.
            Message message = pendingBillingMessage;
            pendingBillingMessage = null;
            intentHandler.sendMessage(message);
        }
    }

    final void onSocialNetworkLoginStarted()
    {
    }

    final void showBillboard(MainActivity activity, String title, String url)
    {
        // Each call loads the URL into a fresh WebView; infoDialog keeps only the latest dialog
        // and replaces any earlier reference.
        WebView page = new WebView(activity);
        page.loadUrl(url);
        infoDialog = new AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(page)
            .setPositiveButton(R.string.OkButton, new HideDialogListener(activity))
            .create();
        infoDialog.show();
    }

    /**
     * Engine network requests: param 0 resolves the host, 1 tests the connection to the host on
     * port.
     */
    static void handleExternalRequest(int param, String host, String port, String a3, String a4)
    {
        // The engine may call when no activity is current, and the request is then dropped.
        MainActivity activity = Libnav.getActivity();
        if (activity == null)
            return;
        // For example, param 1 with port "443" tests the host on 443, while a port that is not a
        // number makes parseInt throw NumberFormatException; any param other than 0 or 1 is
        // ignored.
        if (param == 0)
            activity.hostResolver.enqueue(host);
        else if (param == 1)
            activity.hostChecker.requestCheck(host, Integer.parseInt(port));
    }

    /**
     * Engine actions: 34 shows the banner of siteId and pageId and loads it, 35 hides it.
     */
    static void handleExternalAction(int type, int siteId, String pageId)
    {
        MainActivity activity = Libnav.getActivity();
        if (activity == null)
            return;
        // For example, type 34 with siteId 5 stores 5 and the page id, shows the banner and loads
        // it at once by running the reloader on this thread.
        if (type == 34)
        {
            activity.bannerSiteId = siteId;
            activity.bannerPageId = pageId;
            activity.bannerView.setVisibility(View.VISIBLE);
            activity.bannerReloader.run();
        }
        else if (type == 35)
        {
            // Queued reloads are cancelled before the banner is hidden.
            activity.bannerView.removeCallbacks(activity.bannerReloader);
            activity.bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Each screen's result goes to the engine call for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 3, 7, 9, 11 and 12 must match the codes the screens were started with; any other
        // code is ignored.
        switch (requestCode)
        {
        case 3:
            Libnav.purchaseCompleted(resultCode);
            break;
        case 7:
            Libnav.socialNetworkLoginCompleted(resultCode);
            break;
        case 9:
            Libnav.handleServerInteractionResponse(resultCode);
            break;
        case 11:
            // the share menu (action sheet): BACK on it gives no result intent
            if (data != null)
            {
                // The menu index comes back as MenuIndex (0 if absent), next to the chosen option
                // in resultCode; a null or empty URL loads nothing.
                String url = Libnav.getMi9SdkActionSheetUrl(data.getIntExtra("MenuIndex", 0), resultCode);
                if (url != null && url.length() != 0)
                    webOverlay.loadUrl(webOverlay.rewriteUrl(url));
            }
            break;
        case 12:
            // A null data intent gives a null session id and user name, so the engine still hears
            // about a cancelled sign-in.
            Libnav.handleSignInResponse(resultCode, data == null ? null : data.getStringExtra("SessionId"),
                    data == null ? null : data.getStringExtra("Username"));
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Until the engine runs, keys keep their default handling, so BACK still closes the
        // activity.
        if (!Libnav.isRunning())
            return super.onKeyDown(keyCode, event);
        // BACK goes to the engine's own back navigation and is consumed; other keys pass through
        // KeyMapper, so ENTER, for example, becomes 16.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            Libnav.goBack();
        else
            Libnav.onKeyDown(KeyMapper.mapKey(keyCode));
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (!Libnav.isRunning())
            return super.onKeyUp(keyCode, event);
        // The release of BACK is swallowed because goBack already handled its press, so the engine
        // never sees a key-up for it.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            Libnav.onKeyUp(KeyMapper.mapKey(keyCode));
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Hides the on-screen keyboard so it does not stay up while the activity is paused.
        OSKeyboard.onPauseHide();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(smsReceiver);
    }
}
