// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

import android.graphics.Point;

/** Converts between map points and screen pixels of a {@link MapView}. */
public interface Projection {
	/** Writes the pixel position of in into out (a new Point when out is null) and returns it. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
