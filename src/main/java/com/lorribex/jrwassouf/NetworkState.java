package com.lorribex.jrwassouf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network as the cache sees it. The cache service gives it the application context
 * when it is created; its users check the network only while that service is there.
 */
final class NetworkState {

	private static Context context;

	static void init(Context context) {
		NetworkState.context = context.getApplicationContext();
	}

	private static ConnectivityManager manager() {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static boolean isConnected(int type) {
		NetworkInfo info = manager().getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == type;
	}

	static boolean isConnected() {
		NetworkInfo info = manager().getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	static boolean isWifiConnected() {
		return isConnected(ConnectivityManager.TYPE_WIFI);
	}

	static boolean isMobile() {
		return isConnected(ConnectivityManager.TYPE_MOBILE);
	}

	static boolean isMetered() {
		return manager().isActiveNetworkMetered();
	}
}
