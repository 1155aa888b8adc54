// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

/** A point on the map in microdegrees (degrees * 1E6). */
public class GeoPoint {
	private final int latE6;
	private final int lngE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latE6 = latitudeE6;
		this.lngE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lngE6;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GeoPoint)) {
			return false;
		}
		GeoPoint g = (GeoPoint) o;
		return g.latE6 == latE6 && g.lngE6 == lngE6;
	}

	@Override
	public int hashCode() {
		return 31 * latE6 + lngE6;
	}

	@Override
	public String toString() {
		return latE6 + "," + lngE6;
	}
}
