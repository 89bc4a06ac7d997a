/*
 * Runs a native navigation engine on its own thread and gives it, and the rest of the app, static
 * access to the Java side. The constructor fills the input fields and allocates a shared byte
 * frame buffer. startThread sizes that buffer for the real surface and starts the thread, whose
 * run method blocks inside openLibrary for the engine's lifetime. Static methods then serve the
 * engine and the UI: blit draws buffer regions through the DisplaySurface, the ticket methods move
 * a cursor over a shared list, and others forward intents, lifecycle calls and device queries.
 * Most of them reach the activity through the static instance field, so that field must be
 * assigned before they are called.
 */
package com.sysator.android;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Works as a singleton held in the static instance field. Methods such as startThread,
 * intentCallback4, getInAppBillingState and getConnectionType dereference instance without a null
 * check and throw NullPointerException if it is still null.
 */
public class Libnav extends Thread {
	/**
	 * Passed to openLibrary unchanged as the engine's pixel mode.
	 */
	protected int pixelMode; // expected pixel mode
	/**
	 * Static and shared with the native side through its backing array. Each new Libnav replaces
	 * it, and startThread replaces it again when the surface needs more bytes.
	 */
	protected static ByteBuffer frameBuffer;
	protected int width;
	protected int height;
	/**
	 * Target of blit; while it is null, blit draws nothing. The constructor resets it, so setView
	 * must be called again after a new instance is built.
	 */
	public static DisplaySurface surface = null;
	/**
	 * True while run is inside openLibrary. startThread also sets it before the thread exists, and
	 * finish clears it.
	 */
	protected boolean running;
	/**
	 * Raw list whose elements are cast to TckFile by the ticket methods; ticketIndex is the cursor
	 * into it.
	 */
	public static ArrayList tickets = new ArrayList();
	protected MainActivity activity;

	public enum IN_APP_BILLING {
		UNDEFINED,
		SUPPORT,
		NOT_SUPPORT
	}

	/**
	 * Stays UNDEFINED until setInAppBillingState stores another value.
	 */
	protected IN_APP_BILLING inAppBillingState = IN_APP_BILLING.UNDEFINED;
	
	// Input parameters
	protected String licenseKey;
	protected String customerId;
	protected String deviceLocale;
	protected String appVersion;
	protected String partnerId;
	protected String dataPath;
	/**
	 * When true, startThread never starts the thread, so openLibrary is not called and the engine
	 * never runs.
	 */
	protected boolean offlineMode;
	protected boolean smartAdsEnabled;

	/**
	 * Cursor into tickets. removeHeadTicket does not adjust it, so after a removal the same index
	 * points to the following element.
	 */
	private static int ticketIndex = 0;
	
	/**
	 * Only stores the inputs and allocates the buffer; the engine starts later in startThread. For
	 * 480x800 the buffer is 480 * 848 * 2 = 814,080 bytes.
	 */
	public Libnav(final int width, final int height,
               final int pixelMode, final String license, 
               final String partner, final String customer,
               final String locale, final String dataPath,
               final String version, final boolean offlineMode,
               final boolean useSmartAds) {

		surface = null;
		licenseKey = license;
		customerId = customer;
		deviceLocale = locale;
		appVersion = version;
		partnerId = partner;
		this.dataPath = dataPath;
	 
		this.width = width; 
		this.height = height; 
		frameBuffer = ByteBuffer.allocate(frameBufferSize(this.width, this.height));
		this.pixelMode = pixelMode;
		this.offlineMode = offlineMode;
		this.smartAdsEnabled = useSmartAds;
	}

