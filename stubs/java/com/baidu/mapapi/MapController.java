// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

/** Moves and zooms a {@link MapView}. Changes take effect at once (no animation). */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Centres the map on point straight away. */
	public void animateTo(GeoPoint point) {
		mapView.setCenterInternal(point);
	}

	/** Sets the zoom level, kept within 3..18, and returns the level now in force. */
	public int setZoom(int zoomLevel) {
		return mapView.setZoomInternal(zoomLevel);
	}
}
