package com.at;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

/**
 * Wraps the system ConnectivityManager and reports whether WiFi or mobile data is connected; WiFi
 * is checked first and wins when both are up.
 */
public class ATReachability {
	// 网络连接管理
	public final ConnectivityManager conMan;
	public enum NetworkStatus {
		// 不能联接
		NotReachable(0),
		// 可以用wifi连接
		ReachableViaWiFi(1),
		// 可以用2G 3G 连接
		ReachableViaWWAN(2);
		
		private int value;

		NetworkStatus(int value) {
			this.value = value;
		}
		
		public final int getValue() {
			return value;
		}
	}
	private boolean connectionFound = false;
	
	/**
	 * 获取网络连接管理
	 * @param context
	 */
	public ATReachability(Context context) {
		conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Check whether a connection was found.
	 * @return true if connected
	 */
	public boolean connectionRequired() {
		// Set by the static factories and also set to true (never cleared) by every call to
		// currentReachbilityStatus.
		return connectionFound;
	}
	
	/**
	 * Determine if the device is reachable by way of a mobile network.
	 * @param context application context
	 * @return object containing network state information
	 */
	public static ATReachability reachabilityForLocalWifi(Context context) {
		ATReachability atReachability = new ATReachability(context);
		// Despite the method name, this flag is true only when the current status is the mobile
		// network (WWAN), not WiFi.
		if (NetworkStatus.ReachableViaWWAN == atReachability.currentReachbilityStatus()) {
			atReachability.connectionFound = true;
		} else {
			atReachability.connectionFound = false;
		}
		return atReachability;
	}

	/**
	 * Determine if the device is reachable by way of WiFi.
	 * @param context application context
	 * @return object containing network state information
	 */
	public static ATReachability reachabilityForInternetConnection(Context context) {
		ATReachability atReachability = new ATReachability(context);
		// Despite the method name, this flag is true only when the current status is WiFi; a
		// mobile-only connection leaves it false.
		if (NetworkStatus.ReachableViaWiFi == atReachability.currentReachbilityStatus()) {
			atReachability.connectionFound = true;
		} else {
			atReachability.connectionFound = false;
		}
		return atReachability;
	}

	/**
	 * Returns NotReachable unless WiFi or mobile reports CONNECTED; any other state, including
	 * CONNECTING, counts as not reachable.
	 */
	public NetworkStatus currentReachbilityStatus() {
		NetworkStatus status = NetworkStatus.NotReachable;
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo returns null for a radio the device lacks, which counts as disconnected.
        State wifi = wifiInfo != null ? wifiInfo.getState() : State.DISCONNECTED;
		if (wifi.equals(NetworkInfo.State.CONNECTED)) {
        	connectionFound = true;
        	status = NetworkStatus.ReachableViaWiFi;
        } else {
        	NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        	State mobile = mobileInfo != null ? mobileInfo.getState() : State.DISCONNECTED;
        	if (mobile.equals(NetworkInfo.State.CONNECTED)) {
        		connectionFound = true;
        		status = NetworkStatus.ReachableViaWWAN;
            } 
        }
		return status;
	}
}
