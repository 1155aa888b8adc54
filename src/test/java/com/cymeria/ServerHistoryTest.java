/*
 * Opens BrowsingHistory for the server-kept lists, purchases and web collections, as a logged-in
 * user. It checks the rows, the local image file each row binds, the opening of a deal, and the
 * case where the server has no data. open() fills the UserInfo singleton before building
 * MythActivity, so the clicked entry already finds the user logged in.
 */
package com.cymeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cymeria.host.Host;
import com.cymeria.source.UserInfo;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerHistoryTest {
	private static BrowsingHistory open(String userId, int item) throws Exception {
		Context app = Host.device();
		Host.shop();
		// UserInfo is a shared singleton, so its state and id must be set before MythActivity is
		// built and reads them.
		UserInfo u = UserInfo.getInstance();
		u.setUserState("1");
		u.setUserID(userId);
		Activity myth = Robolectric.buildActivity(MythActivity.class, new Intent(app, MythActivity.class)).setup().get();
		myth.findViewById(item).performClick();
		return Host.follow(myth);
	}

	/**
	 * Joins each row's id, or no-image where the row's "img" path is not an existing file. It
	 * stops before the footer rows that getCount includes.
	 */
	private static String rows(ListView list) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
			ids.append(new File((String) row.get("img")).isFile() ? row.get("id") + " " : "no-image ");
		}
		return ids.toString();
	}

	/** 我的购买 lists user 1's 4 purchases and 网站收藏 its 3 web collections, each image saved to a local file the row binds; a tap opens the deal screen with its Id. */
	@Test
	public void purchasesAndCollections() throws Exception {
		BrowsingHistory history = open("1", R.id.my_purchase);
		ListView list = (ListView) history.findViewById(R.id.listViewbrowse);
		// The wait's result is left unchecked; the assertion that follows reports the actual rows
		// if they never matched.
		Host.idleUntil(() -> rows(list).equals("20101 20105 20112 20134 "), 20000);
		assertEquals("20101 20105 20112 20134 ", rows(list));
		// Row 2 is the third purchase, 20112.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent deal = shadowOf(history).getNextStartedActivity();
		assertEquals(TuanSingleMainActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("20112", deal.getStringExtra("Id"));
		ListView web = (ListView) open("1", R.id.my_collect_web).findViewById(R.id.listViewbrowse);
		Host.idleUntil(() -> rows(web).equals("20103 20110 20130 "), 20000);
		assertEquals("20103 20110 20130 ", rows(web));
	}

	/** A user the server has no purchases for gets 没有数据 and no list, which a touch leaves as it is. */
	@Test
	public void none() throws Exception {
		BrowsingHistory history = open("99", R.id.my_purchase);
		// Waits up to 20 seconds for the toast of the empty answer.
		assertTrue(Host.idleUntil(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()), 20000));
		ListView list = (ListView) history.findViewById(R.id.listViewbrowse);
		assertNull(list.getAdapter());
		// A touch scroll on a list with no adapter must pass without throwing.
		history.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}
}
