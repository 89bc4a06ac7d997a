/*
 * Receives the outcome of the license check. allow and continueStartup both run the same startup.
 * applicationError and dontAllow each act only if the activity is not finishing: they dismiss the
 * license dialog and show a license error message. Startup dismisses the dialog, clears the
 * first-run state, initialises the library and GPS, hands libnavActivity to Libnav, starts the
 * version check, redraws when the display surface has a size, and then starts a
 * LicenseCheckThread. If any startup step throws, it returns before that thread is started.
 */
package com.sysator.android;

import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mappy.androidpagesjaunes.R;
import com.sysator.android.licensing.ApplicationErrorCode;
import com.sysator.android.licensing.LicenseCheckerCallback;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

final class LicenseCallback
  implements LicenseCheckerCallback
{
  final MainActivity activity;
  /**
   * Activity passed to Libnav.setActivity during startup. It stays null unless a caller assigns it
   * first.
   */
  public MainActivity libnavActivity = null;
  
  LicenseCallback(MainActivity mainActivity) {activity = mainActivity;}
  
  private void showLicenseFailure(String message)
  {
    if (activity.licenseDialog != null) {
      activity.licenseDialog.dismiss();
    }
    MainActivity.showLicenseError(activity, message);
  }
  
  // Only opens a connection to the host (or its proxy); no request is sent
  private static boolean isReachable(URI uri)
  {

    // The three caught exceptions are all IOException subclasses, so any failure to connect
    // returns false.
    boolean reachable = true;
    try
    {
      // A host that cannot be resolved or connected to here is reported as unreachable.
      uri.toURL().openConnection().connect();
    }
    catch (MalformedURLException e)
    {
      reachable = false;
    }
    catch (UnknownHostException e)
    {
      reachable = false;
    }
    catch (IOException e)
    {
      reachable = false;
    }
    return reachable;
  }
  
  private void startApplication()
  {
    if (activity.licenseDialog != null) {
      activity.licenseDialog.dismiss();
    }
    try
    {
      Application.getInstance().clearFirstRun();
      Application.getInstance().initLibnavAndGps();
      Libnav.setActivity(libnavActivity);
      Application.getInstance().startVersionCheck();
      if (DisplaySurface.hasSize()) {
        DisplaySurface.redraw();
      }
    }
    catch (Exception e)
    {
      return;
    }
    try
    {
      // The thread receives the license handler, the activity, this package's own info and the
      // telephony service. A NameNotFoundException skips it without notice.
      new LicenseCheckThread(activity.licenseHandler, activity, activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0), (TelephonyManager)activity.getSystemService("phone")).start();
    }
    catch (PackageManager.NameNotFoundException e) {}
  }
  
  @Override
  public final void allow() {startApplication();}
  
  @Override
  public final void applicationError(ApplicationErrorCode errorCode)
  {
    if (!activity.isFinishing())
    {
      // The message always starts with the quoted NotLicensed text. When the probe fails, or its
      // URI cannot be built, a newline and the network warning are appended.
      String message = "'" + activity.getString(R.string.NotLicensed) + "'";
      Log.i("libnav", String.format("Application error: %1$s", new Object[] { errorCode }));
      boolean reachable = false;
      try
      {

        reachable = isReachable(new URI("http", "www.google.com", "", "", null));
      }
      catch (URISyntaxException e) {}
      if (!reachable)
      {
        message = message + "\n";
        message = message + activity.getString(R.string.LicensingNetWarning);
      }
      showLicenseFailure(message);
    }
  }
  
  @Override
  public final void dontAllow()
  {
    if (!activity.isFinishing())
    {
      String query = "package_name=" + activity.getPackageName() + "&device_id=" + Application.getInstance().getPhoneDeviceId();
      String fullQuery = query + "&version_name=" + Application.getPackageInfo2().versionName + "&version_code=" + Application.getPackageInfo2().versionCode;
      try
      {
        new URI("http", "store.example", "/otastore/xinate", fullQuery, null);
      }
      catch (URISyntaxException e) {}
      try
      {
        // Deletes ndri3.ndr in the data directory. A SecurityException is ignored, and the result
        // of delete is not checked.
        new File(Application.getDataPath() + "/ndri3.ndr").delete();
      }
      catch (SecurityException e) {}
      showLicenseFailure(activity.getString(R.string.NotLicensed));
    }
  }
  
  public final void continueStartup() {startApplication();}
}
