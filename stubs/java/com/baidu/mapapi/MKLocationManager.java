// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the platform's last known location (GPS first, then network) to a listener at once, on the
 * calling thread, when it is registered. Nothing is delivered after that.
 */
public class MKLocationManager {
	private final Context context;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();

	MKLocationManager(Context context) {
		this.context = context;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (listener == null) {
			return;
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		Location location = lastKnownLocation();
		if (location != null) {
			listener.onLocationChanged(location);
		}
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	private Location lastKnownLocation() {
		if (context == null) {
			return null;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location location = lastKnown(lm, LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}

	private static Location lastKnown(LocationManager lm, String provider) {
		try {
			return lm.getLastKnownLocation(provider);
		} catch (SecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
