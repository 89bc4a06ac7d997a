/*
 * Maps phone-call state messages to sound playback. 'Idle' resumes playback, while 'Ringing' and
 * 'OffHook' suspend it, so sound stays muted while a call rings or is under way. Matching ignores
 * case, and a missing status or any other value leaves playback unchanged.
 */
package com.sysator.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class PhoneStateHandler
  extends Handler
{
  final MainActivity activity;
  
  PhoneStateHandler(MainActivity mainActivity) {activity = mainActivity;}
  
  public final void handleMessage(Message message)
  {
    Bundle data = message.getData();
    if (data != null)
    {
      String status = data.getString("aStatus");
      if (status != null)
      {
        if (status.compareToIgnoreCase("Idle") == 0) {
          SoundPlayer.getInstance().setPlaybackSuspended(false);
        } else if (status.compareToIgnoreCase("Ringing") == 0) {
          SoundPlayer.getInstance().setPlaybackSuspended(true);
        } else if (status.compareToIgnoreCase("OffHook") == 0) {
          SoundPlayer.getInstance().setPlaybackSuspended(true);
        }
      }
    }
  }
}
