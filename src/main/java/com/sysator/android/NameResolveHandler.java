/*
 * Forwards a name-resolution result to Libnav.nameResolved. Without data or a hostname, it passes
 * a null hostname and a one-element array holding null. Otherwise it passes the ipaddress array,
 * which may itself be null.
 */
package com.sysator.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class NameResolveHandler
  extends Handler
{
  final MainActivity activity;
  
  NameResolveHandler(MainActivity mainActivity) {activity = mainActivity;}
  
  public final void handleMessage(Message message)
  {
    String hostname = null;
    String[] addresses = { null };
    Bundle data = message.getData();
    if ((data != null) && ((hostname = data.getString("hostname")) != null)) {
      addresses = data.getStringArray("ipaddress");
    }
    Libnav.nameResolved(hostname, addresses);
  }
}
