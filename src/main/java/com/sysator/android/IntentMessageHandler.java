/*
 * Dispatches requests that reach the activity's thread as Messages. Each message's data bundle
 * carries a request type (aType), an integer (aParam) and up to four strings, and a switch on the
 * type does the work. Depending on the type, it starts external or in-package activities, shows
 * dialogs, toasts and popups, moves the web overlay in front of or behind the main view, or drives
 * GPS, sensors, notifications and billing. Types not listed go to the activity's
 * handleExtraIntent. Several cases start activities for a result under request codes 3, 7, 8, 9,
 * 10, 11 and 12, and those results come back to the starting activity under those codes.
 */
package com.sysator.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mappy.androidpagesjaunes.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

final class IntentMessageHandler
  extends Handler
{
  final MainActivity activity;
  
  IntentMessageHandler(MainActivity mainActivity) {activity = mainActivity;}
  
  public final void handleMessage(Message message)
  {
    // getData creates an empty bundle when the message has none, so it is never null here. A
    // missing key reads as 0 or null, and every case reads its strings from the same four keys, so
    // what aString1 to aString4 mean depends on the type.
    int type = message.getData().getInt("aType");
    int param = message.getData().getInt("aParam");
    String arg1 = message.getData().getString("aString1");
    String arg2 = message.getData().getString("aString2");
    String arg3 = message.getData().getString("aString3");
    String arg4 = message.getData().getString("aString4");
    switch (type)
    {
    default: 
      // An unlisted type is first offered to the activity, and it is logged as invalid only when
      // handleExtraIntent returns false.
      if (!activity.handleExtraIntent(type, param)) {
        Log.d("libnav", String.format("== %d is not a valid intent type\n", type));
      }
      break;
    case 36: 
      MainActivity.handleExternalRequest(param, arg1, arg2, arg3, arg4);
      break;
    case 6: 
      Intent intent;
      ComponentName componentName;
      // Purchase request, with arg2 choosing the path and compared ignoring case, so arg2 must be
      // non-null. 'Microsite' and 'Link' both open ShopActivity on the URL in arg1 under request
      // 3, and 'Link' also passes UseCancelPopup as "false". Any other value uses in-app billing,
      // but only while the library is running.
      if (arg2.compareToIgnoreCase("Microsite") == 0)
      {
        intent = new Intent();
        componentName = new ComponentName(activity.getPackageName(), activity.getPackageName() + ".ShopActivity");
        intent.putExtra("com.sysator.android.BuyUrl", arg1);
        activity.startActivityForResult(intent.setComponent(componentName), 3);
      }
      else if (arg2.compareToIgnoreCase("Link") == 0)
      {
        intent = new Intent();
        componentName = new ComponentName(activity.getPackageName(), activity.getPackageName() + ".ShopActivity");
        intent.putExtra("com.sysator.android.BuyUrl", arg1);
        intent.putExtra("com.sysator.android.UseCancelPopup", "false");
        activity.startActivityForResult(intent.setComponent(componentName), 3);
      }
      else if (Libnav.isRunning())
      {

        // Billing support is not known yet, so the handler shows a progress dialog, keeps a copy
        // of this message in pendingBillingMessage and asks the billing helper to check support. A
        // copy is kept because the looper recycles the original once handleMessage returns.
        if (Libnav.getInAppBillingState() == Libnav.IN_APP_BILLING.UNDEFINED)
        {
          activity.billingProgressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.CheckInAppBillingSupport), true);
          activity.pendingBillingMessage = new Message();
          activity.pendingBillingMessage.copyFrom(message);
          activity.billingHelper.checkBillingSupported();
        }
        else if (Libnav.getInAppBillingState() == Libnav.IN_APP_BILLING.SUPPORT)
        {

          // Billing is supported, so arg3 is handed to requestPurchase.
          activity.billingHelper.requestPurchase(arg3);
        }
        else if (Libnav.getInAppBillingState() == Libnav.IN_APP_BILLING.NOT_SUPPORT)
        {
          // Billing is not supported, so the request falls back to the shop page at arg1, exactly
          // like 'Microsite'.
          intent = new Intent();
          componentName = new ComponentName(activity.getPackageName(), activity.getPackageName() + ".ShopActivity");
          intent.putExtra("com.sysator.android.BuyUrl", arg1);
          activity.startActivityForResult(intent.setComponent(componentName), 3);
        }
      }
      break;
    case 20: 
      // Compass calibration notice with a single OK button whose listener just cancels the dialog.
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage(R.string.CompassCalibrationMessage);
      builder.setPositiveButton(R.string.OkButton, new CancelDialogListener(this));
      builder.create();
      builder.show();
      break;
    case 21: 
      intent = new Intent();
      // Opens WebViewActivity on arg1, addressed by class name inside this package, without
      // waiting for a result.
      componentName = new ComponentName(activity.context, activity.getPackageName() + ".WebViewActivity");
      intent.putExtra("WebViewActivityUrl", arg1);
      activity.startActivity(intent.setComponent(componentName));
      break;
    case 12: 
      // param is passed to the popup helper together with the text in arg1.
      activity.popupHelper.show(arg1, param);
      break;
    case 13: 
      activity.popupHelper.hide();
      break;
    // Type 15 is accepted and ignored, so it never reaches handleExtraIntent.
    case 15: 
      break;
    case 17: 
      Application.getInstance().refresh();
      break;
    case 18: 
      Intent mailIntent;
      // Mail composer with arg1 as the only recipient. An empty subject (arg2) or body (arg3) is
      // left out of the intent, and the chooser lets the user pick the mail app.
      String[] mailRecipients = { arg1 };
      mailIntent = new Intent(Intent.ACTION_SEND);
      mailIntent.putExtra(Intent.EXTRA_EMAIL, mailRecipients);
      if (!"".equals(arg2)) {
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, arg2);
      }
      if (!"".equals(arg3)) {
        mailIntent.putExtra(Intent.EXTRA_TEXT, arg3);
      }
      // The message/rfc822 type narrows the chooser to apps that handle mail.
      mailIntent.setType("message/rfc822");
      activity.startActivity(Intent.createChooser(mailIntent, activity.getString(R.string.MailChooserTitle)));
      break;

    case 34: 
    case 35: 
      // Types 34 and 35 share one static handler, which receives the type to tell them apart.
      MainActivity.handleExternalAction(type, param, arg1);
      break;
    case 14: 
      // Billboard limit: billboard.csv in the app data directory holds 'lastParam;remaining', and
      // without the file lastParam is -1 and remaining is 3. Example with param 5: the first call
      // writes '5;3' and shows the billboard, the next calls write '5;2' and then '5;1' and show
      // it, and the fourth reaches 0 and shows nothing. A later call with param 6 resets the count
      // to 3.
      String billboardPath = Application.getPackageInfo2().applicationInfo.dataDir + "/billboard.csv";
      String billboardData = Application.readFile(billboardPath);
      int lastParam;
      int remaining;
      if (billboardData != null)
      {
        // The file must hold two integers separated by ';'. Limit 2 keeps everything after the
        // first ';' as the count.
        String[] fields = billboardData.split(";", 2);
        lastParam = Integer.parseInt(fields[0]);
        remaining = Integer.parseInt(fields[1]);
      }
      else
      {
        lastParam = -1;
        remaining = 3;
      }
      // The remaining count goes down for an already seen billboard and restarts at 3 for a newer one
      if (lastParam != -1)
      {
        // A param no greater than the stored one counts as already seen, so an older billboard
        // also uses up the count.
        if (lastParam >= param)
        {
          if ((remaining != -1) && (remaining > 0)) {
            remaining--;
          }
        }
        else {
          remaining = 3;
        }
      }
      // At 0 the file is not rewritten, so it keeps '…;1', and every later call with the same or
      // an older param drops to 0 again and shows nothing.
      if (remaining != 0)
      {
        try
        {

          // A failed write is ignored, and the billboard is still shown.
          FileOutputStream out = new FileOutputStream(billboardPath);
          out.write((Integer.toString(param) + ";" + Integer.toString(remaining)).getBytes());
          out.close();
        }
        catch (IOException e) {}
        activity.showBillboard(activity, arg1, arg2);
      }
      break;
    case 11: 
      activity.notificationHelper.show(arg1);
      break;
    case 19: 
      // When a sensor helper exists, param 0 stops it and 1 starts it. Any other value, or no
      // helper, does nothing.
      if (activity.sensorHelper != null) {
        if (param == 0) {
          activity.sensorHelper.stop();
        } else if (param == 1) {
          activity.sensorHelper.start();
        }
      }
      break;
    case 5: 
      Intent emailIntent;
      // Same chooser as type 18, but only the recipient is filled in.
      String[] emailRecipients = { arg1 };
      emailIntent = new Intent(Intent.ACTION_SEND);
      emailIntent.putExtra(Intent.EXTRA_EMAIL, emailRecipients);
      emailIntent.setType("message/rfc822");
      activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.MailChooserTitle)));
      break;
    case 1: 
      // ACTION_VIEW on the URI in arg1 lets the system pick whichever app handles that scheme.
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(arg1)));
      break;
    case 23: 
      Intent serverIntent = new Intent();
      ComponentName serverComponent = new ComponentName(activity.context, activity.getPackageName() + ".ServerInteractionWebViewActivity");
      serverIntent.putExtra("ServerInteractionWebViewActivityUrl", arg1);
      // Starts the server-interaction page under request 9, then finishes any activity this one
      // started with request code 10, which is the GPS settings screen of type 10. A failure to
      // finish it is ignored.
      activity.startActivityForResult(serverIntent.setComponent(serverComponent), 9);
      try
      {
        activity.finishActivity(10);
      }
      catch (Exception e) {}
      break;
    case 3: 
      // The recipient address is added only when arg1 is non-empty, and the mms-sms type targets
      // the messaging app with arg2 as the prefilled body.
      Intent smsIntent = new Intent(Intent.ACTION_VIEW);
      if ((arg1 != null) && (!arg1.equals(""))) {
        smsIntent.putExtra("address", arg1);
      }
      smsIntent.putExtra("sms_body", arg2);
      smsIntent.setType("vnd.android-dir/mms-sms");
      activity.startActivity(smsIntent);
      break;
    case 2: 
      // ACTION_DIAL only fills the dialer with the number in arg1 and does not place the call.
      activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(arg1)));
      break;
    case 16: 
      Intent loginIntent = new Intent();
      ComponentName loginComponent = new ComponentName(activity.context, activity.getPackageName() + ".SocialNetworkLoginActivity");
      loginIntent.putExtra("com.sysator.android.SocialNetworkService", param);
      loginIntent.putExtra("com.sysator.android.SocialNetworkLoginURL", arg1);
      loginIntent.putExtra("com.sysator.android.SocialNetworkHeaderText", arg2);
      
      // Starts the login page under request 7, then notifies the activity and records param as
      // socialNetworkService.
      activity.startActivityForResult(loginIntent.setComponent(loginComponent), 7);
      activity.onSocialNetworkLoginStarted();
      activity.socialNetworkService = param;
      break;
    case 22: 
      Intent bouyguesIntent = new Intent();
      ComponentName bouyguesComponent = new ComponentName(activity.context, activity.getPackageName() + ".BouyguesWebViewActivity");
      bouyguesIntent.putExtra("com.sysator.android.BouyguesWebViewUrl", arg1);
      activity.startActivityForResult(bouyguesIntent.setComponent(bouyguesComponent), 8);
      break;
    case 8: 
      Intent signInIntent = new Intent();
      ComponentName signInComponent = new ComponentName(activity.context, activity.getPackageName() + ".SignInWebViewActivity");

      // FLAG_ACTIVITY_NO_ANIMATION exists only from API level 5 (ECLAIR), so it is set only on
      // those devices.
      if (ModelInfo.getSDKVersion() >= Build.VERSION_CODES.ECLAIR) {
        signInIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      }
      // arg3 must have the form language_country, such as 'fr_FR', because both split parts are
      // used. The process default locale and the base context's resources switch to it before the
      // sign-in page starts under request 12.
      String[] localeParts = arg3.split("_");

      Locale locale = new Locale(localeParts[0], localeParts[1]);
      Locale.setDefault(locale);
      Configuration configuration = new Configuration();
      configuration.locale = locale;
      activity.getBaseContext().getResources().updateConfiguration(configuration, activity.getBaseContext().getResources().getDisplayMetrics());
      

      signInIntent.putExtra("SignInWebViewActivityUrl", arg1);
      signInIntent.putExtra("SignInWebViewActivityHeaderHeight", arg2);
      signInIntent.putExtra("SignInWebViewActivityLocale", arg3);
      signInIntent.putExtra("SignInWebViewActivitySessionId", arg4);
      
      activity.startActivityForResult(signInIntent.setComponent(signInComponent), 12);
      break;
    case 30: 
      if (activity.webOverlay != null)
      {
        // Web overlay to front, with param as the top offset in pixels. Example: param 500 gives a
        // header 100 high with its top at 500, and an overlay filling the parent from 500 down.
        Log.d("mi9", String.format(" === Weboverlay to front h=%d t='%s' id='%s'\n", param, arg1, arg2));
        OSInputBox.bruteForceHide();
        
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, param / 5);
        headerParams.topMargin = param;
        activity.webOverlayHeader.setLayoutParams(headerParams);
        
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlayParams.topMargin = param;
        

        activity.webOverlay.setGpsReceiver(Application.getGpsReceiver());
        

        activity.webOverlay.setLayoutParams(overlayParams);
        activity.webOverlay.setVisibility(View.VISIBLE);
        // arg1 must be non-null. An empty arg1 keeps the current page and hides the header, and
        // otherwise arg1 is loaded with id arg2 and the header shows.
        if (arg1.length() != 0)
        {
          activity.webOverlay.loadUrlWithId(arg1, arg2);
          activity.webOverlayHeader.setVisibility(View.VISIBLE);
        }
        else
        {
          activity.webOverlayHeader.setVisibility(View.INVISIBLE);
        }
        activity.webOverlay.bringToFront();
        activity.webOverlay.requestFocus();
        activity.webOverlay.requestLayout();
        activity.webOverlay.invalidate();
        // The header is raised after the overlay, so it ends up on top of it.
        activity.webOverlayHeader.bringToFront();
      }
      break;
    case 31: 
      if (activity.webOverlay != null)
      {
        // Overlay to back: the overlay and header are hidden, arg1, when non-empty, is loaded out
        // of sight, and the main view regains front position and focus.
        Log.d("mi9", String.format(" === Weboverlay to back with url '%s'\n", arg1));
        activity.webOverlay.setGpsReceiver(Application.getGpsReceiver());
        activity.webOverlay.setVisibility(View.INVISIBLE);
        activity.webOverlayHeader.setVisibility(View.INVISIBLE);
        if (arg1.length() != 0) {
          activity.webOverlay.loadUrlWithId(arg1, arg2);
        }
        activity.mainView.bringToFront();
        activity.mainView.requestFocus();
        activity.mainView.invalidate();
      }
      break;
    case 32: 
      if (activity.webOverlay != null) {
        // Sends KEYCODE_BACK to the overlay with no KeyEvent object.
        activity.webOverlay.onKeyDown(KeyEvent.KEYCODE_BACK, null);
      }
      break;
    case 33: 
      Intent shareIntent = new Intent();
      // Share menu: MappyShareBP receives the menu index, title and button list and is started for
      // request 11.
      ComponentName shareComponent = new ComponentName(activity.getPackageName(), activity.getPackageName() + ".MappyShareBP");
      shareIntent.putExtra("MenuIndex", param);
      shareIntent.putExtra("Title", arg1);
      shareIntent.putExtra("ButtonList", arg2);
      // It is started from Libnav.getActivity(), so its result goes to that activity, which need
      // not be the same as the activity field.
      Libnav.getActivity().startActivityForResult(shareIntent.setComponent(shareComponent), 11);
      break;
    case 10: 
      // Opens the device's GPS settings under request 10. If starting it throws, it retries once
      // with a fixed settings class, and a failure on the retry is ignored.
      Intent gpsSettingsIntent = Application.getModelInfo().getGpsSettingsIntent();
      if (gpsSettingsIntent != null) {
        try
        {
          activity.startActivityForResult(gpsSettingsIntent, 10);
        }
        catch (Exception e)
        {
          gpsSettingsIntent.setClassName("com.android.settings", "com.android.settings.UeVersionLocationSettings");
          try
          {
            activity.startActivityForResult(gpsSettingsIntent, 10);
          }
          catch (Exception retryException) {}
        }
      }
      // The toast appears in every case, even when no settings intent exists.
      Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.BackToReturn), Toast.LENGTH_LONG).show();
      break;
    case 9: 
      // When a GPS receiver exists, param 0 stops listening and any other value starts it.
      GpsReceiver gpsReceiver = Application.getGpsReceiver();
      if (gpsReceiver != null)
      {
        if (param == 0) {
          gpsReceiver.stopListening();
        } else {
          gpsReceiver.startListening();
        }
      }
      break;
    }
  }
}
