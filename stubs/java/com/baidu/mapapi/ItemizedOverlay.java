// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of marked items. Subclasses give size() and createItem(i) and call populate() to
 * (re)build the item list; a tap on the map near an item calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** A tap this many pixels or fewer from an item's point hits it. */
	private static final int TAP_TOLERANCE_PX = 10;

	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Rebuilds the item list from size() and createItem(i). */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	public void setFocus(Item item) {
		focus = item;
	}

	public Item getFocus() {
		return focus;
	}

	/** Sets the bounds so that the drawable's bottom centre sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		if (balloon != null) {
			int w = Math.max(0, balloon.getIntrinsicWidth());
			int h = Math.max(0, balloon.getIntrinsicHeight());
			balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return balloon;
	}

	/** Called when item index is tapped; return true if handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Finds the item at p (same point, inside its marker, or within a few pixels; the nearest
	 * wins, the lowest index on a tie) and calls onTap(index) for it.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (p == null) {
			return false;
		}
		Projection projection = mapView != null ? mapView.getProjection() : null;
		Point tap = projection != null ? projection.toPixels(p, null) : null;
		int best = -1;
		long bestDist = Long.MAX_VALUE;
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			GeoPoint point = item != null ? item.getPoint() : null;
			if (point == null) {
				continue;
			}
			long dist;
			if (point.equals(p)) {
				dist = 0;
			} else if (tap != null) {
				Point at = projection.toPixels(point, null);
				long dx = tap.x - at.x;
				long dy = tap.y - at.y;
				dist = dx * dx + dy * dy;
				Drawable marker = markerFor(item);
				Rect bounds = marker != null ? marker.getBounds() : null;
				boolean inMarker = bounds != null && bounds.contains((int) dx, (int) dy);
				if (!inMarker && dist > (long) TAP_TOLERANCE_PX * TAP_TOLERANCE_PX) {
					continue;
				}
			} else {
				continue;
			}
			if (dist < bestDist) {
				bestDist = dist;
				best = i;
			}
		}
		return best >= 0 && onTap(best);
	}

	/** Draws each item's marker (or the default marker) at its projected point. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || canvas == null || mapView == null) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point at = new Point();
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			Drawable marker = markerFor(item);
			if (item == null || item.getPoint() == null || marker == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), at);
			drawAt(canvas, marker, at.x, at.y, false);
		}
	}

	protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
		canvas.save();
		canvas.translate(x, y);
		drawable.draw(canvas);
		canvas.restore();
	}

	private Drawable markerFor(Item item) {
		Drawable marker = item != null ? item.getMarker(0) : null;
		return marker != null ? marker : defaultMarker;
	}
}
