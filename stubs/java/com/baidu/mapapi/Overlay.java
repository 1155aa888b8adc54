// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

import android.graphics.Canvas;

/** Something drawn over a {@link MapView}. */
public abstract class Overlay {

	/** Called twice per frame by the map view: first with shadow true, then false. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Called when the map is tapped at p; return true if the tap was handled. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
