/*
 * Holds a list of markers for a Baidu map view and hands them to the ItemizedOverlay base class
 * through createItem and size. addOverlay appends an item and then calls populate so the base
 * class reads the list again; without that call a new item would be neither drawn nor tap-tested.
 * Marker images are anchored at their bottom centre.
 */
package com.cymeria.location;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FirstOverlay extends ItemizedOverlay<OverlayItem> {
	private static final int LAYER_FLAGS = Canvas.MATRIX_SAVE_FLAG
			| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
			| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
	private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	private int downImg;
	private Context context;
	private Map<String, String> UrlData = new HashMap<String, String>();
	
	public FirstOverlay(Drawable defaultMarker) {
		super(ItemizedOverlay.boundCenterBottom(defaultMarker));
		// populate runs even with no items so the base class starts from an empty item set that
		// matches the list.
		populate();
	}

	public FirstOverlay(Drawable defaultMarker, Context context) {
		super(ItemizedOverlay.boundCenterBottom(defaultMarker));
		populate();
		this.context = context;
	}

	// add overlayitem
	public void addOverlay(OverlayItem overlay) {
		overlayItems.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItems.get(i);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}

	@Override
	public void draw(android.graphics.Canvas canvas, MapView mapView,
			boolean shadow) {
		// The custom pass runs only on the non-shadow call and sits inside save/restore, so canvas
		// state changes stay inside it; the base class then draws the items for both passes.
		if (!shadow) {
			canvas.save(LAYER_FLAGS);
			Projection projection = mapView.getProjection();
			int size = size();
			Point poi = new Point();
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			for (int i = 0; i < size; i++) {
				OverlayItem overLayItem = overlayItems.get(i);
				Drawable marker = overLayItem.getMarker(0);

				// Converts each item's geographic point to screen pixels, reusing one Point for
				// every item.
				projection.toPixels(overLayItem.getPoint(), poi);
				if (marker != null) {
					ItemizedOverlay.boundCenterBottom(marker);
					populate();
				}
			}
			canvas.restore();
		}
		super.draw(canvas, mapView, shadow);
	}

	@Override
	protected boolean onTap(int i) {
		// Reports every tap on an item as handled and takes no further action.
		return true;
	}
	
}
