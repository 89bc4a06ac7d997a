/*
 * Background thread that sends one HTTP GET for an XML file on a fixed host and reads the reply to
 * the end, discarding every line. Any failure, including having no network, is silently ignored,
 * and try-with-resources closes the stream.
 */
package com.sysator.android;

import java.io.DataInputStream;
import java.net.URI;
import java.net.URLConnection;

final class NielsenFetchThread
  extends Thread
{
  final MainActivity activity;
  
  NielsenFetchThread(MainActivity mainActivity) {activity = mainActivity;}
  
  public final void run()
  {
    try
    {
      URLConnection connection = new URI("http", "tracking.example", "/shared/nielsen/android/app/gpsFree.xml", null).toURL().openConnection();
      connection.setRequestProperty("Accept", "text/xml");
      connection.setRequestProperty("Accept-Encoding", "text");
      try (DataInputStream stream = new DataInputStream(connection.getInputStream())) {
        while (stream.readLine() != null) {}
      }
    }
    catch (Exception e) {}
  }
}
