/*
 * Builds and shows the quit-confirmation dialog with the given message and the activity's title.
 * OK calls the activity's onConfirmAccepted through ConfirmQuitListener, and Cancel closes the
 * library and finishes the activity through CloseLibraryQuitListener. The dialog is not
 * cancelable, so the back key cannot dismiss it.
 */
package com.sysator.android;

import android.app.AlertDialog;

import com.mappy.androidpagesjaunes.R;

final class QuitConfirmDialogRunnable
  implements Runnable
{
  final MainActivity activity;
  final String message;
  
  QuitConfirmDialogRunnable(MainActivity mainActivity, String dialogMessage)
  {
    activity = mainActivity;
    message = dialogMessage;
  }
  
  public final void run()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setMessage(message);
    builder.setCancelable(false);
    builder.setTitle(activity.dialogTitle);
    builder.setPositiveButton(R.string.OkButton, new ConfirmQuitListener(this));
    builder.setNegativeButton(R.string.CancelButton, new CloseLibraryQuitListener(this));
    builder.create();
    builder.show();
  }
}
