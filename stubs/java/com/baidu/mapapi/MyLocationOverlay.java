// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

import android.content.Context;

/** Overlay for the user's own position; this stand-in only records whether it is enabled. */
public class MyLocationOverlay extends Overlay {
	private boolean myLocationEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		myLocationEnabled = true;
		return true;
	}

	public void disableMyLocation() {
		myLocationEnabled = false;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}
}
