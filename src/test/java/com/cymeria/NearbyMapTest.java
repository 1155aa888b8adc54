/*
 * Exercises the 附近 tab, TodayMapActivity, opened from the launcher. It checks which deals load,
 * how they appear as map markers and as list rows, and what the category buttons, zoom, list/map
 * toggle, refresh and paging do. Each test sets up the device, the shop and a location, then
 * nearby() switches to the tab and waits for the first load. State is read back from two places
 * that must agree: the ItemizedOverlay on the MapView, and the rows adapter inside the list's
 * footer wrapper, compared through ids, titles and markerTitles. A reload is detected by the rows
 * adapter being replaced, which awaitReload waits for given the instance captured before the
 * triggering click.
 */
package com.cymeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.cymeria.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The 附近 tab (TodayMapActivity) with the map SDK and shop stand-ins, opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class NearbyMapTest {
	/**
	 * Upper bound, in milliseconds, for each wait on a load.
	 */
	private static final long WAIT = 15000;
	/** The 30 live deals within 10 km of 北京's centre, nearest first (stubs/shop/data.txt). */
	private static final List<String> NEAR_BEIJING = Arrays.asList("20119", "20108", "20105", "20101", "20102",
			"20130", "20120", "20118", "20125", "20126", "20127", "20103", "20104", "20113", "20121", "20128", "20131",
			"20109", "20110", "20129", "20107", "20106", "20115", "20111", "20112", "20114", "20117", "20123", "20124",
			"20122");

	/** The first load, from the launcher to tab 附近, puts the 12 nearest deals on the map (pop_all) and in the list, nearest first. */
	@Test
	public void firstLoadShowsNearestDeals() throws Exception {
		Host.device();
		Host.shop();
		Host.locate(39.9042, 116.4074, "北京市东城区东长安街");
		TodayMapActivity map = nearby(Host.<MainTabActivity>launch());
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		// A page holds 12 deals, so only the nearest 12 of the 30 come in first.
		assertEquals(NEAR_BEIJING.subList(0, 12), ids(map));
		// Marker order matches list order, title for title.
		assertEquals(titles(map), markerTitles(map));
		assertEquals("【悠然足疗】足疗90分钟", markers(map).getItem(0).getTitle());
		// GeoPoint takes microdegrees: the first deal sits at 39.9013, 116.4168. The map centre
		// below is the located 39.9042, 116.4074 times one million.
		assertEquals(new GeoPoint(39901300, 116416800), markers(map).getItem(0).getPoint());
		assertEquals(R.drawable.pop_all, marker(map));
		assertEquals(new GeoPoint(39904200, 116407400), mapView.getMapCenter());
		// Level 13 is the starting zoom; the zoom tests count down from it.
		assertEquals(13, mapView.getZoomLevel());
		assertEquals(View.VISIBLE, mapView.getVisibility());
		// The map shows first; the list stays hidden until the list/map button is pressed.
		assertEquals(View.GONE, list(map).getVisibility());
	}

	/** With no location when the tab opens nothing loads; the location given on a return to the tab loads the deals near it. */
	@Test
	public void locationArrivingLaterLoadsDeals() throws Exception {
		Host.device();
		Host.shop();
		Host.locate(39.9042, 116.4074, "北京市东城区东长安街");
		MainTabActivity main = Host.launch();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Clearing both providers' last known locations after the launch leaves the tab with no
		// fix when it is first opened.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		((RadioButton) main.findViewById(R.id.radio_button4)).performClick();
		final TodayMapActivity map = (TodayMapActivity) main.getLocalActivityManager().getActivity("tab_tag_map");
		// This wait is expected to time out: with no location the overlay is never added, so it
		// returns false after 2 seconds.
		assertFalse(Host.idleUntil(() -> markers(map) != null, 2000));
		// A new fix is given; then leaving for the home tab and coming back makes the tab load
		// again, this time with that fix.
		Host.locate(39.9042, 116.4074, "北京市东城区东长安街");
		((RadioButton) main.findViewById(R.id.radio_button0)).performClick();
		((RadioButton) main.findViewById(R.id.radio_button4)).performClick();
		// Waits for the full first page of 12 rows.
		assertTrue(Host.idleUntil(() -> ids(map).size() == 12, WAIT));
		assertEquals(NEAR_BEIJING.subList(0, 12), ids(map));
		assertEquals(titles(map), markerTitles(map));
	}

	/** Each category button reloads the nearby deals of its category (nearest first) with its marker. */
	@Test
	public void categoryButtonsReloadWithTheirMarker() throws Exception {
		Host.device();
		Host.shop();
		Host.locate(39.9042, 116.4074, "北京市东城区东长安街");
		TodayMapActivity map = nearby(Host.<MainTabActivity>launch());
		category(map, R.id.today_radio_cate, "美食");
		// 美食 fills a full page of 12, nearest first, and uses the pop_cate marker.
		assertEquals(Arrays.asList("20108", "20105", "20101", "20102", "20103", "20104", "20113", "20109", "20110",
				"20107", "20106", "20111"), ids(map));
		assertEquals(R.drawable.pop_cate, marker(map));
		category(map, R.id.today_radio_amuse, "娱乐");
		// Smaller categories return short pages: 5 for 娱乐 and 生活, and 3 for 酒店.
		assertEquals(Arrays.asList("20119", "20118", "20115", "20114", "20117"), ids(map));
		assertEquals(R.drawable.pop_amuse, marker(map));
		category(map, R.id.today_radio_life, "生活");
		assertEquals(Arrays.asList("20120", "20121", "20123", "20124", "20122"), ids(map));
		assertEquals(R.drawable.pop_life, marker(map));
		category(map, R.id.today_radio_hotel, "酒店");
		assertEquals(Arrays.asList("20130", "20131", "20129"), ids(map));
		assertEquals(titles(map), markerTitles(map));
		assertEquals(R.drawable.pop_hotel, marker(map));
		// 全部 restores the first page of all categories and the pop_all marker.
		category(map, R.id.today_radio_all, "全部");
		assertEquals(NEAR_BEIJING.subList(0, 12), ids(map));
		assertEquals(R.drawable.pop_all, marker(map));
	}

	/** Zooming out to level 10 where no deal is near loads the whole city's deals (MapTradeList), with no toast; its list pages on. */
	@Test
	public void zoomOutToTenLoadsWholeCity() throws Exception {
		Host.device();
		Host.shop();
		// This fix lies far enough from the shop's deals that nothing is within range, so the map
		// starts with no markers.
		Host.locate(40.13, 116.65, "北京市顺义区府前中街");
		TodayMapActivity map = nearby(Host.<MainTabActivity>launch());
		assertEquals(0, markers(map).size());
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		View zoomOut = zoomOut(map);
		zoomOut.performClick();
		zoomOut.performClick();
		// Starting at 13, two clicks reach 11 and load nothing new, which is why the adapter is
		// captured only now.
		assertEquals(11, mapView.getZoomLevel());
		Object before = rowsAdapter(map);
		zoomOut.performClick();
		// The third click reaches 10, the level that switches to the whole-city list.
		assertEquals(10, mapView.getZoomLevel());
		awaitReload(map, before);
		// Whole-city rows come in id order, not by distance, still 12 per page.
		assertEquals(Arrays.asList("20101", "20102", "20103", "20104", "20105", "20106", "20107", "20108", "20109",
				"20110", "20111", "20112"), ids(map));
		assertEquals(titles(map), markerTitles(map));
		// This wait is expected to time out: the no-deals toast must not appear when the city has
		// deals.
		assertFalse(Host.idleUntil(() -> ShadowToast.showedToast("北京没有全城团购信息,您可以在首页更改别的城市重试"), 1000));
		scrollToEnd(list(map));
		// The next page of 12 joins the first. The 13th row is 20113, and the set size of 24 shows
		// that no id repeats across the two pages.
		assertTrue(Host.idleUntil(() -> ids(map).size() == 24, WAIT));
		assertEquals("20113", ids(map).get(12));
		assertEquals(24, new HashSet<String>(ids(map)).size());
	}

	/** Zooming out to level 10 in a city with no deal of the chosen category gives the toast naming the city. */
	@Test
	public void zoomOutInCityWithNoneToasts() throws Exception {
		Host.device();
		Host.shop();
		// Two deals lie near this fix, and neither is in 娱乐.
		Host.locate(23.1291, 113.2644, "广东省广州市越秀区府前路1号");
		TodayMapActivity map = nearby(Host.<MainTabActivity>launch());
		assertEquals(Arrays.asList("20302", "20301"), ids(map));
		category(map, R.id.today_radio_amuse, "娱乐");
		assertEquals(0, markers(map).size());
		View zoomOut = zoomOut(map);
		zoomOut.performClick();
		zoomOut.performClick();
		// Three clicks from 13 reach level 10, which tries the whole city for 娱乐 and finds
		// nothing.
		zoomOut.performClick();
		// The toast names the city, 广州, taken from the located address.
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast("广州没有全城团购信息,您可以在首页更改别的城市重试"), WAIT));
		assertEquals(0, markers(map).size());
		// Both the map and the list stay empty after the failed whole-city load.
		assertEquals(0, ids(map).size());
	}

	/** The list/map button swaps the two views (back to the map reloads), and the refresh button reloads the same first page. */
	@Test
	public void listMapButtonAndRefresh() throws Exception {
		Host.device();
		Host.shop();
		Host.locate(39.9042, 116.4074, "北京市东城区东长安街");
		TodayMapActivity map = nearby(Host.<MainTabActivity>launch());
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		// The title bar's forward button toggles between the list and the map.
		View listMap = map.findViewById(R.id.content_title_forward_btn);
		listMap.performClick();
		assertEquals(View.VISIBLE, list(map).getVisibility());
		assertEquals(View.GONE, mapView.getVisibility());
		// Captured before switching back, because returning to the map reloads and replaces the
		// adapter.
		Object before = rowsAdapter(map);
		listMap.performClick();
		assertEquals(View.GONE, list(map).getVisibility());
		assertEquals(View.VISIBLE, mapView.getVisibility());
		awaitReload(map, before);
		assertEquals(NEAR_BEIJING.subList(0, 12), ids(map));
		before = rowsAdapter(map);
		// The last button refreshes; getting the same first 12 ids shows it starts again at page
		// one rather than appending.
		map.findViewById(R.id.content_title_last_btn).performClick();
		awaitReload(map, before);
		assertEquals(NEAR_BEIJING.subList(0, 12), ids(map));
		assertEquals(titles(map), markerTitles(map));
	}

	/** Scrolling to the end of the list loads the next page (12, 12, 6) until the short page ends it and the footer goes. */
	@Test
	public void scrollingLoadsNextPagesUntilShortPage() throws Exception {
		Host.device();
		Host.shop();
		Host.locate(39.9042, 116.4074, "北京市东城区东长安街");
		final TodayMapActivity map = nearby(Host.<MainTabActivity>launch());
		map.findViewById(R.id.content_title_forward_btn).performClick();
		ListView list = list(map);
		// The footer stays while more pages may come.
		assertEquals(1, list.getFooterViewsCount());
		scrollToEnd(list);
		// Pages of 12, 12 and then 6 add up to the 30 deals of NEAR_BEIJING.
		assertTrue(Host.idleUntil(() -> ids(map).size() == 24, WAIT));
		scrollToEnd(list);
		assertTrue(Host.idleUntil(() -> ids(map).size() == 30, WAIT));
		assertEquals(NEAR_BEIJING, ids(map));
		assertEquals(titles(map), markerTitles(map));
		// After the 6-row page the footer is still there; it goes only on the next scroll.
		assertEquals(1, list.getFooterViewsCount());
		scrollToEnd(list);
		assertEquals(0, list.getFooterViewsCount());
		scrollToEnd(list);
		// This wait is expected to time out: with no footer, a further scroll loads nothing and
		// the count stays 30 for a second.
		assertFalse(Host.idleUntil(() -> ids(map).size() != 30, 1000));
	}

	/** The next page joins the shown list on the main thread, not behind the shown adapter's back. */
	@Test
	public void nextPageJoinsOnMainThread() throws Exception {
		Host.device();
		Host.shop();
		Host.locate(39.9042, 116.4074, "北京市东城区东长安街");
		TodayMapActivity map = nearby(Host.<MainTabActivity>launch());
		// Keeps the adapter shown now, to watch whether it changes while the main looper is not
		// run.
		Adapter shown = rowsAdapter(map);
		scrollToEnd(list(map));
		long end = System.currentTimeMillis() + 2000;
		// The loop only sleeps and never runs the main looper, so rows joined on the main thread
		// cannot arrive during it. A change here would mean the shown adapter was altered from
		// another thread.
		while (shown.getCount() == 12 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(12, shown.getCount());
		// Once the main looper runs, the page joins and the list reaches 24.
		assertTrue(Host.idleUntil(() -> ids(map).size() == 24, WAIT));
	}

	/** A marker tap shows its bubble (title, prices) and the bubble title opens that deal; a list row tap opens its deal. */
	@Test
	public void markerBubbleAndListRowOpenTheDeal() throws Exception {
		Host.device();
		Host.shop();
		Host.locate(39.9042, 116.4074, "北京市东城区东长安街");
		TodayMapActivity map = nearby(Host.<MainTabActivity>launch());
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		ItemizedOverlay<?> markers = markers(map);
		// popView is read through the class as a static field; it is the bubble view whose
		// visibility and position the taps change.
		View bubble = TodayMapActivity.popView;
		assertEquals(View.GONE, bubble.getVisibility());
		// Item 2 is the third nearest deal, 20105 in NEAR_BEIJING.
		OverlayItem duck = markers.getItem(2);
		// onTap returns true when the point hits a marker, and the bubble is then placed at that
		// marker's point.
		assertTrue(markers.onTap(duck.getPoint(), mapView));
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals(duck.getPoint(), ((MapView.LayoutParams) bubble.getLayoutParams()).point);
		TextView title = (TextView) bubble.findViewById(R.id.map_bubbleTitle);
		assertEquals("【老炉烤鸭店】挂炉烤鸭双人套餐", title.getText().toString());
		assertEquals("团购价:138元 原价：296元  折扣:4.7折", ((TextView) bubble.findViewById(R.id.map_bubbleText)).getText().toString());
		title.performClick();
		Intent deal = shadowOf(map).getNextStartedActivity();
		assertEquals(TuanSingleMainActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("20105", deal.getStringExtra("Id"));
		// A point with no marker: onTap returns false and hides the bubble.
		assertFalse(markers.onTap(new GeoPoint(39700000, 116000000), mapView));
		assertEquals(View.GONE, bubble.getVisibility());

		map.findViewById(R.id.content_title_forward_btn).performClick();
		ListView list = list(map);
		// Row 4 is the fifth nearest deal, 20102. getView builds the row view passed to the click,
		// and the intent also carries the shop name as "customer".
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, list.getAdapter().getItemId(4));
		deal = shadowOf(map).getNextStartedActivity();
		assertEquals(TuanSingleMainActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("20102", deal.getStringExtra("Id"));
		assertEquals("京味涮肉坊", deal.getStringExtra("customer"));
	}

	// ---------------------------------------------------------------- helpers

	/** Chooses tab 附近 and waits for its first load (markers drawn and list rows built). */
	private static TodayMapActivity nearby(MainTabActivity main) throws Exception {
		((RadioButton) main.findViewById(R.id.radio_button4)).performClick();
		// Tabs are kept by tag, and tab_tag_map is the 附近 tab.
		final TodayMapActivity map = (TodayMapActivity) main.getLocalActivityManager().getActivity("tab_tag_map");
		assertNotNull(map);
		// Both conditions are needed, because the markers and the list adapter are set at
		// different times; waiting on only one could return halfway through the load.
		assertTrue(Host.idleUntil(() -> markers(map) != null && rowsAdapter(map) != null, WAIT));
		return map;
	}

	/** Clicks a category button (checked by the user's tap) and waits for its reload. */
	private static void category(TodayMapActivity map, int id, String label) throws Exception {
		RadioButton b = (RadioButton) map.findViewById(id);
		// Checking the label makes sure the id belongs to the button the test means.
		assertEquals(label, b.getText().toString());
		// Captured before the click, so a reload that finishes at once is not missed.
		Object before = rowsAdapter(map);
		b.performClick();
		// The test needs the click itself to check the button; the reload follows from that.
		assertTrue(b.isChecked());
		awaitReload(map, before);
	}

	/** Waits until message 3 has built a new list adapter (message 1 has drawn the markers before it). */
	private static void awaitReload(final TodayMapActivity map, final Object before) throws Exception {
		// Compares instances, not contents: a reload that gives the same rows still builds a new
		// adapter.
		assertTrue(Host.idleUntil(() -> rowsAdapter(map) != before, WAIT));
	}

	private static ListView list(TodayMapActivity map) {
		return (ListView) map.findViewById(R.id.listViewTuan);
	}

	/** The deal rows' adapter (inside the footer's wrapper), null before the first load. */
	private static Adapter rowsAdapter(TodayMapActivity map) {
		Adapter a = list(map).getAdapter();
		// Adding a footer makes the ListView wrap its adapter in a HeaderViewListAdapter.
		// Unwrapping gives the deal rows alone, so the footer row never counts.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static List<Map<?, ?>> rows(TodayMapActivity map) {
		List<Map<?, ?>> out = new ArrayList<Map<?, ?>>();
		Adapter a = rowsAdapter(map);
		// A null adapter yields an empty list rather than failing, so ids() is empty before the
		// first load.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add((Map<?, ?>) a.getItem(i));
		}
		return out;
	}

	private static List<String> ids(TodayMapActivity map) {
		List<String> out = new ArrayList<String>();
		for (Map<?, ?> r : rows(map)) {
			// Rows here are maps keyed by "Id" and "Title", unlike the lowercase keys of the
			// history lists.
			out.add((String) r.get("Id"));
		}
		return out;
	}

	private static List<String> titles(TodayMapActivity map) {
		List<String> out = new ArrayList<String>();
		for (Map<?, ?> r : rows(map)) {
			out.add((String) r.get("Title"));
		}
		return out;
	}

	/** The deals' overlay on the map (the app's OverItemDemo), null before the first draw. */
	private static ItemizedOverlay<?> markers(TodayMapActivity map) {
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		ItemizedOverlay<?> found = null;
		// Keeps the last ItemizedOverlay in the overlay list, so if a reload adds a newer overlay
		// after an older one, the newest is returned.
		for (Overlay o : mapView.getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				found = (ItemizedOverlay<?>) o;
			}
		}
		return found;
	}

	private static List<String> markerTitles(TodayMapActivity map) {
		List<String> out = new ArrayList<String>();
		ItemizedOverlay<?> m = markers(map);
		for (int i = 0; i < m.size(); i++) {
			out.add(m.getItem(i).getTitle());
		}
		return out;
	}

	/** The resource id of the drawable the deals' overlay marks its items with. */
	private static int marker(TodayMapActivity map) {
		// Reads the overlay's private marker field by reflection; the shadow records which
		// resource that drawable was loaded from.
		Drawable d = ReflectionHelpers.getField(markers(map), "marker");
		return shadowOf(d).getCreatedFromResId();
	}

	/** The zoom-out button of the ZoomControls zoomview. */
	private static View zoomOut(TodayMapActivity map) {
		ZoomControls zoom = (ZoomControls) map.findViewById(R.id.zoomview);
		// The zoom-out child of ZoomControls has a framework id, so it is looked up by name in the
		// android package.
		View out = zoom.findViewById(map.getResources().getIdentifier("zoomOut", "id", "android"));
		assertNotNull(out);
		// A hidden or disabled button would ignore clicks, and the zoom-level counts in the tests
		// would go wrong.
		assertTrue(out.isShown() && out.isEnabled());
		return out;
	}

	/** Calls the list's scroll listener as the ListView does when its last row comes on screen. */
	private static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		// getCount includes the footer row.
		int total = list.getCount();
		int visible = Math.min(4, total);
		// Reports the last rows as visible. With 13 rows (12 deals plus the footer), 4 are visible
		// from index 9, and 9 + 4 equals the total, which is how the end of a list is recognised.
		l.onScroll(list, total - visible, visible, total);
	}
}
