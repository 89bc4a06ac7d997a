/*
 * Passes an incoming SMS to Libnav.handleSMSNotification, but only when the message data has type
 * 1 and both the sender and the body are present. Any other message is dropped with no effect.
 */
package com.sysator.android;

import android.os.Handler;
import android.os.Message;

final class SmsNotificationHandler
  extends Handler
{
  final MainActivity activity;
  
  SmsNotificationHandler(MainActivity mainActivity) {activity = mainActivity;}
  
  public final void handleMessage(Message message)
  {
    if ((message.getData() != null) && (message.getData().getInt("aType") == 1))
    {
      String sender = message.getData().getString("aSender");
      String body = message.getData().getString("aBody");
      if ((sender != null) && (body != null)) {
        Libnav.handleSMSNotification(sender, body);
      }
    }
  }
}
