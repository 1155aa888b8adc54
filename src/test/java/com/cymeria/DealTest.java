/*
 * Robolectric tests of the deal screen, TuanSingleMainActivity, and the three activities its
 * buttons switch between: details, comments and shops. Every test calls Host.device() and
 * Host.shop() before building any activity, then opens a deal by id (20101, 20102 or 99999). The
 * screens load asynchronously, so each test waits with Host.idleUntil before it checks views,
 * toasts, started intents or SqlDBClass rows. The private helpers give a common path for each
 * test: open the deal, switch tabs, count stored rows, read text and backgrounds, and wait for the
 * image loader thread to end.
 */
package com.cymeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeria.data.SqlDBClass;
import com.cymeria.host.Host;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DealTest {
	/**
	 * Runs the activity through its whole start-up with setup(), passing the deal id under "Id"
	 * and a shop name under "customer"; j13 later expects that same name in
	 * singleInfo_customerName.
	 */
	private static TuanSingleMainActivity open(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TuanSingleMainActivity.class);
		i.putExtra("Id", id);
		i.putExtra("customer", "京味涮肉坊");
		return Robolectric.buildActivity(TuanSingleMainActivity.class, i).setup().get();
	}

	/**
	 * The click does the switching; the current activity is read from the LocalActivityManager
	 * afterwards, so the returned activity is whichever one the click brought up, and callers
	 * check its type.
	 */
	private static Activity tab(TuanSingleMainActivity main, int button) throws Exception {
		main.findViewById(button).performClick();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Counts the rows in the given table whose id is 20101, so it is only meaningful for tests
	 * that open deal 20101; a new SqlDBClass is built on each call.
	 */
	private static int rows(String table) {
		return new SqlDBClass(RuntimeEnvironment.getApplication()).select(table, null, "id=?", new String[] { "20101" }, null, null, null).getCount();
	}

	/**
	 * True once no live thread is named LoadUrlThread, so the waits below cover the end of image
	 * loading as well as the views being filled.
	 */
	private static boolean imageThreadDone() {
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("LoadUrlThread"));
	}

	/**
	 * The shadow's getCreatedFromResId gives the resource id the background was inflated from,
	 * which can be compared with R.drawable constants.
	 */
	private static int bg(TuanSingleMainActivity main, int id) {
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The three buttons switch details, comments and shops, marking the pressed one; the back button closes. */
	@Test
	public void j12ButtonsSwitchTabsAndBackCloses() throws Exception {
		Host.device();
		Host.shop();
		TuanSingleMainActivity main = open("20101");
		// The details tab is shown on opening, so its button starts in the pressed (_down) state.
		assertEquals(R.drawable.default_down, bg(main, R.id.sort_default_btn));
		assertTrue(tab(main, R.id.sort_price_btn) instanceof TuanSingleCommentsActivity);
		assertEquals("tab_tag_comments", main.getTabHost().getCurrentTabTag());
		// Each switch sets the new button to its _down drawable and puts the one pressed before
		// back to its _on drawable.
		assertEquals(R.drawable.price_down, bg(main, R.id.sort_price_btn));
		assertEquals(R.drawable.default_on, bg(main, R.id.sort_default_btn));
		assertTrue(tab(main, R.id.sort_persons_btn) instanceof TuanSingleCustomerActivity);
		assertEquals(R.drawable.num_down, bg(main, R.id.sort_persons_btn));
		assertEquals(R.drawable.price_on, bg(main, R.id.sort_price_btn));
		assertTrue(tab(main, R.id.sort_default_btn) instanceof TuanSingleInfoActivity);
		assertEquals(R.drawable.default_down, bg(main, R.id.sort_default_btn));
		assertEquals(R.drawable.num_on, bg(main, R.id.sort_persons_btn));
		main.findViewById(R.id.content_title_forward_btn).performClick();
		assertTrue(main.isFinishing());
	}

	/** Every field, time left, saving, stripped description and image shown; kept in 浏览记录; 收藏 pressed twice keeps it once. */
	@Test
	public void j13DetailsShownRecordedAndCollectedOnce() throws Exception {
		Host.device();
		Host.shop();
		// The hour is read before opening because the time left depends on the current hour; the
		// check below accepts either this hour or the one after loading, in case the clock passes
		// an hour mark meanwhile, e.g. hour 14 gives "25天9小时".
		int hour = LocalTime.now().getHour();
		TuanSingleMainActivity main = open("20101");
		Activity info = main.getLocalActivityManager().getCurrentActivity();
		ImageView img = (ImageView) info.findViewById(R.id.singleInfo_img);
		// Up to 15000 ms for both the bitmap to be set and the loader thread to be gone.
		assertTrue(Host.idleUntil(() -> img.getDrawable() instanceof BitmapDrawable && imageThreadDone(), 15000));
		assertEquals("双人火锅套餐", text(info, R.id.singleInfo_title));
		// The price text starts with three spaces.
		assertEquals("   ￥88", text(info, R.id.singleInfo_price));
		assertEquals("原价：￥198", text(info, R.id.singleInfo_oldprice));
		// 88 / 198 ≈ 0.444, shown as "4.4折".
		assertEquals("折扣：4.4折", text(info, R.id.singleInfo_discount));
		// 198 - 88 = 110, shown as a decimal number: "110.0".
		assertEquals("节省：110.0", text(info, R.id.singleInfo_savemoney));
		assertTrue(text(info, R.id.singleInfo_sellnum).contains("1523"));
		String left = text(info, R.id.singleInfo_endtime);
		assertTrue(left.equals("25天" + (23 - hour) + "小时") || left.equals("25天" + (23 - LocalTime.now().getHour()) + "小时"));
		assertEquals("京味涮肉坊", text(info, R.id.singleInfo_customerName));
		String content = text(info, R.id.singleInfo_content);
		// The description starts with the plain text and contains no '<', so the HTML tags are
		// stripped before it is shown.
		assertTrue(content.startsWith("双人火锅套餐原价198元") && content.contains("温馨提示") && !content.contains("<"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.yonghuxuzhi).getVisibility());
		// Opening the deal alone has already stored one browsing row.
		assertEquals(1, rows("browsing"));
		// Pressing collect twice still leaves one collect row, and the browsing row is not
		// duplicated either.
		main.findViewById(R.id.content_title_last_btn).performClick();
		main.findViewById(R.id.content_title_last_btn).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows("collect"));
		assertEquals(1, rows("browsing"));
	}

	/** The deal screen with the settings of 更多 off: no description and no 浏览记录 entry. */
	@Test
	public void j13SettingsOffHideDescriptionAndKeepNoRecord() throws Exception {
		Host.device();
		Host.shop();
		// commit() writes the settings synchronously, before the screen is built, so both are off
		// from the first frame.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("ShowTuanInfo", false).putBoolean("SaveRecord", false).commit();
		Activity info = open("20101").getLocalActivityManager().getCurrentActivity();
		TextView title = (TextView) info.findViewById(R.id.singleInfo_title);
		// Waits on the title being filled (and the loader thread ending) because the description
		// view is hidden here.
		assertTrue(Host.idleUntil(() -> title.getText().length() > 0 && imageThreadDone(), 15000));
		assertEquals(View.GONE, info.findViewById(R.id.singleInfo_content).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.yonghuxuzhi).getVisibility());
		// With SaveRecord off no browsing row is written.
		assertEquals(0, rows("browsing"));
	}

	/** The web page (and 去看看): the deal's Link opens in WebBrowserActivity, which loads it. */
	@Test
	public void j16GoShowsDealPageInBrowser() throws Exception {
		Host.device();
		Host.shop();
		Activity info = open("20101").getLocalActivityManager().getCurrentActivity();
		assertTrue(Host.idleUntil(() -> text(info, R.id.singleInfo_title).length() > 0, 15000));
		info.findViewById(R.id.singleInfo_btn_go).performClick();
		// peekNextStartedActivity does not take the intent off the started-activity queue.
		Intent go = shadowOf(info).peekNextStartedActivity();
		// The url sent to the browser ends with "src=" followed by the deal's own page.
		assertTrue(go.getStringExtra("url").endsWith("src=http://www.shop.example/trade/20101.html"));
		WebBrowserActivity web = Host.follow(info);
		// The browser's WebView loaded exactly the url from the intent.
		assertEquals(go.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webBrowser)).getLastLoadedUrl());
	}

	/** The comments tab lists the deal's comments, newest first, with name, time and text. */
	@Test
	public void j14CommentsListed() throws Exception {
		Host.device();
		Host.shop();
		// The price button opens the comments tab.
		Activity comments = tab(open("20101"), R.id.sort_price_btn);
		ListView list = (ListView) comments.findViewById(R.id.singleComments_list);
		// The adapter stays null until the comments have arrived.
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null, 15000));
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("吃货小王", text(row, R.id.comments_userName));
		// Newest first: the top row is dated two days ago at 09:00:00, with the date in
		// LocalDate's yyyy-MM-dd form.
		assertEquals(LocalDate.now().minusDays(2) + " 09:00:00", text(row, R.id.comments_time));
		assertEquals("羊肉很新鲜，麻酱很香，下次还来", text(row, R.id.comments_content));
		// Adapter items are Maps keyed by "userName".
		assertEquals("北京大妞", ((Map<?, ?>) list.getAdapter().getItem(1)).get("userName"));
		assertEquals("老张", ((Map<?, ?>) list.getAdapter().getItem(2)).get("userName"));
	}

	/** A deal without comments says so and lists nothing. */
	@Test
	public void j14NoCommentsToast() throws Exception {
		Host.device();
		Host.shop();
		// Deal 20102 has no comments.
		Activity comments = tab(open("20102"), R.id.sort_price_btn);
		assertTrue(Host.idleUntil(() -> "暂无用户评论".equals(ShadowToast.getTextOfLatestToast()), 15000));
		// No adapter is ever set when there are no comments.
		assertNull(((ListView) comments.findViewById(R.id.singleComments_list)).getAdapter());
	}

	/** The shops are listed; a tapped row's call button dials its number and its map button opens geo:lat,lng. */
	@Test
	public void j15ShopsListedDialAndMap() throws Exception {
		Host.device();
		Host.shop();
		// The persons button opens the shops tab.
		Activity shops = tab(open("20101"), R.id.sort_persons_btn);
		ListView list = (ListView) shops.findViewById(R.id.singleCustomer_list);
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null, 15000));
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王府井店", text(row, R.id.customer_shopName));
		assertEquals("东城区王府井大街88号", text(row, R.id.customer_address));
		assertEquals("010-65123456", text(row, R.id.customer_phone));
		// The row is clicked before its buttons are pressed.
		list.performItemClick(row, 0, 0);
		row.findViewById(R.id.customer_btn_call).performClick();
		Intent dial = shadowOf(shops).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dash is dropped from the number: "010-65123456" becomes "tel:01065123456".
		assertEquals("tel:01065123456", dial.getDataString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.customer_btn_goMap).getVisibility());
		row.findViewById(R.id.customer_btn_goMap).performClick();
		Intent map = shadowOf(shops).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The map button sends the shop's latitude and longitude as a geo: uri.
		assertEquals("geo:39.9147,116.4109", map.getDataString());
	}

	/**
	 * Overload for plain Views, used on rows built by the adapters rather than on activities.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A shop whose tel is no valid number gives a toast and dials nothing. */
	@Test
	public void j15InvalidTelToasts() throws Exception {
		Host.device();
		Host.shop();
		Activity shops = tab(open("20101"), R.id.sort_persons_btn);
		ListView list = (ListView) shops.findViewById(R.id.singleCustomer_list);
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null, 15000));
		// The second shop, whose tel is not a valid number.
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, 1);
		row.findViewById(R.id.customer_btn_call).performClick();
		assertEquals("没有获取到电话", ShadowToast.getTextOfLatestToast());
		// Null means no activity was started.
		assertNull(shadowOf(shops).getNextStartedActivity());
	}

	/** A deal whose details can't be had, with 浏览记录 not empty, says so and closes instead of saving. */
	@Test
	public void j13FailedFetchToastsAndCloses() throws Exception {
		Host.device();
		Host.shop();
		// Deal 20101 is opened and fully loaded first so that the browsing table is not empty when
		// 99999 is opened.
		Activity first = tab(open("20101"), R.id.sort_default_btn);
		assertTrue(Host.idleUntil(() -> ((TextView) first.findViewById(R.id.singleInfo_title)).getText().length() > 0 && imageThreadDone(), 15000));
		Activity info = tab(open("99999"), R.id.sort_default_btn);
		// Waits until the failing screen has called finish.
		assertTrue(Host.idleUntil(() -> info.isFinishing(), 15000));
		assertEquals("获取数据失败,请重新打开", ShadowToast.getTextOfLatestToast());
	}
}
