/*
 * Background thread that requests a billboard document over HTTP, using the application's
 * requestParams as the query string. It scans each response line for billboardurl, title and epoch
 * tags and passes them to Libnav.intentCallback when a URL was found. The shared app.requestParams
 * field does double duty: it is read as the query, cleared once the connection is opened, and then
 * reused to hold the parsed billboard URL.
 */
package com.sysator.android;

import java.io.DataInputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

final class BillboardFetcher extends Thread {

    final Application app;

    BillboardFetcher(final Application app) {
        super();
        this.app = app;
    }

    @Override
    public final void run() {
        try {
            final URI uri = new URI("http", "billboard.example", "/otastore/billboard", this.app.requestParams, null);
            final URL url = uri.toURL();
            final URLConnection conn = url.openConnection();
            // Cleared before reading so the old query is not mistaken for a URL from this
            // response; only a billboardurl tag sets it again, and with several such lines the
            // last one wins.
            this.app.requestParams = null;
            try (final DataInputStream in = new DataInputStream(conn.getInputStream())) {
                String line;
                String title = "Info";
                int epoch = -1;
                while ((line = in.readLine()) != null) {
                    // Tags are found in a lower-cased copy so their case does not matter, while
                    // the values are cut from the original line so their case is kept.
                    final String token = line.toLowerCase();
                    int start, stop;
                    if ((start = token.indexOf("<billboardurl>")) != -1) {
                        if ((stop = token.indexOf("</billboardurl>")) != -1) {
                            this.app.requestParams = line.substring(start+"<billboardurl>".length(), stop).trim();
                        }
                    }
                    if ((start = token.indexOf("<title>")) != -1) {
                        if ((stop = token.indexOf("</title>")) != -1) {
                            title = line.substring(start+"<title>".length(), stop).trim();
                        }
                    }
                    if ((start = token.indexOf("<epoch>")) != -1) {
                        if ((stop = token.indexOf("</epoch>")) != -1) {
                            // A non-numeric epoch throws NumberFormatException, which the outer
                            // handler catches, so no callback is made for that response.
                            epoch = Integer.parseInt(line.substring(start+"<epoch>".length(), stop).trim());
                        }
                    }
                }
                in.close();
                // When their tags are absent, title stays Info and epoch stays -1.
                if (this.app.requestParams != null) {
                    Libnav.intentCallback(14, epoch, title, this.app.requestParams);
                }
            } catch (UnknownHostException uhe) {
                this.app.requestParams = null;
                System.out.println("==== Bill Board : unable to connect to server! ====");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

}
