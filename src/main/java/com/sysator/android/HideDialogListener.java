/*
 * Button listener that hides the activity's info dialog instead of dismissing it, so the same
 * dialog object can be shown again.
 */
package com.sysator.android;

import android.content.DialogInterface;

final class HideDialogListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  
  HideDialogListener(MainActivity mainActivity) {activity = mainActivity;}
  
  public final void onClick(DialogInterface dialog, int which) {activity.infoDialog.hide();}
}
