/*
 * Turns a connection-test result message into a call to Libnav.testConnectionCompleted, made only
 * while the library is running. Without data, the defaults are passed: not available, null url and
 * address, and port 80. The address is read only when the available flag equals 1.
 */
package com.sysator.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ConnectionTestHandler
  extends Handler
{
  final MainActivity activity;
  
  ConnectionTestHandler(MainActivity mainActivity) {activity = mainActivity;}
  
  public final void handleMessage(Message message)
  {
    String url = null;
    String ipAddress = null;
    int port = 80;
    boolean available = false;
    Bundle data = message.getData();
    if (data != null)
    {
      int availableFlag = data.getInt("available");
      url = data.getString("url");
      port = data.getInt("port");
      if (availableFlag == 1)
      {
        ipAddress = data.getString("ipAddress");
        available = true;
      }
    }
    if (Libnav.isRunning()) {
      Libnav.testConnectionCompleted(available, url, port, ipAddress);
    }
  }
}
