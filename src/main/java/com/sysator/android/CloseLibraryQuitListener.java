/*
 * Negative-button listener of the quit-confirmation dialog. A click closes the native library
 * through Libnav, then finishes the activity that showed the dialog.
 */
package com.sysator.android;

import android.content.DialogInterface;

final class CloseLibraryQuitListener
  implements DialogInterface.OnClickListener
{
  final QuitConfirmDialogRunnable dialogRunnable;
  
  CloseLibraryQuitListener(QuitConfirmDialogRunnable quitConfirmDialogRunnable) {dialogRunnable = quitConfirmDialogRunnable;}
  
  public final void onClick(DialogInterface dialog, int which)
  {
    Libnav.closeLibrary();
    dialogRunnable.activity.finish();
  }
}