    /**
     * Blocks for as long as the native engine runs. initIME is called first, before the library is
     * opened.
     */
    public void run() {
        
        running = true;
		initIME();

		// Null strings become "" but appVersion is passed as is. The iw_IL locale is passed as
		// he_IL, and any other locale as its toString form. frameBuffer is read here, so a buffer
		// enlarged by startThread before the thread starts is the one the engine gets.
		openLibrary(Application.getDataPath(),
		            dataPath != null ? dataPath : "",
			    "android",
			    frameBuffer.array(),
			    width,
			    height,
			    pixelMode,
			    licenseKey != null ? licenseKey : "",
			    partnerId != null ? partnerId : "",
			    customerId != null ? customerId : "",
			    Locale.getDefault().toString().equalsIgnoreCase("iw_IL") ? "he_IL" : Locale.getDefault().toString(),
			    deviceLocale != null ? deviceLocale : "",
			    appVersion,
			    smartAdsEnabled);
		// Cleared as soon as openLibrary returns, whatever its result.
		running = false;
	  }

  public static MainActivity getActivity()	{
		if (instance == null) {
			return null;
		}
		return instance.activity;
	}

	// Set the activity associated to Libnav (couple JAVA)
	public static void setActivity(MainActivity activity) {
		// Ignored while instance is null, so call it only after the singleton has been assigned.
		if (instance != null) {
			instance.activity = activity;
		}
	}

	public static boolean isRunning() {
		return (instance == null ? false : instance.running);
	}
	
	/**
	 * Reads the live display metrics, not the stored width. It returns 0 on any exception,
	 * including a null instance or activity.
	 */
	private static int getScreenWidth() {
	    int displayWidth = 0;

	    try {

	        DisplayMetrics dm = new DisplayMetrics();
	        instance.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        displayWidth = dm.widthPixels;

	    } catch (Exception e) {
	        System.out.println("METRICS: Exception while fetching metrics (w) "+e.getMessage());   
	    }
	    
	    return displayWidth;
	}
	
