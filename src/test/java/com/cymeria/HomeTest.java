/*
 * Tests of the home tab: which city it shows, choosing a city, the category list, and a category
 * tap with and without a network. Most tests give Host.locate a position and address, start the
 * app with Host.launch(), and take the home activity from the tab manager by its tag. Results from
 * ChoiceCityActivity are handed back to home by hand with receiveResult, using the request intent
 * home started. The offline test instead goes through InitActivity's dialog with both network
 * types marked disconnected.
 */
package com.cymeria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeria.host.Host;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The home screen is taken from the tab manager by its tag rather than as the current
	 * activity.
	 */
	private static Activity home(MainTabActivity main) {
		return main.getLocalActivityManager().getActivity("tab_tag_home");
	}

	private static String city(Activity home) {
		return ((Button) home.findViewById(R.id.main_title_btn_city)).getText().toString();
	}

	/**
	 * Builds the row's view and passes the adapter's own id, as a real tap would.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	/** The located city wins over the saved one, the saved one comes next, 北京 last. */
	@Test
	public void city() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.device());
		// A saved city id is stored before the first launch.
		prefs.edit().putString("City", "100500").commit();
		Host.locate(30.5728, 104.0668, "四川省成都市武侯区");
		// The first launch shows the located city over the saved one; the second launch shows the
		// saved 杭州.
		assertEquals("成都", city(home(Host.launch())));
		assertEquals("杭州", city(home(Host.launch())));
		prefs.edit().remove("City").commit();
		// With no saved city the fallback is 北京.
		assertEquals("北京", city(home(Host.launch())));
	}

	/** The city button opens the choice; typing filters (the earlier query's cursor closed); a tap returns the city, which home shows and saves. */
	@Test
	public void choiceCity() throws Exception {
		Context app = Host.device();
		Host.locate(39.9042, 116.4074, "北京市东城区");
		Activity home = home(Host.launch());
		home.findViewById(R.id.main_title_btn_city).performClick();
		Intent request = shadowOf(home).getNextStartedActivity();
		// The choice screen is built from the exact intent home started, so any extras home sent
		// reach it.
		ChoiceCityActivity choice = Robolectric.buildActivity(ChoiceCityActivity.class, request).setup().get();
		assertEquals("当前定位的城市: 北京", ((TextView) choice.findViewById(R.id.current_city)).getText().toString());
		ListView list = choice.getListView();
		// Unfiltered, the list holds seven cities.
		assertEquals(7, list.getCount());
		// The private cursor is read before filtering so that, after typing, the test can check it
		// was closed when the filter replaced it.
		Cursor all = ReflectionHelpers.getField(choice, "mCursor");
		((EditText) choice.findViewById(R.id.city_choice)).setText("上");
		// Typing "上" leaves one city.
		assertEquals(1, list.getCount());
		assertTrue(all.isClosed());
		click(list, 0);
		assertTrue(choice.isFinishing());
		// A chosen city returns result code 1.
		assertEquals(1, shadowOf(choice).getResultCode());
		shadowOf(home).receiveResult(request, 1, shadowOf(choice).getResultIntent());
		assertEquals("上海", city(home));
		// The chosen city's id, 100200, is saved under "City".
		assertEquals("100200", PreferenceManager.getDefaultSharedPreferences(app).getString("City", null));
	}

	/** The choice's back button closes it without a city, and home keeps its own. */
	@Test
	public void choiceCityBack() throws Exception {
		Host.device();
		Host.locate(39.9042, 116.4074, "北京市东城区");
		Activity home = home(Host.launch());
		home.findViewById(R.id.main_title_btn_city).performClick();
		Intent request = shadowOf(home).getNextStartedActivity();
		ChoiceCityActivity choice = Robolectric.buildActivity(ChoiceCityActivity.class, request).setup().get();
		((EditText) choice.findViewById(R.id.city_choice)).setText("杭州");
		// Rows are Maps with the city under "name".
		assertEquals("杭州", ((Map<?, ?>) choice.getListView().getItemAtPosition(0)).get("name"));
		choice.findViewById(R.id.content_title_forward_btn).performClick();
		assertTrue(choice.isFinishing());
		// Whatever code and intent the back button left are delivered; home still shows 北京.
		shadowOf(home).receiveResult(request, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		assertEquals("北京", city(home));
	}

	/** The local main types, the hide/show toggle, and a tap opening the deal list of type and city. */
	@Test
	public void categories() throws Exception {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.device());
		Host.locate(31.2304, 121.4737, "上海市浦东新区");
		Activity home = home(Host.launch());
		ListView list = (ListView) home.findViewById(R.id.main_list);
		// Five categories for this city.
		assertEquals(5, list.getCount());
		View body = home.findViewById(R.id.main_body);
		// Each press of main_change flips main_body between GONE and VISIBLE.
		home.findViewById(R.id.main_change).performClick();
		assertEquals(View.GONE, body.getVisibility());
		home.findViewById(R.id.main_change).performClick();
		assertEquals(View.VISIBLE, body.getVisibility());
		// The tap is only made once the "netstate" preference has become true.
		assertTrue(Host.idleUntil(() -> prefs.getBoolean("netstate", false), 5000));
		// Row 4 opens TuanListActivity with way "1", type id 1001, its name and the city id 100200
		// of 上海.
		click(list, 4);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(TuanListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("way"));
		assertEquals("1001", next.getStringExtra("type_id"));
		assertEquals("餐饮美食", next.getStringExtra("name"));
		assertEquals("100200", next.getStringExtra("pid"));
	}

	/** Without network a tap on a category only shows the toast. */
	@Test
	public void categoriesOffline() throws Exception {
		Context app = Host.device();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and wifi are marked disconnected before the app starts.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		// The latest dialog's goMyinfo button leads on to MainTabActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.goMyinfo).performClick();
		MainTabActivity main = Host.follow(init);
		main.findViewById(R.id.radio_button0).performClick();
		Activity home = main.getCurrentActivity();
		click((ListView) home.findViewById(R.id.main_list), 0);
		assertEquals("没有网络,请开启网络或者可以查看浏览记录", ShadowToast.getTextOfLatestToast());
		// Nothing was started by the tap.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
