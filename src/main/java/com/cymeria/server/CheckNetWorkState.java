/*
 * Polls connectivity every five seconds on a background thread and stores the result as the
 * boolean "netstate" in the default SharedPreferences, where other code can read it. The first
 * getInstance call creates the only instance and starts the thread, which never ends. Later calls
 * return that instance and ignore the Context they pass.
 */
package com.cymeria.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class CheckNetWorkState implements Runnable {
	private static CheckNetWorkState checkNetWorkState = null;
	private Context context;
	private SharedPreferences settings;
	private Thread t;
	private boolean netState;

	public static CheckNetWorkState getInstance(Context context) {
		if (checkNetWorkState == null) {
			checkNetWorkState = new CheckNetWorkState(context);
		}
		return checkNetWorkState;
	}

	private CheckNetWorkState(Context context) {
		this.context = context;
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		t = new Thread(this);
		t.start();
	}

	@Override
	public void run() {
		netState = settings.getBoolean("netstate", false);
		while (true) {
			checkNetWork();
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检测当前是否有可用的网络
	 */
	private void checkNetWork() {

		ConnectivityManager connec = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		SharedPreferences.Editor editor = settings.edit();
		// A device without a mobile radio (or without wifi) has no NetworkInfo for it.
		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE),
				wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Counts as online when mobile or wifi is connected or still connecting; for example, wifi
		// CONNECTING on a device with no mobile info writes true.
		if (mobile != null && (mobile.getState() == NetworkInfo.State.CONNECTED
				|| mobile.getState() == NetworkInfo.State.CONNECTING)
				|| wifi != null && (wifi.getState() == NetworkInfo.State.CONNECTED
				|| wifi.getState() == NetworkInfo.State.CONNECTING)) {
				editor.putBoolean("netstate", true);
				// commit writes synchronously on this polling thread, not on the caller's.
				editor.commit();
		} else {
				editor.putBoolean("netstate", false);
				editor.commit();
		}
	}
}
