// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

import android.content.Context;

/** Holds the map engine's state. No key check and no network: init always succeeds. */
public class BMapManager {
	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.locationManager = new MKLocationManager(context);
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
