// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: it keeps a centre and a zoom level, draws its overlays and then its child
 * views, places children at their {@link LayoutParams#point}, and passes taps to the overlays.
 */
public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 18;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new LinearProjection();
	private int zoomLevel = 12;
	private GeoPoint center = new GeoPoint(39915000, 116404000);
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean tapPossible;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/** The overlays, drawn in list order; taps go to them last first. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	void setCenterInternal(GeoPoint point) {
		if (point != null) {
			center = point;
			mapChanged();
		}
	}

	int setZoomInternal(int level) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		mapChanged();
		return zoomLevel;
	}

	private void mapChanged() {
		requestLayout();
		invalidate();
	}

	/** Pixels per degree at the current zoom: 256 pixels span 360 degrees at zoom 0. */
	private double pixelsPerDegree() {
		return 256.0 * (1 << zoomLevel) / 360.0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		List<Overlay> copy = new ArrayList<Overlay>(overlays);
		for (Overlay overlay : copy) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : copy) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tapPossible = true;
			return true;
		// A drag never moves the map here and only rules out a tap, whereas the Baidu SDK's
		// MapView pans with the finger.
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop
					|| Math.abs(event.getY() - downY) > touchSlop) {
				tapPossible = false;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (tapPossible) {
				tapPossible = false;
				dispatchTap(projection.fromPixels((int) event.getX(), (int) event.getY()));
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			tapPossible = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/** Offers the tap to the overlays, topmost (last added) first, until one handles it. */
	private boolean dispatchTap(GeoPoint p) {
		List<Overlay> copy = new ArrayList<Overlay>(overlays);
		for (int i = copy.size() - 1; i >= 0; i--) {
			if (copy.get(i).onTap(p, this)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point at = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			ViewGroup.LayoutParams vlp = child.getLayoutParams();
			int alignment = LayoutParams.TOP_LEFT;
			at.set(0, 0);
			if (vlp instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) vlp;
				alignment = lp.alignment;
				if (lp.point != null) {
					projection.toPixels(lp.point, at);
				} else {
					at.set(lp.x, lp.y);
				}
			}
			int left;
			switch (alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				left = at.x - w / 2;
				break;
			case Gravity.RIGHT:
				left = at.x - w;
				break;
			default:
				left = at.x;
			}
			int top;
			switch (alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				top = at.y - h / 2;
				break;
			case Gravity.BOTTOM:
				top = at.y - h;
				break;
			default:
				top = at.y;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				LayoutParams.TOP_LEFT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	/** Where a child view sits: at a map point (or at pixel x,y when point is null), aligned. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int LEFT = Gravity.LEFT;
		public static final int RIGHT = Gravity.RIGHT;
		public static final int TOP = Gravity.TOP;
		public static final int BOTTOM = Gravity.BOTTOM;
		public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
		public static final int CENTER_VERTICAL = Gravity.CENTER_VERTICAL;
		public static final int CENTER = Gravity.CENTER;
		public static final int TOP_LEFT = TOP | LEFT;
		public static final int BOTTOM_CENTER = BOTTOM | CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment = TOP_LEFT;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			if (source instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) source;
				point = lp.point;
				x = lp.x;
				y = lp.y;
				alignment = lp.alignment;
			}
		}
	}

	/** Linear (equirectangular) projection around the map centre; scale from the zoom level. */
	private class LinearProjection implements Projection {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			// Latitude turns into pixels linearly here, while the Baidu SDK's map uses a Mercator
			// projection, so points far north or south of the centre land on other pixels than on
			// a device.
			double ppd = pixelsPerDegree();
			double dLng = (in.getLongitudeE6() - center.getLongitudeE6()) / 1E6;
			double dLat = (in.getLatitudeE6() - center.getLatitudeE6()) / 1E6;
			out.x = (int) Math.round(getWidth() / 2.0 + dLng * ppd);
			out.y = (int) Math.round(getHeight() / 2.0 - dLat * ppd);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double ppd = pixelsPerDegree();
			double dLng = (x - getWidth() / 2.0) / ppd;
			double dLat = (getHeight() / 2.0 - y) / ppd;
			return new GeoPoint((int) Math.round(center.getLatitudeE6() + dLat * 1E6),
					(int) Math.round(center.getLongitudeE6() + dLng * 1E6));
		}
	}
}
