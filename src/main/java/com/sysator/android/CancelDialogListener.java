/*
 * Dialog button listener whose click simply cancels the dialog that was clicked, closing it.
 */
package com.sysator.android;

import android.content.DialogInterface;

final class CancelDialogListener
  implements DialogInterface.OnClickListener
{
  final IntentMessageHandler handler;
  
  CancelDialogListener(IntentMessageHandler intentMessageHandler) {handler = intentMessageHandler;}
  
  public final void onClick(DialogInterface dialog, int which) {dialog.cancel();}
}
