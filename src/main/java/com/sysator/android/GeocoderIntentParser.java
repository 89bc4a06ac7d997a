/*
 * Turns incoming Android intents into coordinates on a background worker. parseIntent logs an
 * intent, appends it to intentQueue under queueLock, and then starts, restarts or wakes the
 * worker. The worker calls decodeIntent, which picks a parser by URI scheme (geo, http or https,
 * google.navigation, content) and fills in a missing country code by reverse geocoding. Address
 * text is resolved through the platform Geocoder with up to maxRetries attempts. The lock,
 * condition and worker exist only when both context and handler were non-null.
 */
package com.sysator.android;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GeocoderIntentParser {

    /**
     * Gates the System.out output written by log.
     */
    private static boolean logEnabled = true;

    Context context = null;
    /**
     * Raw list of pending Intents. Every access holds queueLock, because the worker thread removes
     * items while parseIntent adds them.
     */
    ArrayList intentQueue = null;
    private Thread worker = null;
    Object queueLock = null;
    /**
     * Opened to wake a worker blocked on an empty queue, and closed before each start so a later
     * block waits.
     */
    ConditionVariable queueCondition = null;
    Handler handler = null;

    /**
     * Upper bound on Geocoder lookups per request; each loop stops early once an address comes
     * back.
     */
    private static int maxRetries = 5;

    GeocoderIntentParser(Context context, Handler handler) {
       Log.d("GEOCODER", "GeocoderIntentParser");
        this.intentQueue = new ArrayList();
        this.context = context;
        this.handler = handler;
        
        // Without both a context and a handler, no lock or worker is made, and parseIntent then
        // only logs the intent.
        if (this.context != null && this.handler != null) {
            this.queueLock = new Object();
            if (this.queueLock != null) {
                this.queueCondition = new ConditionVariable();
                if (this.queueCondition != null) {
                    this.worker = this.createWorker();
                }
            }
        }
    }
    
    /**
     * Reads geo:lat,lon from the text between geo: and the first ?, ignoring any ;-suffix. It
     * geocodes the q= text when the coordinates are missing or zero. For geo:0,0?q=1+Main+St, the
     * pair parses to 0,0, which is rejected, so geocodeAddress receives 1 Main St.
     */
    private GeocodeResult parseGeoUri(final Uri uri) {
        GeocodeResult result = null;
        if (uri != null) {
            final String uriStr = uri.toString();
            int resultStart = uriStr.indexOf("geo:");
            // This is the first ? anywhere in the string. If it came before geo:, substring would
            // throw; the exception is caught and coords stays null.
            int resultStop = uriStr.indexOf("?");
            if (resultStart != -1) {
                if (resultStop == -1) {
                    resultStop = uriStr.length();
                }
                String coords = null;
                try {
                    coords = uriStr.substring(resultStart, resultStop);
                } catch (IndexOutOfBoundsException ex) {
                    // Do nothing
                }
                if (coords != null) {
                    // -999.989990234375 marks a coordinate that could not be parsed
                    double lat = -999.989990234375;
                    double lon = -999.989990234375;
                    // For geo:48.85,2.35;u=10 this yields [48.85, 2.35]. Any split other than
                    // exactly two parts keeps the sentinel values.
                    String[] coordsTable = coords.replace("geo:", "").replace("?", "").split(";")[0].split(",");
                    if (coordsTable.length == 2) {
                        lat = Double.valueOf(coordsTable[0]);
                        lon = Double.valueOf(coordsTable[1]);
                    }
                    // A zero latitude or longitude is treated as missing and sends the request to
                    // address lookup.
                    if (lat != -999.989990234375 && lon != -999.989990234375 && lat != 0 && lon != 0) {
                        result = new GeocodeResult(this, lat, lon);
                    } else {
                        int addrStart = uriStr.indexOf("q=");
                        // The q= match must lie past index 0, and the address runs to the end of
                        // the URI, so any parameters after q become part of it.
                        if (addrStart > 0) {
                            String addr = Uri.decode(uriStr.substring(addrStart + 2, uriStr.length())).replace('+', ' ');
                            if (addr != null) {
                                result = this.geocodeAddress(addr);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Dispatches on the URI scheme case-insensitively. A null intent, URI or scheme, or an unknown
     * scheme, yields null. Whichever parser produced a result, a missing country code is then
     * looked up from its coordinates.
     */
    static GeocodeResult decodeIntent(final GeocoderIntentParser parser, final Intent intent) {
        GeocodeResult geocodeResult = null;
        if (intent != null) {
            GeocoderIntentParser.log("NavApp:Geocode - action = '" + intent.getAction()+"'");
            final Uri data = intent.getData();
            if (data != null) {
                GeocoderIntentParser.log("NavApp:Geocode - uri = '" +data.toString() + "'");
                String scheme = data.getScheme();
                if (scheme != null) {
                    if (scheme.compareToIgnoreCase("geo") == 0) {
                        geocodeResult = parser.parseGeoUri(data);
                    }
                    else if (scheme.compareToIgnoreCase("http") == 0 || scheme.compareToIgnoreCase("https") == 0) {
                        geocodeResult = parser.parseMapsUri(data);
                    }
                    else if (scheme.compareToIgnoreCase("google.navigation") == 0) {
                        geocodeResult = parser.parseLlParameter(data.toString());
                    }
                    else if (scheme.compareToIgnoreCase("content") == 0) {
                        // Contact content URIs rely on ContactsContract, which exists from Eclair
                        // onward; on older releases the result stays null.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                            String address = "";
                            // The DATA1 column of the first row is taken as the address text. With
                            // no row, the empty string is geocoded.
                            Cursor cursor = parser.context.getContentResolver().query(data, new String[] { android.provider.ContactsContract.Data.DATA1 }, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                address = cursor.getString(0);
                            }
                            if (cursor != null) cursor.close();
                            geocodeResult = parser.geocodeAddress(address);
                        }
                    }
                    if (geocodeResult != null && geocodeResult.getCountryCode() == null) {
                        geocodeResult.setCountryCode(parser.getCountryCode(geocodeResult.getLatitude(), geocodeResult.getLongitude()));
                    }
                }
            }
        }
        return geocodeResult;
    }
    
    /**
     * Geocodes free text to the first match. A parenthesised tail is dropped first, so 12 High St
     * (home) becomes 12 High St. If every attempt finds nothing, null is returned. If the Geocoder
     * throws, a reachability probe decides between a data-connection error result and null.
     */
    private GeocodeResult geocodeAddress(String address) {
        GeocodeResult result = null;
        double lat;
        double lon;
        if (address != null) {
            if (address.length() > 0 && address.indexOf("(") >= 0) {
                address = address.substring(0, address.indexOf("(")).trim();
            }

            final android.location.Geocoder geocoder = new android.location.Geocoder(context, Locale.getDefault());
            try {
                boolean retry = true;
                // Each pass asks for one match. An empty list or a null entry simply tries again
                // until maxRetries passes are used.
                for (int i = 0; i < GeocoderIntentParser.maxRetries && retry == true; i++) {
                    List<Address> foundObjects = geocoder.getFromLocationName(address, 1);
                    if (foundObjects.size() > 0) {
                        Address foundAddress = foundObjects.get(0);
                        if (foundAddress != null) {
                            retry = false;
                            lat = foundAddress.getLatitude();
                            lon = foundAddress.getLongitude();
                            result = new GeocodeResult(this, lat, lon);
                        }
                    }
                }
            } catch (Exception ex) {
                try {
                    // isReachable takes a 15 ms timeout. Only an unreachable host or an
                    // unresolvable name marks a connection error; any other IOException leaves the
                    // result null.
                    if (InetAddress.getByName("www.google.com").isReachable(15) == false) {
                        result = new GeocodeResult(this);
                        result.setDataConnectionError();
                    }
                 } catch (UnknownHostException uhe) {
                    result = new GeocodeResult(this);
                    result.setDataConnectionError();
                 } catch (IOException ioe) {
                    // Do nothing
                 }
            }
        }
        return result;
    }
    
    /**
     * Reverse geocodes the point with the same retry loop and returns the first match's country
     * code. It returns null when nothing is found or the lookup throws, including for a match
     * without a country code, since new String then throws.
     */
    final String getCountryCode(final double latitude, final double longitude) {
        String countryCode = null;
        final android.location.Geocoder geocoder = new android.location.Geocoder(context, Locale.getDefault());
        try {
            boolean retry = true;
            for (int i = 0; i < GeocoderIntentParser.maxRetries && retry == true; i++) {
                List<Address> foundObjects = geocoder.getFromLocation(latitude, longitude, 1);
                if (foundObjects.size() > 0) {
                    Address foundAddress = foundObjects.get(0);
                    if (foundAddress != null) {
                        retry = false;
                        countryCode = new String(foundAddress.getCountryCode());
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        return countryCode;
    }

    /**
     * Formats each extra as a newline-prefixed key = value line for logging; Bundle.getString
     * gives null for values that are not strings.
     */
    private static String bundleToString(Bundle extras) {
        StringBuilder out = new StringBuilder();
        
        if (extras == null) {
            out.append("\nExtras = <no extras>");
        }
        else {
            String[] keys = extras.keySet().toArray(new String[] {});
            
            for (int i = 0; i < keys.length; ++i) {
                out.append("\n" + keys[i] + " = " + extras.getString(keys[i]));
            }
        }
        return out.toString();
    }
    
    /**
     * Tries three query parameters in order, using a thrown UnsupportedOperationException to fall
     * through to the next: daddr as an address, sll as lat,lon, then q, which may carry
     * coordinates after an @. Any text left in locToDecode is geocoded at the end, and coordinates
     * found directly clear it so no lookup happens. Opaque URIs make getQueryParameter throw
     * UnsupportedOperationException, so each step falls through.
     */
    private GeocodeResult parseMapsUri(final Uri uri) {
        GeocodeResult result = null;
        if (uri != null) {
            String locToDecode = null;
            try {
                locToDecode = uri.getQueryParameter("daddr");
                if (locToDecode != null) {
                    locToDecode = Uri.decode(locToDecode).replace('+', ' ');
                    GeocoderIntentParser.log("NavApp:http:addr = '"+locToDecode+"'");
                } else {
                    // query parameter daddr not found, go to next case
                    throw new UnsupportedOperationException();
                }
            } catch (UnsupportedOperationException e) {
                try {
                    locToDecode = uri.getQueryParameter("sll");
                    if (locToDecode != null) {
                        String[] coords = locToDecode.split(",");
                        if (coords.length == 2) {
                            // A malformed number throws NumberFormatException, which is also
                            // caught below and moves on to q.
                            result = new GeocodeResult(this, Double.valueOf(coords[0]), Double.valueOf(coords[1]));
                            GeocoderIntentParser.log("NavApp:http:sll = '"+uri+"'");
                            // reset search string
                            locToDecode = null;
                        } else { // Location not parsable, go to next case
                            throw new UnsupportedOperationException();
                        }
                    } else {
                        // query parameter sll not found, go to next case
                        throw new UnsupportedOperationException();
                        
                    }
                }
                catch (UnsupportedOperationException | NumberFormatException e1) {
                    try {
                        locToDecode = uri.getQueryParameter("q");
                        if (locToDecode != null) {
                            locToDecode = Uri.decode(locToDecode).replace('+', ' ');
                            // if the request contains a location, parse the location
                            if (locToDecode.indexOf("@") >= 0) {
                                String[] coords = locToDecode.substring(locToDecode.indexOf("@") + 1).split(",");
                                if (coords.length == 2) {
                                    result = new GeocodeResult(this, Double.valueOf(coords[0]), Double.valueOf(coords[1]));
                                    GeocoderIntentParser.log("NavApp:http:@ = '"+uri+"'");
                                    // reset search string
                                    locToDecode = null;
                                } else {
                                    // Location not parsable, use address and geocode
                                    locToDecode = locToDecode.substring(0, locToDecode.indexOf("@")).trim();
                                    GeocoderIntentParser.log("NavApp:http:q = '"+locToDecode+"'");
                                }
                            } else {
                                GeocoderIntentParser.log("NavApp:http:q = '"+locToDecode+"'");
                            }
                        }
                    } catch (UnsupportedOperationException | NumberFormatException e2) {
                        // do nothing
                    }
                }
            }
            // This is reached by every path that set address text without also producing
            // coordinates.
            if (result == null && locToDecode != null) {
                result = this.geocodeAddress(locToDecode);
            }
        }
        return result;
    }

    /**
     * Extracts ll=lat,lon up to the next & from the raw URI string, URL-decodes it and returns
     * those coordinates. Without ll=, or with other than two parts, the result is null. For
     * google.navigation:ll=48.85%2C2.35&mode=d, the decoded text 48.85,2.35 splits into two
     * coordinates.
     */
    private GeocodeResult parseLlParameter(final String uri) {
        GeocodeResult result = null;
        if (uri != null) {
            int resultStart = uri.indexOf("ll=");
            if (resultStart != -1) {
                int resultStop = uri.indexOf("&", resultStart);
                if (resultStop == -1) {
                    resultStop = uri.length();
                }
                String loc = null;
                try {
                    loc = uri.substring(resultStart, resultStop);
                } catch (IndexOutOfBoundsException ex) {
                    // Do nothing
                }
                if (loc != null) {
                    loc = URLDecoder.decode(loc);
                    loc = loc.replace("ll=", "").replace("&", "");
                    String[] coords = loc.split(",");
                    if (coords.length == 2) {
                        result = new GeocodeResult(this, Double.valueOf(coords[0]), Double.valueOf(coords[1]));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each call makes a new thread, which is needed because a terminated Thread cannot be started
     * again.
     */
    private Thread createWorker() {
        return new IntentQueueThread(this);
    }

    static void log(final String message) {
        if (GeocoderIntentParser.logEnabled == true) {
            System.out.println(message);
        }
    }

    /**
     * Interrupts the worker, whose loop checks isInterrupted before taking each item.
     */
    public final void cancel() {
        if (this.worker != null) {
            this.worker.interrupt();
        }
    }

    public final void parseIntent(final Intent intent) {

        Log.d("GEOCODER", "parseIntent");
        StringBuilder msg = new StringBuilder();
        // The intent must be non-null, since it is dereferenced here before any check.
        String action = intent.getAction();
        msg.append("Action ..... " + ((action == null) ? "<no action>" : action) + "\n");
        msg.append("Data ....... " + intent.getDataString() + "\n");
        msg.append("Component .. " + intent.getComponent() + "\n");
        msg.append("\n" + bundleToString(intent.getExtras()) + "\n");
        GeocoderIntentParser.log(msg.toString());

        if (this.queueLock != null) {
            synchronized (this.queueLock) {
                this.intentQueue.add(intent);
            }
            if (this.worker != null) {
                Thread.State newState = this.worker.getState();
                // A fresh worker is started, with the condition closed first so that a block on an
                // empty queue waits for a later open.
                if (newState == Thread.State.NEW) {
                    this.queueCondition.close();
                    this.worker.start();
                } else if (newState == Thread.State.TERMINATED) {
                    this.worker = this.createWorker();
                    this.queueCondition.close();
                    this.worker.start();
                } else if (newState == Thread.State.WAITING) {
                     this.queueCondition.open();
                }
            }
        }
    }

}
