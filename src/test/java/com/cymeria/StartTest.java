/*
 * Starts the app the way a user does and checks what start-up leaves behind. That covers the
 * copied database, the recorded preference, the network state written later, the located address
 * in the tab host's intent, and the home tab's city. It also covers a wifi-only device, no network
 * with its prompt, tab switching through the bottom radio buttons, and the leave dialog on back.
 * Every test begins with Host.device(), and Host.locate comes before Host.launch wherever the tabs
 * are opened.
 */
package com.cymeria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cymeria.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** First start copies the DB, records it, watches the network, locates and opens the tabs. */
	@Test
	public void firstStart() throws Exception {
		Context app = Host.device();
		Host.locate(31.2304, 121.4737, "上海市浦东新区");
		MainTabActivity main = Host.launch();
		// Opens the database file directly and read-only, to show it sits in the app's data folder
		// after first start.
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.cymeria/databases/tuan17", null, SQLiteDatabase.OPEN_READONLY);
		// Reading a known city row shows real contents were copied, not just an empty file.
		Cursor c = db.rawQuery("select name from city where id='100600'", null);
		assertTrue(c.moveToFirst());
		assertEquals("成都", c.getString(0));
		db.close();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// InOrNot set to 1 records that the copy was done; the 0 is only the fallback if nothing
		// was recorded.
		assertEquals(1, prefs.getInt("InOrNot", 0));
		// netstate is written some time after the launch, so it is waited for up to 5 seconds.
		assertTrue(Host.idleUntil(() -> prefs.getBoolean("netstate", false), 5000));
		assertEquals("上海市浦东新区", main.getIntent().getStringExtra("address"));
		Activity home = main.getLocalActivityManager().getActivity("tab_tag_home");
		// The home tab's city button shows 上海, from the address 上海市浦东新区.
		assertEquals("上海", ((Button) home.findViewById(R.id.main_title_btn_city)).getText().toString());
	}

	/** A device without a mobile radio starts on wifi into the tabs, and the network watcher sees the network. */
	@Test
	public void wifiOnlyStart() throws Exception {
		Context app = Host.device();
		Host.shop();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null mobile entry models a device with no mobile radio at all; only wifi reports
		// connected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Host.locate(39.9042, 116.4074, "北京市东城区");
		assertTrue(Host.launch() instanceof MainTabActivity);
		assertTrue(Host.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("netstate", false), 5000));
	}

	/** Without network the prompt offers 个人中心 and the wireless settings. */
	@Test
	public void noNetwork() throws Exception {
		Context app = Host.device();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// Both mobile and wifi report disconnected, so InitActivity shows its prompt instead
			// of going on.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// setInternet starts the wireless settings screen and leaves the start screen open.
		prompt.findViewById(R.id.setInternet).performClick();
		Intent settings = shadowOf(init).getNextStartedActivity();
		assertEquals("com.android.settings/.WirelessSettings", settings.getComponent().flattenToShortString());
		// goMyinfo finishes the start screen and opens the tabs on 我的.
		prompt.findViewById(R.id.goMyinfo).performClick();
		assertTrue(init.isFinishing());
		MainTabActivity main = Host.follow(init);
		// isNetWork is false in the tab host's intent; the true is only the fallback if the extra
		// were missing.
		assertFalse(main.getIntent().getBooleanExtra("isNetWork", true));
		assertEquals("tab_tag_myinfo", main.getTabHost().getCurrentTabTag());
		assertTrue(main.getCurrentActivity() instanceof MythActivity);
		// The chosen radio_button2 carries the selected background home_btn_bg_s. radio_button1
		// below stays on the normal home_btn_bg_n, read through getCurrent from its state
		// drawable.
		assertEquals(R.drawable.home_btn_bg_s, shadowOf(main.findViewById(R.id.radio_button2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.home_btn_bg_n, shadowOf(main.findViewById(R.id.radio_button1).getBackground().getCurrent()).getCreatedFromResId());
	}

	/** The bottom radio buttons switch the tabs, each to the tab of its label. */
	@Test
	public void tabs() throws Exception {
		Host.device();
		Host.locate(39.9042, 116.4074, "北京市东城区");
		MainTabActivity main = Host.launch();
		// Radio buttons and tab tags are parallel arrays; the order visits every tab and ends on
		// the home tab.
		int[] radios = { R.id.radio_button1, R.id.radio_button4, R.id.radio_button2, R.id.radio_button3, R.id.radio_button0 };
		String[] tags = { "tab_tag_today", "tab_tag_map", "tab_tag_myinfo", "tab_tag_more", "tab_tag_home" };
		// Before any click, the home button radio_button0 already carries the selected background.
		assertEquals(R.drawable.home_btn_bg_s, shadowOf(main.findViewById(R.id.radio_button0).getBackground()).getCreatedFromResId());
		for (int i = 0; i < radios.length; i++) {
			RadioButton radio = (RadioButton) main.findViewById(radios[i]);
			radio.performClick();
			assertTrue(radio.isChecked());
			assertEquals(R.drawable.home_btn_bg_s, shadowOf(radio.getBackground().getCurrent()).getCreatedFromResId());
			assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
			// The tab widget's own label for the current tab must read the same as the radio
			// button that chose it.
			TextView label = (TextView) main.getTabWidget().getChildTabViewAt(main.getTabHost().getCurrentTab()).findViewById(android.R.id.title);
			assertEquals(label.getText(), radio.getText());
		}
		// After the loop, radio_button1, the first one clicked, is back on the normal background.
		assertEquals(R.drawable.home_btn_bg_n, shadowOf(main.findViewById(R.id.radio_button1).getBackground().getCurrent()).getCreatedFromResId());
	}

	/** Back on each tab screen asks to leave; 取消 stays, 确定 ends the process. */
	@Test
	public void exit() throws Exception {
		Host.device();
		Host.locate(39.9042, 116.4074, "北京市东城区");
		MainTabActivity main = Host.launch();
		// The process's own pid, used to see whether 确定 killed it.
		int pid = android.os.Process.myPid();
		for (int radio : new int[] { R.id.radio_button1, R.id.radio_button4, R.id.radio_button2, R.id.radio_button3, R.id.radio_button0 }) {
			main.findViewById(radio).performClick();
			Activity tab = main.getCurrentActivity();
			// onKeyDown returns true when the tab consumes back in order to show the dialog.
			assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("真的要离开？", shadowOf(ask).getTitle().toString());
			// This is the negative button, 取消; idling the looper lets the dialog dismiss before
			// the checks.
			ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// All three must hold at once: the dialog is gone, the process is alive and the tab is
			// not finishing.
			assertFalse(ask.isShowing() || ShadowProcess.wasKilled(pid) || tab.isFinishing());
		}
		// On the last tab visited, the home tab, back is pressed again and this time answered with
		// 确定.
		main.getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.idleUntil(() -> ShadowProcess.wasKilled(pid), 2000));
	}

	/** On a phone (touch mode) the back key right after the start, before any tap, asks to leave. */
	@Test
	public void backRightAfterStartAsks() throws Exception {
		Host.device();
		Host.locate(39.9042, 116.4074, "北京市东城区");
		// Set before the launch, so the tab host starts in touch mode as it would on a phone.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainTabActivity main = Host.launch();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			// The back key goes through the decor view, down then up, the way a real key press is
			// delivered, rather than by calling onKeyDown directly.
			main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		}
		// The activity keeps running and shows the leave dialog instead of closing.
		assertFalse(main.isFinishing());
		assertEquals("真的要离开？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
