package com.sysator.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Per-model quirks, decided once from the model name and Build.BRAND. The context is static so the
 * static helpers below can reach it.
 */
class ModelInfo
{
    /**
     * Read by getNetworkOperatorNumericName. Until it is assigned, that method returns null.
     */
    public static ModelInfo iSelf = null;

	protected String          iModelName;
	protected boolean         iIsAnHpMiniBook;
	protected boolean         iDoVersionCheck;
	protected boolean         iRequireExternalStorage;
	protected boolean         iSupportsNativeRegistration;
    protected String          iAltResourcePaths;
    protected TelephonyManager iTelephonyManager;
    /**
     * Each constructor call overwrites this shared context. hasGPSReceiver dereferences it, so a
     * ModelInfo must exist before that is called.
     */
    protected static Context iContext;
	
    public ModelInfo(Context aContext, String aModelName, TelephonyManager aTelephonyManager)
	{
		iModelName            = aModelName;
        iContext              = aContext;
        // default values
        //
		iIsAnHpMiniBook         = false;
        // Defaults for every model. The prefix checks below override them, and only the first
        // matching branch applies.
        iDoVersionCheck         = true;
        iRequireExternalStorage = true;
        iSupportsNativeRegistration = false;
        iAltResourcePaths = "";
        
        // > devices with No version check
        //
        if (iModelName.startsWith("hp_h_sb1") || iModelName.startsWith("hp_sb1"))
        {
        	// The prefix match means any name beginning "hp_h_sb1" or "hp_sb1" gets all three
        	// overrides.
        	iIsAnHpMiniBook = true;
        	iDoVersionCheck = false;
            iRequireExternalStorage = false;
        }
        else if (iModelName.startsWith("Archos"))
        {
            iDoVersionCheck         = false;
            iRequireExternalStorage = false;
        }
        ///// If the tablet has no SD card slot, put it here
        ////
        else if (iModelName.startsWith("Galaxy"))
        {
            // Galaxy keeps the version check on and only drops the storage card requirement.
            iRequireExternalStorage = false;
        }
        
        // > devices that support the native VM features
        // > add more when available
        //
        if (Build.BRAND.equalsIgnoreCase("google") ||
            Build.BRAND.toLowerCase().startsWith("htc") ||
            Build.BRAND.toLowerCase().startsWith("motorola"))
            iSupportsNativeRegistration = true;

        // save the telephony manager reference
        //
        iTelephonyManager = aTelephonyManager;
	}
	
    ///// Does current environment support version check?
    /////
	public	   boolean		doVersionCheck()					{ return(iDoVersionCheck); }
	
    ///// @return Logical model name
    /////
    public	   String        getModelName()					{ return(iModelName); }

    ///// @return Brand name
    /////
    public	   String        getBrandName()					{ return(Build.BRAND); }
    
    ///// @return Does the platform require an external storage card?
    /////
	public	   boolean		requireExternalStorage()			{ return(iRequireExternalStorage); }
	
    ///// @return TRUE if model is an HP mini book, otherwise false
    /////
    public	   boolean		isAnHpMiniBook()					{ return(iIsAnHpMiniBook); }

    ///// @return TRUE if model _should_ support the old-native-way-of-registration
	/////
	public	   boolean		supportsNativeRegistration()		{ return(iSupportsNativeRegistration); }