	/**
	 * Same approach as getScreenWidth, but for the height; it also returns 0 on any failure.
	 */
	private static int getScreenHeight() {
	    int displayHeight = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            instance.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            displayHeight = dm.heightPixels;

        } catch (Exception e) {
            System.out.println("METRICS: Exception while fetching metrics (h) "+e.getMessage());
        }
        return displayHeight;
	}
	
	/** Bytes of an RGB 565 frame of this size, with 48 extra rows reserved below the visible area. */
	private static int frameBufferSize(int width, int height) {
		// Example: 480x800 gives 480 * (800 + 48) * 2 = 814,080 bytes.
		return width * (height + 48) * 2;
	}

	/**
	 * The buffer only grows, never shrinks. Example: built at 480x800 (814,080 bytes), then
	 * started at 600x1024, needs 600 * 1072 * 2 = 1,286,400 bytes, so a new buffer is allocated. A
	 * second call after the thread has started would make Thread.start throw
	 * IllegalThreadStateException.
	 */
	public static void startThread(final int screenWidth, final int screenHeight) {
		instance.width = screenWidth;
		instance.height = screenHeight;
		// a surface larger than the display given to the constructor needs a larger frame buffer
		if (frameBufferSize(screenWidth, screenHeight) > frameBuffer.capacity())
			frameBuffer = ByteBuffer.allocate(frameBufferSize(screenWidth, screenHeight));
		if (!instance.offlineMode) {
			// running is set before the thread starts, so that a redraw in the meantime resizes the
			// engine instead of starting the thread a second time
			instance.running = true;
			instance.start();
		}
	}
	
	/**
	 * Returns the display height from DisplayMetrics, not the height field set by the constructor
	 * or startThread.
	 */
	public static int getHeight() {
		return getScreenHeight();
	}

	public static int getWidth() {
		return getScreenWidth();
	}

	/**
	 * Callers that kept an earlier reference still hold the old buffer after startThread enlarges
	 * it.
	 */
	public static ByteBuffer getFrameBuffer() {
		return frameBuffer;
	}

	public static void setView(DisplaySurface surface) {
		System.out.println("Bitmap view was set " + surface);
		Libnav.surface = surface;
	}

	/* Static methods callbacks towards Libnav.java (only JAVA code) */
	public static void blit(int x1, int y1, int x2, int y2) {
		// Exceptions from drawing are caught and printed, so a failing draw never reaches the
		// caller.
		try {
			if(surface != null) {
				surface.drawFrame(x1, y1, x2, y2);
			} 

		} catch(Exception e) {
			System.out.println("EX:Libnav::blit:" + e.getMessage());
		}
	}

	/**
	 * Drops index 0 but leaves ticketIndex as it is. Example: [A,B,C] with index 1 (B) becomes
	 * [B,C], where index 1 is now C.
	 */
	public static boolean removeHeadTicket() {
		
		boolean returned = false;

		if(tickets.size() > 0) {
			tickets.remove(0);
			returned = true;
		}
		return returned;
	}
	
	public static String returnToPreviousTicket() {
		
		String sTicket = null;

		// At index 0 it returns null and the cursor stays put.
		if(ticketIndex > 0) {
			ticketIndex--;
			sTicket = ((TckFile) Libnav.tickets.get(ticketIndex)).getTicket();
		}

		return sTicket;
	}	
	
	public static String advanceToNextTicket() {
		
		String sTicket = null;

		// Moves only if a next element exists. Example: with size 3 and index 2, it returns null
		// and the index stays 2.
		if(tickets.size() > (ticketIndex+1)) {
			ticketIndex++;
			sTicket = ((TckFile) Libnav.tickets.get(ticketIndex)).getTicket();
		}

		return sTicket;
	}	

	public static String getCurrentTicket() {
		// Returns null when removals have shrunk the list to ticketIndex elements or fewer.
		return (tickets.size() > ticketIndex) ? ((TckFile) Libnav.tickets.get(ticketIndex)).getTicket() : null;
	}
	
	public static String getCurrentTicketName() {
		return (tickets.size() > ticketIndex) ? ((TckFile) Libnav.tickets.get(ticketIndex)).getName() : null;
	}

	public static boolean hasTickets() {
		return tickets.size() > 0;
	}
	
	/**
	 * Reports the number of tickets in the list.
	 */
	public static int getDebugStatus() {
		
		return tickets.size();
	}
	
	public static void intentCallback(int actionType, int status,
			String type, String data) {
		// Both two-argument shortcuts, here and in intentCallback3, end in intentCallback4 with ""
		// for any omitted filepath or subject.
		intentCallback4(actionType, status,
				type, data, "", "");
	}

	public static void intentCallback3(int actionType, int status,
			String type, String data, String filename) {
		intentCallback4(actionType, status, type, data, filename, "");
	}

	public static void intentCallback4(int actionType,
			int status,
			String type,
			String data,
			String filepath,
			String subject) {
		// Without an activity the callback is logged and dropped; no error is returned to the
		// caller.
		if(instance.activity == null) {
			Log.e("Navigation", "== Can't handle intentCallback, activity is null\n");
			return;
		}

		instance.activity.handleIntentCallback(actionType, status,
				type, data, filepath,
				subject);
	}

	public static IN_APP_BILLING getInAppBillingState() {
		return instance.inAppBillingState;
	}

	public static void setInAppBillingState(IN_APP_BILLING inAppBillingState) {
		instance.inAppBillingState = inAppBillingState;
	}
	
	/**
	 * Does nothing when either the instance or its activity is null.
	 */
	public static void onSurfaceChanged() {
		if (instance!=null && instance.activity != null) {
			instance.activity.onSurfaceChanged();
	    }
    }

	/**
	 * Stops the ConnectionManager.
	 */
	public static void stopConnectionManager() {
		if (instance!=null && instance.activity != null) {
			instance.activity.stopConnectionManager();
		}
	}
	
	public static boolean gpsShouldBeTurnedOn() {
		if (instance.activity != null) {
			LocationManager locMgr = (LocationManager) instance.activity.getSystemService(Context.LOCATION_SERVICE);
			boolean bIsGpsEnabled = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// True only when the GPS provider is disabled and the model info supplies a settings
			// intent to turn it on; false when there is no activity.
			return (bIsGpsEnabled == false && Application.getModelInfo().getGpsSettingsIntent() != null);
		}
		
		return false;
	}

	/**
	 * Sends the application to the background by showing the home screen.
	 */
	public static void minimize() {
		if (instance.activity != null) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// The home intent is started from the activity with FLAG_ACTIVITY_NEW_TASK, so the
			// home screen opens in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			instance.activity.startActivity(intent);
		}
	}
	
	/**
	 * Only the activity and the flag are affected. The thread keeps running until openLibrary
	 * returns, and run then clears the flag again.
	 */
	public static void finish() {		
		if (instance != null) {
			if (instance.activity != null) {
				instance.activity.finish();
			}
			// In any case, set the value of running to false.
			instance.running = false;
		}
	}
	
	public static int getAppLicensing(final String packageName) {
		return getAppLicensingFromChc(packageName);
	}
	
	public static String getSDCardId() {
		return _getCIDId(false);
	}

	public static String getNANDId() {
		return _getCIDId(true);
	}

	/**
	 * The nand flag chooses between two fixed sysfs paths. The file is read in 256-byte chunks
	 * until a read returns fewer bytes. The result is "" when the file is absent, and holds only
	 * the chunks read so far if reading throws.
	 */
	private static String _getCIDId(boolean nand) {	
		byte buffer[] = new byte[256];
		String file = nand ? "/sys/devices/platform/mxsdhci.0/mmc_host/mmc0/mmc0:0001/cid" :
			"/sys/devices/platform/mxsdhci.1/mmc_host/mmc1/mmc1:1234/cid";
		File sdCard = new File(file);
		int nLen = 0;
		
		StringBuffer strCID = new StringBuffer();
		
		if(sdCard.exists()) {
			// The try-with-resources block closes the stream, even when a read throws.
			try	(FileInputStream fisSD = new FileInputStream(sdCard)) {
				
				do {
					nLen = fisSD.read(buffer);
					strCID.append(new String(buffer, 0, nLen));
				} while(nLen == 256);
			}
			catch(Exception e) {
				System.out.println("EX:Libnav::_getCIDId:" + e.getMessage());
			}
		}
		else {
			System.out.println("EX:Libnav::_getCIDId: cid not found!");
		}
		
		return strCID.toString();
	}

	public static GoogleAnalyticsTracker getAnalyticsTracker() {
		return GoogleAnalyticsTracker.getInstance();
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	/**
	 * Returns the Wi-Fi MAC with its colons removed, so a 17-character address becomes 12 hex
	 * characters. It returns null when the manager, the connection info or the address is missing.
	 */
	public static String getWiFiMacAddress() {
		WifiManager wifiMan = (WifiManager) Application.getInstance().getSystemService(
			Context.WIFI_SERVICE);
		if (wifiMan != null) {
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			if (wifiInf != null) {
				String mac = wifiInf.getMacAddress();
				if (mac != null) {
					// Format the MAC address so it has no ":".
					return mac.replace(":", "");
				}
			}
		}
		return null; // Can't fetch the MAC address.
	}
		
	/**
	 * Returns 2 for Wi-Fi, 1 for mobile and 0 otherwise. Wi-Fi is checked first, so when both are
	 * connected the result is 2. A null instance throws.
	 */
	public static int getConnectionType() {
		if (instance.activity != null) {		 
			ConnectivityManager mgr = (ConnectivityManager) 
					instance.activity.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (mgr != null) {
				NetworkInfo wifiNI = mgr.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI);
				if (wifiNI != null 
						&& wifiNI.getState() 
						== NetworkInfo.State.CONNECTED) {
					return 2; // Wifi
				} else {
					NetworkInfo mobileNI = mgr.getNetworkInfo(
							ConnectivityManager.TYPE_MOBILE);
					if (mobileNI != null
							&& mobileNI.getState() 
							== NetworkInfo.State.CONNECTED) {
						return 1; // Mobile
					}
				}
			}
		}
		return 0; // Undefined
	}
	
	/**
	 * Tells if the device is compatible for compass usage.
	 */
	public static boolean hasCompassSensorJava() {
		if (instance == null) {
			return false;
		}
		if (instance.activity != null) {
		// Check if the compass is available.
		SensorManager mgr = (SensorManager) instance.activity.getSystemService(Context.SENSOR_SERVICE);
		// Available means at least one sensor of the orientation type is reported.
		List<Sensor> list = mgr.getSensorList(Sensor.TYPE_ORIENTATION);
		return list.size() > 0;
		}
		return false;
	}
	
	/**
	 * Receives the frame buffer's backing array and the screen size; run stays blocked in this
	 * call while the engine runs.
	 */
	public static native boolean openLibrary(final String sDataPath,
	                                         final String sStorageRoot,
	                                         final String sPlatform,
	                                         final byte[] frameBufferData,
	                                         final int iWidth,
	                                         final int iHeight,
	                                         final int iPixelMode,
	                                         final String sLicenseKey,
	                                         final String sPartnerId,
	                                         final String sCustomerId,
	                                         final String sLocale,
	                                         final String sDeviceLocale,
	                                         final String appVersion,
	                                         final boolean useSmartAds);
	
	public static native boolean closeLibrary();
	
	public static native String add(String id, int textSize,
			int softwareType);

	public static native boolean setUseSmartAds(final boolean useSmartAds);

	public static native String getUniqueId();
	
	public static native String getNDriveDeviceId();
	
	public static native boolean refreshScreen();

	public static native boolean showMap();

	public static native boolean onTouchDown(final int iX, final int iY);
	
	public static native boolean onTouchUp(final int iX, final int iY);
	
	public static native boolean onTouchMove(final int iX, final int iY);

	public static native boolean onTouchCancel(final int iX, final int iY);
	
	public static native boolean onKeyDown(int iCode);
	
	public static native boolean onKeyUp(int iCode);
	
	public static native boolean setScreenSize(int iWidth, int iHeight);

	public static native boolean initIME();
	
	public static native boolean goBack();

	public static native boolean nameResolved(String strName, String[] strAddr);

	public static native boolean handleSMSNotification(final String sms,
									                   final String from);
	
	public static native boolean parseRedirectUrl(final String url);
	
	public static native boolean navigateToCoordinate(final String latitude,
                                                      final String longitude);

	public static native boolean sendEvent(final double latitude,
			                               final double longitude, 
			                               final String type);
	
	public static native boolean saveStaticData(double latitude,
			                                    double longitude, 
			                                    String type);
	
	public static native boolean tempSwitchToOffline();
	
	public static native boolean handleSignInResponse(int socialNetwork,
			                                          String id,
			                                          String accessToken);
	
	public static native boolean socialNetworkLoginCompleted(int status);
	
	public static native boolean handleServerInteractionResponse(int status);

	public static native boolean registerBasket(String basket);

	public static native boolean purchaseCompleted(int status);

	public static native boolean registerTrial(String signature);

	public static native String getHybridModeParameter(String param);
	
	/**
	 * Called by getAppLicensing with the package name passed straight through.
	 */
	public static native int getAppLicensingFromChc(String packaveName);
	
	public static native boolean testConnectionCompleted(boolean resolved,
			                                             String localAddress,
			                                             int port,
			                                             String externalAddress);
	
	public static native boolean processBouyguesUIDFromWeb(String url);
	
	public static native boolean clearTitleMi9Sdk();
	
	public static native boolean handleMi9Sdk(String sType);
	
	public static native String getMi9SdkActionSheetUrl(int index, int id);
	
	public static native boolean pageFinishedMi9Sdk(boolean success);
	
	/* Pointer of the singleton */
	public static Libnav instance = null;
	
	/**
	 * Static and shared by all callers; both coordinates start at 0.0.
	 */
	public static double latitude = 0.0;
	
	public static double longitude = 0.0;

	public static String data = null;

	private static Object lock = new Object();
}
