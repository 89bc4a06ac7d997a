/*
 * Exit-dialog button listener. It starts a pending intent when one is set, then, when exiting,
 * cancels the activity's notification and closes the native library. The constructor sets no
 * intent and sets exit to true, so only the exit path runs, and any exception is swallowed.
 */
package com.sysator.android;

import android.content.DialogInterface;
import android.content.Intent;

final class ExitDialogListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  final Intent launchIntent;
  final boolean shouldExit;
  
  ExitDialogListener(MainActivity mainActivity)
  {
    activity = mainActivity;
    launchIntent = null;
    shouldExit = true;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    try
    {
      if (launchIntent != null) {
        activity.startActivity(launchIntent);
      }
      if (shouldExit)
      {
        activity.notificationHelper.cancel();
        Libnav.closeLibrary();
      }
    }
    catch (Exception e) {}
  }
}
