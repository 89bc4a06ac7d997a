/*
 * Positive-button listener of the quit-confirmation dialog. A click hands control back to the
 * activity through onConfirmAccepted, which it reaches via the dialog runnable.
 */
package com.sysator.android;

import android.content.DialogInterface;

final class ConfirmQuitListener
  implements DialogInterface.OnClickListener
{
  final QuitConfirmDialogRunnable dialogRunnable;
  
  ConfirmQuitListener(QuitConfirmDialogRunnable quitConfirmDialogRunnable) {dialogRunnable = quitConfirmDialogRunnable;}
  
  public final void onClick(DialogInterface dialog, int which) {dialogRunnable.activity.onConfirmAccepted();}
}
