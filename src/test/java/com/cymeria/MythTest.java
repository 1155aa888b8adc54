/*
 * Drives the 我的 tab (MythActivity), reached through the launcher, and checks three things: where
 * its entries lead when logged out, how the local browsing and collection tables fill
 * BrowsingHistory, and how SingleInfoHistory shows a saved deal. Rows are written straight into
 * the database through DataOperate before a list is opened, so each test controls exactly what the
 * screen reads back. Every test calls Host.device() first, and Host.locate comes before the launch
 * that myth() performs.
 */
package com.cymeria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeria.data.DataOperate;
import com.cymeria.data.SqlDBClass;
import com.cymeria.host.Host;
import com.cymeria.source.Bargain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MythTest {
	/**
	 * Launches the tab host at a fixed location, clicks the third radio button and returns the
	 * child activity kept under tag tab_tag_myinfo. The click comes first so that the tab is shown
	 * and its activity started before it is looked up.
	 */
	private static MythActivity myth() throws Exception {
		Host.locate(39.9042, 116.4074, "北京市东城区");
		MainTabActivity main = Host.launch();
		main.findViewById(R.id.radio_button2).performClick();
		return (MythActivity) main.getLocalActivityManager().getActivity("tab_tag_myinfo");
	}

	/**
	 * Builds a deal with fixed numbers so the detail screen can be checked by hand: price 59.5
	 * against old price 100 gives a saving of 40.5. The shop name is 店 plus the id, so id 2 shows
	 * as 【店2】 in list titles. Content may be null to test the hidden notice, and the image path is
	 * empty.
	 */
	private static Bargain deal(String id, String title, String content) {
		Bargain b = new Bargain();
		b.setId(id);
		b.setTitle(title);
		b.setCustomerName("店" + id);
		b.setPrice("59.5");
		b.setOldprice("100");
		b.setDiscount("5.9");
		b.setSellnum("12");
		b.setEnddate("2011-08-01 10:00:00");
		b.setContent(content);
		b.setImg("");
		return b;
	}

	/**
	 * getNextStartedActivity takes the intent off the shadow's queue, so each call returns only
	 * what this one click started, or null if it started nothing.
	 */
	private static Intent click(MythActivity myth, int id) {
		myth.findViewById(id).performClick();
		return shadowOf(myth).getNextStartedActivity();
	}

	/**
	 * List rows are maps; this reads the row's lowercase "title" value, which the screen builds as
	 * 【shop】title.
	 */
	private static String title(ListView list, int i) {
		return ((Map<?, ?>) list.getAdapter().getItem(i)).get("title").toString();
	}

	/** Logged out, the state and login button show; local lists open by type; server lists give a toast and login. */
	@Test
	public void loggedOut() throws Exception {
		Host.device();
		MythActivity myth = myth();
		assertEquals("未登录", ((TextView) myth.findViewById(R.id.titletext)).getText().toString());
		assertEquals(myth.getString(R.string.str_login_register), ((Button) myth.findViewById(R.id.content_title_last_btn)).getText().toString());
		assertEquals(LoginActivity.class.getName(), click(myth, R.id.content_title_last_btn).getComponent().getClassName());
		Intent browse = click(myth, R.id.browse_record);
		assertEquals(BrowsingHistory.class.getName(), browse.getComponent().getClassName());
		// The type extra tells BrowsingHistory which list to show: 1 for 浏览记录 here and 4 for 手机收藏
		// below. The 0 is only the fallback if the extra were missing.
		assertEquals(1, browse.getIntExtra("type", 0));
		Intent phone = click(myth, R.id.my_collect_phone);
		assertEquals(BrowsingHistory.class.getName(), phone.getComponent().getClassName());
		assertEquals(4, phone.getIntExtra("type", 0));
		for (int id : new int[] { R.id.my_purchase, R.id.my_collect_web }) {
			// Resetting drops the previous iteration's toast, so the check below can only see the
			// toast of this click.
			ShadowToast.reset();
			assertEquals(LoginActivity.class.getName(), click(myth, id).getComponent().getClassName());
			assertEquals("请登录后再查看", ShadowToast.getTextOfLatestToast());
		}
	}

	/** 浏览记录 and 手机收藏 list their own table newest first; 清空 empties only that table. */
	@Test
	public void localLists() throws Exception {
		Host.device();
		MythActivity myth = myth();
		DataOperate data = new DataOperate(myth);
		// Deals 1 then 2 go into BROWSING in one call, and deal 3 alone goes into COLLECT, so the
		// two lists can be told apart.
		data.insertTuanInfo(Arrays.asList(deal("1", "甲", null), deal("2", "乙", null)), SqlDBClass.BROWSING);
		data.insertTuanInfo(Arrays.asList(deal("3", "丙", null)), SqlDBClass.COLLECT);
		myth.findViewById(R.id.browse_record).performClick();
		BrowsingHistory browse = Host.follow(myth);
		assertEquals("浏览记录", ((TextView) browse.findViewById(R.id.titletext)).getText().toString());
		ListView list = (ListView) browse.findViewById(R.id.listViewbrowse);
		assertEquals(2, list.getAdapter().getCount());
		// The list is newest first: deal 2 was inserted after deal 1, so it leads.
		assertEquals("【店2】乙", title(list, 0));
		assertEquals("【店1】甲", title(list, 1));
		myth.findViewById(R.id.my_collect_phone).performClick();
		BrowsingHistory phone = Host.follow(myth);
		assertEquals("手机收藏", ((TextView) phone.findViewById(R.id.titletext)).getText().toString());
		list = (ListView) phone.findViewById(R.id.listViewbrowse);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("【店3】丙", title(list, 0));
		// In 手机收藏 the title bar's last button clears the table; the toast and the empty adapter
		// both follow from this one click.
		phone.findViewById(R.id.content_title_last_btn).performClick();
		assertEquals("没有手机收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) phone.findViewById(R.id.listViewbrowse)).getAdapter().getCount());
		// Counting rows straight from the database, with no selection, order or limit, shows that
		// the clear touched only COLLECT and left both browsing rows.
		SqlDBClass db = new SqlDBClass(myth);
		assertEquals(0, db.select(SqlDBClass.COLLECT, null, null, null, null, null, null).getCount());
		assertEquals(2, db.select(SqlDBClass.BROWSING, null, null, null, null, null, null).getCount());
	}

	/** A tapped record opens the saved deal with its stored fields; no content hides the notice. */
	@Test
	public void savedDeal() throws Exception {
		Host.device();
		MythActivity myth = myth();
		new DataOperate(myth).insertTuanInfo(Arrays.asList(deal("1", "甲", null), deal("2", "乙", "周末可用")), SqlDBClass.BROWSING);
		myth.findViewById(R.id.browse_record).performClick();
		BrowsingHistory browse = Host.follow(myth);
		ListView list = (ListView) browse.findViewById(R.id.listViewbrowse);
		// Position 0 is deal 2, the newest, which is the one stored with content.
		list.performItemClick(null, 0, 0);
		SingleInfoHistory deal = Host.follow(browse);
		assertEquals("【店2】乙", text(deal, R.id.singleInfo_title));
		assertEquals("店2", text(deal, R.id.titletext));
		assertEquals("店2", text(deal, R.id.singleInfo_customerName));
		// The 59.5 and 100 come from deal(); 100 − 59.5 gives the saving of 40.5 checked below.
		assertEquals("￥:59.5", text(deal, R.id.singleInfo_price));
		assertEquals("原价:100元", text(deal, R.id.singleInfo_oldprice));
		assertEquals("折扣:5.9", text(deal, R.id.singleInfo_discount));
		assertEquals("节省：40.5", text(deal, R.id.singleInfo_savemoney));
		assertEquals("已有￥12人购买", text(deal, R.id.singleInfo_sellnum));
		// Only the date part of the stored end time 2011-08-01 10:00:00 is shown.
		assertEquals("结束时间:2011-08-01", text(deal, R.id.singleInfo_endtime));
		assertEquals("周末可用", text(deal, R.id.singleInfo_content));
		assertEquals(View.VISIBLE, deal.findViewById(R.id.yonghuxuzhi).getVisibility());
		// Position 1 is deal 1, stored with null content, so the notice block yonghuxuzhi is GONE.
		list.performItemClick(null, 1, 1);
		deal = Host.follow(browse);
		assertEquals("【店1】甲", text(deal, R.id.singleInfo_title));
		assertEquals(View.GONE, deal.findViewById(R.id.yonghuxuzhi).getVisibility());
	}

	/** A deal that its screen kept in 浏览记录 comes back with its description. */
	@Test
	public void keptDealKeepsDescription() throws Exception {
		Host.device();
		Host.shop();
		MythActivity myth = myth();
		// Opens the deal screen directly with Id 20119; the detail views live in that screen's
		// current local activity.
		Intent open = new Intent(myth, TuanSingleMainActivity.class).putExtra("Id", "20119");
		Activity info = Robolectric.buildActivity(TuanSingleMainActivity.class, open).setup().get().getLocalActivityManager().getCurrentActivity();
		// Viewing the deal stores it in BROWSING without the test asking, so the test idles until
		// exactly one row exists, for up to 15 seconds.
		assertTrue(Host.idleUntil(() -> new SqlDBClass(myth).select(SqlDBClass.BROWSING, null, null, null, null, null, null).getCount() == 1, 15000));
		myth.findViewById(R.id.browse_record).performClick();
		BrowsingHistory browse = Host.follow(myth);
		((ListView) browse.findViewById(R.id.listViewbrowse)).performItemClick(null, 0, 0);
		// The description on the live deal screen must equal the one restored from the saved row.
		assertEquals(text(info, R.id.singleInfo_content), text(Host.follow(browse), R.id.singleInfo_content));
	}

	/** A saved deal without its old price still opens, its saving left blank. */
	@Test
	public void savedDealWithoutOldPrice() throws Exception {
		// The intent carries a price and empty content but no old price, so the saving has nothing
		// to subtract from and the label keeps only its prefix.
		Intent saved = new Intent().putExtra("price", "59.5").putExtra("content", "");
		SingleInfoHistory deal = Robolectric.buildActivity(SingleInfoHistory.class, saved).setup().get();
		assertEquals("节省：", text(deal, R.id.singleInfo_savemoney));
	}

	/**
	 * Reads a TextView's text by id from any activity; used for both the saved-deal screen and the
	 * live deal screen.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
