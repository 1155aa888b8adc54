/*
 * Robolectric tests of the deal lists. They cover home's keyword search and site grid, category
 * lists with paging, sorting and the category dialog, cached pictures and the no-picture setting,
 * and the 今日团购 tab. start launches the app at a given address and waits for the home tab's
 * netstate preference. The helpers read rows as the adapters' Map items, wait through
 * Host.idleUntil for an expected first id or row count, and read the next recorded Intent. Ids
 * such as 20101 and the 8 rows per page are what the tests expect from the data Host.shop sets up.
 */
package com.cymeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeria.host.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DealListTest {
	/**
	 * The two list views read here: a category or search list, and the 今日团购 list.
	 */
	private static final int TUAN = R.id.listViewTuan, TODAY = R.id.listViewToday;
	/**
	 * Address text given to Host.locate together with the Beijing coordinates.
	 */
	private static final String BJ = "北京市东城区东长安街";
	/**
	 * Set by start and used by tab, so every test calls start before tab.
	 */
	private MainTabActivity main;

	private Activity start(String address) throws Exception {
		Host.locate(39.9042, 116.4074, address);
		main = Host.launch();
		final Activity home = main.getLocalActivityManager().getActivity("tab_tag_home");
		// Waits up to 10 s for home to store netstate as true. The result isn't checked.
		Host.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(home).getBoolean("netstate", false), 10000);
		return home;
	}

	/**
	 * Clicking the radio button lets the tab host switch tabs itself; the tab's activity is then
	 * looked up by its tag.
	 */
	private Activity tab(int radio, String tag) {
		main.findViewById(radio).performClick();
		return main.getLocalActivityManager().getActivity(tag);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> rows(Activity a, int list) {
		List<Map<String, String>> out = new ArrayList<>();
		ListAdapter ad = ((ListView) a.findViewById(list)).getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			if (ad.getItem(i) instanceof Map) {
				out.add((Map<String, String>) ad.getItem(i));
			}
		}
		return out;
	}

	private static List<String> col(Activity a, int list, String key) {
		List<String> out = new ArrayList<>();
		for (Map<String, String> row : rows(a, list)) {
			out.add(row.get(key));
		}
		return out;
	}

	/**
	 * sign 1 asks for ascending order and -1 for descending. Prices 25 then 30 give compare(30,
	 * 25) = 1, which passes for 1 and fails for -1. Fewer than two rows return false, so a sort
	 * check can't pass on an empty list.
	 */
	private static boolean ordered(Activity a, int list, String key, int sign) {
		List<String> v = col(a, list, key);
		for (int i = 1; i < v.size(); i++) {
			if (sign * Double.compare(num(v.get(i)), num(v.get(i - 1))) < 0) {
				return false;
			}
		}
		return v.size() > 1;
	}

	/**
	 * Drops every character except digits and dots before parsing, so "¥38.5" gives 38.5 and
	 * "1200人" gives 1200.
	 */
	private static double num(String s) {
		return Double.parseDouble(s.replaceAll("[^0-9.]", ""));
	}

	/**
	 * A reload counts as done when firstId is the first Id, which tells the new order apart from
	 * the old rows still on screen.
	 */
	private static boolean loaded(Activity a, int list, String firstId) throws Exception {
		return Host.idleUntil(() -> col(a, list, "Id").indexOf(firstId) == 0, 10000);
	}

	/**
	 * Builds each row's view fresh through the adapter and counts the rows whose picture view ends
	 * up with a drawable.
	 */
	private static int drawn(Activity a, int list) {
		ListView lv = (ListView) a.findViewById(list);
		int n = 0;
		for (int i = 0; i < rows(a, list).size(); i++) {
			n += ((ImageView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.purchaselist_iv_url)).getDrawable() == null ? 0 : 1;
		}
		return n;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the button's background was made from, which tells a pressed image
	 * such as price_down from an unpressed one.
	 */
	private static int pressed(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Takes and consumes the next recorded Intent. getShortClassName gives names such as
	 * .SearchActivity for classes in the app's package.
	 */
	private static String started(Activity a, String extra) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next.getComponent().getShortClassName() + (extra == null ? "" : " " + next.getStringExtra(extra));
	}

	/**
	 * Selecting the last position asks the list for its next page. The old adapter is kept so that
	 * the wait also needs a new adapter, which stops rows of the page already shown from
	 * satisfying the condition.
	 */
	private static boolean scrollToEnd(Activity a, int list, BooleanSupplier then, long ms) throws Exception {
		ListView lv = (ListView) a.findViewById(list);
		ListAdapter before = lv.getAdapter();
		lv.setSelection(lv.getCount() - 1);
		return Host.idleUntil(() -> lv.getAdapter() != before && then.getAsBoolean(), ms);
	}

	/**
	 * Clicks the row whose name matches, follows to the list it opens, and waits up to 10 s for
	 * that list's first rows.
	 */
	private static TuanListActivity category(Activity home, String name) throws Exception {
		ListView types = (ListView) home.findViewById(R.id.main_list);
		for (int i = 0; i < types.getCount(); i++) {
			if (name.equals(((Map<?, ?>) types.getItemAtPosition(i)).get("name"))) {
				types.performItemClick(null, i, i);
			}
		}
		TuanListActivity list = Host.follow(home);
		Host.idleUntil(() -> rows(list, TUAN).size() > 0, 10000);
		return list;
	}

	/**
	 * Types the keyword into home's search box and follows to the list that the search button
	 * opens.
	 */
	private static TuanListActivity search(Activity home, String key) throws Exception {
		((EditText) home.findViewById(R.id.main_title_et_search)).setText(key);
		home.findViewById(R.id.main_title_btn_search).performClick();
		return Host.follow(home);
	}

	/**
	 * Opens the category dialog and clicks entry which in the newest alert dialog.
	 */
	private static void pick(Activity a, int which) {
		a.findViewById(R.id.tuancategory).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, which);
	}

	/** Home's keyword search opens the keyword's deals (way 4), 8 a page then the rest; a deal without a picture is listed too; a keyword without deals lists none. */
	@Test
	public void homeKeywordSearch() throws Exception {
		Host.device();
		Host.shop();
		Activity home = start(BJ);
		TuanListActivity list = search(home, "火锅");
		Host.idleUntil(() -> rows(list, TUAN).size() > 0, 10000);
		assertEquals("搜索团购", text(list, R.id.titletext));
		// A first page holds 8 rows, and the scroll brings the remaining 4 of 12.
		assertEquals(8, rows(list, TUAN).size());
		assertTrue(scrollToEnd(list, TUAN, () -> rows(list, TUAN).size() == 12, 10000));
		for (Map<String, String> row : rows(list, TUAN)) {
			// Every title must contain the keyword, and the title is shown as the failure message.
			assertTrue(row.get("Title"), row.get("Title").contains("火锅"));
		}
		TuanListActivity play = search(home, "话剧");
		// 话剧 has a single deal, listed with an empty picture address.
		assertTrue(Host.idleUntil(() -> col(play, TUAN, "Img").equals(Arrays.asList("")), 10000));
		TuanListActivity none = search(home, "潜水");
		// Waits for the adapter itself, because an empty list's row count is 0 from the start.
		assertTrue(Host.idleUntil(() -> ((ListView) none.findViewById(TUAN)).getAdapter() != null, 10000));
		assertEquals(0, rows(none, TUAN).size());
	}

	/** After the city's request the home grid shows the sites, and a tapped site opens its url. */
	@Test
	public void homeSiteGrid() throws Exception {
		Host.device();
		Host.shop();
		Activity home = start(BJ);
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		assertTrue(Host.idleUntil(() -> grid.getAdapter() != null, 10000));
		// Checks the first and the last site; each tap must send an ACTION_VIEW Intent that
		// carries that item's url.
		for (int i : new int[] { 0, grid.getCount() - 1 }) {
			grid.performItemClick(null, i, i);
			Intent view = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(((Map<?, ?>) grid.getItemAtPosition(i)).get("url"), view.getDataString());
		}
	}

	/** A home category opens its list, 8 a page with images cached, the next page at the end; a tap opens the deal (the loading row none), 搜索, 返回. */
	@Test
	public void categoryListPagesAndOpensDeal() throws Exception {
		Host.device();
		Host.shop();
		TuanListActivity list = category(start(BJ), "餐饮美食");
		assertEquals("餐饮美食", text(list, R.id.titletext));
		// Default order, first page: ids 20101 to 20108.
		assertEquals(Arrays.asList("20101", "20102", "20103", "20104", "20105", "20106", "20107", "20108"), col(list, TUAN, "Id"));
		// The Img value turns into a saved file's path once the picture has been cached.
		assertTrue(Host.idleUntil(() -> new File(rows(list, TUAN).get(0).get("Img")).isFile(), 10000));
		((ListView) list.findViewById(TUAN)).performItemClick(null, 8, 8);
		// Position 8 is the loading row after the eight deals, and tapping it must start nothing.
		assertNull(shadowOf(list).getNextStartedActivity());
		// The next page brings the list to 13 rows.
		assertTrue(scrollToEnd(list, TUAN, () -> rows(list, TUAN).size() == 13, 10000));
		((ListView) list.findViewById(TUAN)).performItemClick(null, 0, 0);
		// Row 0 opens the deal, with its id and shop name as extras.
		Intent deal = shadowOf(list).getNextStartedActivity();
		assertEquals(TuanSingleMainActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("20101", deal.getStringExtra("Id"));
		assertEquals("京味涮肉坊", deal.getStringExtra("customer"));
		// serch_what opens the search screen, and go_mainpage closes the list.
		list.findViewById(R.id.serch_what).performClick();
		assertEquals(".SearchActivity", started(list, null));
		list.findViewById(R.id.go_mainpage).performClick();
		assertTrue(list.isFinishing());
	}

	/** The sort buttons order the rows by price and by buyers and show which is pressed; 默认 brings the first order back, and it pages on. */
	@Test
	public void sortByPriceAndBuyers() throws Exception {
		Host.device();
		Host.shop();
		TuanListActivity list = category(start(BJ), "餐饮美食");
		list.findViewById(R.id.sort_price_btn).performClick();
		// Price order starts at 20109 and rises. The price button shows price_down, and 默认
		// switches to default_on.
		assertTrue(loaded(list, TUAN, "20109"));
		assertTrue(ordered(list, TUAN, "Price", 1));
		assertEquals(R.drawable.price_down, pressed(list, R.id.sort_price_btn));
		assertEquals(R.drawable.default_on, pressed(list, R.id.sort_default_btn));
		list.findViewById(R.id.sort_persons_btn).performClick();
		// Buyer order starts at 20105 and falls, and the price button goes back to price_on.
		assertTrue(loaded(list, TUAN, "20105"));
		assertTrue(ordered(list, TUAN, "Sellnum", -1));
		assertEquals(R.drawable.num_down, pressed(list, R.id.sort_persons_btn));
		assertEquals(R.drawable.price_on, pressed(list, R.id.sort_price_btn));
		list.findViewById(R.id.sort_default_btn).performClick();
		// 默认 restores the first order, starting at 20101, and paging still works in that order.
		assertTrue(loaded(list, TUAN, "20101"));
		assertEquals(R.drawable.default_down, pressed(list, R.id.sort_default_btn));
		assertTrue(scrollToEnd(list, TUAN, () -> rows(list, TUAN).size() == 13, 10000));
	}

	/** A category picked in the dialog reloads the list with that category's first page in the chosen order; it pages on, and another order is fetched for it too. */
	@Test
	public void categoryDialogReloads() throws Exception {
		Host.device();
		Host.shop();
		TuanListActivity list = category(start(BJ), "休闲娱乐");
		// 休闲娱乐 has only 6 deals, fewer than a page.
		assertEquals(6, rows(list, TUAN).size());
		list.findViewById(R.id.sort_price_btn).performClick();
		assertTrue(loaded(list, TUAN, "20114"));
		// Entry 0 switches to 餐饮美食 and keeps price order, so the list starts at 20109 as in the
		// price sort, and the title follows.
		pick(list, 0);
		assertTrue(loaded(list, TUAN, "20109"));
		assertEquals(8, rows(list, TUAN).size());
		assertEquals("餐饮美食", text(list, R.id.titletext));
		assertTrue(scrollToEnd(list, TUAN, () -> rows(list, TUAN).size() == 13, 10000));
		// Another order for the picked category comes back starting at 20101.
		list.findViewById(R.id.sort_default_btn).performClick();
		assertTrue(loaded(list, TUAN, "20101"));
	}

	/** A page still being fetched when a sort is pressed stays out of the sorted list. */
	@Test
	public void sortDropsPageOfOldOrder() throws Exception {
		Host.device();
		Host.shop();
		TuanListActivity list = category(start(BJ), "餐饮美食");
		ListView lv = (ListView) list.findViewById(TUAN);
		// Reporting every row as visible makes the list ask for its next page, as reaching the end
		// would.
		list.onScroll(lv, 0, lv.getCount(), lv.getCount());
		// Gives that page's fetch a second to get under way before the sort.
		Thread.sleep(1000);
		list.findViewById(R.id.sort_price_btn).performClick();
		// The sorted first page must arrive, and the count must then stay at 8 for another second;
		// a late page of the old order would raise it.
		assertTrue(Host.idleUntil(() -> rows(list, TUAN).size() >= 8, 10000));
		assertFalse(Host.idleUntil(() -> rows(list, TUAN).size() != 8, 1000));
		assertTrue(ordered(list, TUAN, "Price", 1));
	}

	/** After a sort the rows whose pictures are already saved still show them. */
	@Test
	public void savedPicturesShowAfterSort() throws Exception {
		Host.device();
		Host.shop();
		TuanListActivity list = category(start(BJ), "生活服务");
		// All 5 rows of 生活服务 show their pictures once those are saved.
		assertTrue(Host.idleUntil(() -> drawn(list, TUAN) == 5, 10000));
		list.findViewById(R.id.sort_price_btn).performClick();
		assertTrue(loaded(list, TUAN, "20121"));
		// After the price sort, starting at 20121, the same 5 pictures are shown again from the
		// saved files.
		assertTrue(Host.idleUntil(() -> drawn(list, TUAN) == 5, 5000));
	}

	/** A list shorter than a page drops its loading footer and asks for no further page. */
	@Test
	public void shortListStopsPaging() throws Exception {
		Host.device();
		Host.shop();
		Activity home = start(BJ);
		TuanListActivity list = search(home, "烤鸭");
		ListView lv = (ListView) list.findViewById(TUAN);
		// 烤鸭 has a single deal, fewer than a page.
		assertTrue(Host.idleUntil(() -> rows(list, TUAN).size() == 1, 10000));
		ListAdapter shown = lv.getAdapter();
		// No new adapter within 2 s means no further page came, and the loading footer must be
		// gone.
		assertFalse(Host.idleUntil(() -> lv.getAdapter() != shown, 2000));
		assertEquals(0, lv.getFooterViewsCount());
	}

	/** With 显示图片 unticked in 更多 the list keeps its images' addresses and downloads none. */
	@Test
	public void noImagesWhenOff() throws Exception {
		Host.device();
		Host.shop();
		Activity home = start(BJ);
		// 更多 is the tab under radio_button3. 显示图片 starts ticked and is unticked here.
		CheckBox pictures = (CheckBox) tab(R.id.radio_button3, "tab_tag_more").findViewById(R.id.is_show_pictrue);
		assertTrue(pictures.isChecked());
		pictures.performClick();
		// Goes back to 首页 so the category is opened from home.
		tab(R.id.radio_button0, "tab_tag_home");
		TuanListActivity list = category(home, "餐饮美食");
		// The picture folder must not appear within 2 s, and the first row keeps its relative
		// address t/20101.jpg.
		assertFalse(Host.idleUntil(() -> new File("/data/data/com.cymeria/Images").exists(), 2000));
		assertEquals("t/20101.jpg", rows(list, TUAN).get(0).get("Img"));
	}

	/** 今日团购 lists today's deals of the saved city, sorts them by price, opens a tapped deal and search; its category dialog narrows the list. */
	@Test
	public void todaySavedCity() throws Exception {
		Context app = Host.device();
		Host.shop();
		// A saved City value of 100200, with the located address 某地 below, which is not a city
		// name, makes 今日团购 use the saved city.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("City", "100200").commit();
		start("某地");
		Activity today = tab(R.id.radio_button1, "tab_tag_today");
		assertTrue(loaded(today, TODAY, "20203"));
		// The saved city's deals in default order are 20203 and then 20205.
		assertEquals(Arrays.asList("20203", "20205"), col(today, TODAY, "Id"));
		assertEquals("今日团购", text(today, R.id.titletext));
		today.findViewById(R.id.sort_price_btn).performClick();
		// Price order puts 20205 first, so tapping row 0 below opens 20205.
		assertTrue(loaded(today, TODAY, "20205"));
		assertEquals(R.drawable.price_down, pressed(today, R.id.sort_price_btn));
		((ListView) today.findViewById(TODAY)).performItemClick(null, 0, 0);
		assertEquals(".TuanSingleMainActivity 20205", started(today, "Id"));
		today.findViewById(R.id.serch_what).performClick();
		assertEquals(".SearchActivity", started(today, null));
		// Entry 0 of the dialog narrows the list to 20203 alone.
		pick(today, 0);
		assertTrue(Host.idleUntil(() -> col(today, TODAY, "Id").equals(Arrays.asList("20203")), 10000));
	}

	/** 今日团购 lists the deals of the city that 首页 shows, here the located one. */
	@Test
	public void todayLocatedCity() throws Exception {
		Host.device();
		Host.shop();
		// Nothing is saved under City here, so the located Guangzhou address decides the city,
		// whose only deal is 20302.
		start("广东省广州市天河区");
		Activity today = tab(R.id.radio_button1, "tab_tag_today");
		assertTrue(Host.idleUntil(() -> rows(today, TODAY).size() > 0, 10000));
		assertEquals(Arrays.asList("20302"), col(today, TODAY, "Id"));
	}
}
