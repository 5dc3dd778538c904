/*
 * Every check goes through connected(), which returns the active network only when it reports
 * itself connected. A network that is present but still connecting therefore counts as none. The
 * public helpers then test that network's type, or for 2G its mobile subtype.
 */
package com.zalrevio.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's network connection, from ConnectivityManager.
 */
public class NetStateUtils {

	private static NetworkInfo connected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	/** any usable network */
	public static boolean isHttpConnected(Context context) {
		return connected(context) != null;
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = connected(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** mobile data */
	public static boolean is3GConnected(Context context) {
		NetworkInfo info = connected(context);
		// True for any mobile data connection whatever its generation; is2GNetwork narrows this
		// down.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** mobile data of a 2G kind (GPRS, EDGE, CDMA, 1xRTT, iDEN) */
	public static boolean is2GNetwork(Context context) {
		NetworkInfo info = connected(context);
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) return false;
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return true;
			// Every other subtype, including later mobile generations and unknown values, is not
			// counted as 2G.
			default:
				return false;
		}
	}
}
