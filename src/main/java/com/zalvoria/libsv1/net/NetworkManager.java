/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Both
 * checks return false when there is no manager or no active network, and isWIFI also needs that
 * network to be Wi-Fi.
 */
package com.zalvoria.libsv1.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvoria.libsv1.app.AppMain;

public class NetworkManager {

	public static boolean networkIsConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWIFI() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) AppMain.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