    ///// @return GPS Settings page intent
	/////
	public Intent getGpsSettingsIntent()
	{
	    return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}
	
	
    ///// Does the device have a GPS receiver?
    /////
    public static boolean hasGPSReceiver()
    {
    	// Starts true, so a device where detection throws or fails is treated as having GPS.
    	boolean tmpResult = true;
    	
    	// Android version < 2.2? Use the original method for detecting if GPS exists
    	//
    	if (getSDKVersion() < Build.VERSION_CODES.FROYO)
    	{
			// Below API 8, GPS is assumed present when the LocationManager knows the GPS provider.
			// A SecurityException leaves the result true.
			LocationManager tmpManager = (LocationManager)iContext.getSystemService(Context.LOCATION_SERVICE);
    		try
    		{
                tmpResult = (tmpManager.getProvider(LocationManager.GPS_PROVIDER) != null);
			}
			catch (SecurityException e)
			{
			}
    	}
    	// else use a special feature that's available in ver2.2 and newer
    	//
    	else	
    	{
			final PackageManager tmpPkgMgr = iContext.getPackageManager();
			try
			{
				// Both the feature constant and hasSystemFeature are looked up by reflection. Any
				// failure, including a missing field, leaves the result true.
				Class<?> cls = Class.forName("android.content.pm.PackageManager");
				Field field = cls.getField("FEATURE_LOCATION_GPS");
				Object obj = field.get(null);
				String name = obj.toString();
			    Method m = cls.getMethod("hasSystemFeature", name.getClass());
		        tmpResult = (Boolean) m.invoke(tmpPkgMgr, name);
			}
			catch (Throwable t)
			{
			}
    	}
    	
    	return tmpResult;
    }

    public static boolean hasInternetConnection()
    {
    	return Application.isNetworkConnected();
    }

	public static boolean hasMultiTouchCapability()
	{
		// Reads the string SDK field; parseInt throws if it is not a plain number. Multi-touch is
		// assumed from API 8 (Froyo) on.
		return(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO);
	}
    
	public int correctDpi(DisplayMetrics metrics)
	{
        // Averages xdpi and ydpi and rounds half up. Example: 160.4 and 161.0 average 160.7, plus
        // 0.5 gives 161.2, truncated to 161.
        int screenDpi = (int)((metrics.xdpi + metrics.ydpi) / 2F + 0.5);
        
        // Try to grab the "REAL" DPI value.
        // Exception might occur for versions older than OS 1.6...
        //
        if (iModelName.startsWith("Droid") || iModelName.startsWith("Milestone") || iModelName.startsWith("A853"))
        {
            // force the known DPI
            //
        	screenDpi = 240;
        }
    	else if (iIsAnHpMiniBook)
    	{
    		// fix for HP minibooks
    		screenDpi = 220;
	    } 
	    else 
	    {
	    	try
	    	{
	    		Field field = metrics.getClass().getField("densityDpi");
	    		int lDpi = field.getInt(metrics);
	    		// The measured value is kept unless it is 20% or more off densityDpi. Example: 160
	    		// against 240 gives 0.667, so 240 is used; 230 against 240 gives 0.958, so 230
	    		// stays. A densityDpi of 0 gives an infinite ratio and a result of 0.
	    		float ratio = (float)screenDpi / lDpi;
	    		if (ratio <= 0.8f || ratio >= 1.2f)
	    			screenDpi = lDpi;
	    	}
	    	catch(Exception e)
	    	{
	    	}
	    }
        return(screenDpi);
	}

    ///// Returns the numeric name of the current network operator
    /////
    public static String getNetworkOperatorNumericName()
    {
        // Returns null when no instance is registered or it holds no TelephonyManager.
        if (iSelf == null || iSelf.iTelephonyManager == null)
            return(null);
        else
            return(iSelf.iTelephonyManager.getNetworkOperator());
    }

    ///// Returns the SDK level of the device
    /////
    public static int getSDKVersion()
    {
        int sdkInt;
        try
        {
            // SDK_INT is static, so the object passed to getInt is ignored. Any reflection failure
            // yields 3.
            Field field = Class.forName("android.os.Build$VERSION").getField("SDK_INT");
            sdkInt = field.getInt(field);
        }
        catch(Exception e)
        {
            // SDK_INT is available since 1.6, fallback for 1.5 support (more or less)
            //
            sdkInt = 3;
        }
        return sdkInt;        
    }
    
    ///// Replaces the "alternative search paths" of this model.
    /////
    public void overrideAltResourcePath(String aAltResourcePaths)
    {
        // The value is stored as given; null is not replaced.
        iAltResourcePaths = aAltResourcePaths;
    }
    
    ///// Returns the "alternative search paths" applied to this model.
    /////
    public String getAltResourcePaths()
    {
        return iAltResourcePaths;
    }
}
