/*
 * Reports whether the device has an active, connected network; any exception in the lookup, such
 * as a null service, counts as not connected.
 */
package com.arcsoft.sns.manager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SnsUtils {
	/**
	 * @brief check if the device has a connected network.
	 * @param context
	 * @return true/false=network is connected or not
	 */
	public static boolean isNetworkValid(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
		catch (Exception e) {
			return false;
		}
	}
}
