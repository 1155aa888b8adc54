// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

/** One marked point of an {@link ItemizedOverlay}. */
public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.mPoint = point;
		this.mTitle = title;
		this.mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	/** The item's own marker, or null when the overlay's default marker is used. */
	public Drawable getMarker(int stateBitset) {
		return mMarker;
	}

	public void setMarker(Drawable marker) {
		this.mMarker = marker;
	}
}
