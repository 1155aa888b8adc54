/*
 * Tests of the 更多 tab: changing the city, the links to other screens, the three setting boxes, and
 * the about screen. The main helper sets a Beijing location and launches the app; more presses the
 * fourth radio button and takes MoreActivity from the tab manager by its tag. Settings are read
 * back from the default SharedPreferences, and launching a second time stands in for the app
 * starting again.
 */
package com.cymeria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeria.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * BOXES and KEYS pair by index: each box stores its setting under the key at the same
	 * position.
	 */
	private static final int[] BOXES = { R.id.is_show_pictrue, R.id.is_show_tuaninfo, R.id.is_save_record };
	private static final String[] KEYS = { "downImg", "ShowTuanInfo", "SaveRecord" };

	/**
	 * Called again within a test to start the app anew over the same stored settings.
	 */
	private static MainTabActivity main() throws Exception {
		Host.locate(39.9042, 116.4074, "北京市东城区");
		return Host.launch();
	}

	private static MoreActivity more(MainTabActivity main) {
		main.findViewById(R.id.radio_button3).performClick();
		return (MoreActivity) main.getLocalActivityManager().getActivity("tab_tag_more");
	}

	/** The city chosen from 更多 shows on home when it resumes. */
	@Test
	public void changeCity() throws Exception {
		Host.device();
		MainTabActivity main = main();
		MoreActivity more = more(main);
		more.findViewById(R.id.change_city).performClick();
		Intent request = shadowOf(more).peekNextStartedActivity();
		// The request carries way 1 and the current city's id, 100100, from the Beijing location.
		assertEquals(1, request.getIntExtra("way", 0));
		assertEquals("100100", request.getStringExtra("cityID"));
		ChoiceCityActivity choice = Host.follow(more);
		ListView list = choice.getListView();
		int i = 0;
		// 上海 is looked up by name rather than by a fixed row.
		while (!"上海".equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
			i++;
		}
		// A null view is enough here; the position and id select the city.
		list.performItemClick(null, i, i);
		assertTrue(choice.isFinishing());
		// The result goes to MoreActivity, and home picks up the new city when its tab is shown
		// again.
		shadowOf(more).receiveResult(request, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		main.findViewById(R.id.radio_button0).performClick();
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("tab_tag_home");
		assertEquals("上海", ((TextView) home.findViewById(R.id.main_title_btn_city)).getText().toString());
	}

	/** Login, feedback and about open their screens. */
	@Test
	public void links() throws Exception {
		Host.device();
		MoreActivity more = more(main());
		int[] ids = { R.id.login_register, R.id.feedback, R.id.about_us };
		Class<?>[] screens = { LoginActivity.class, FeedBackActivity.class, AboutUs.class };
		for (int i = 0; i < ids.length; i++) {
			more.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Toggling each setting stores it under its key. */
	@Test
	public void settingsStored() throws Exception {
		Host.device();
		MoreActivity more = more(main());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(more);
		// The first click must store false and the second true, so every box starts ticked.
		for (int i = 0; i < BOXES.length; i++) {
			CheckBox box = (CheckBox) more.findViewById(BOXES[i]);
			box.performClick();
			assertFalse(KEYS[i], prefs.getBoolean(KEYS[i], true));
			box.performClick();
			assertTrue(KEYS[i], prefs.getBoolean(KEYS[i], false));
		}
	}
	/** A setting turned off shows unticked when the app starts again. */
	@Test
	public void boxesShowStoredSettings() throws Exception {
		Host.device();
		MoreActivity more = more(main());
		for (int box : BOXES) {
			// Unticks all three before starting the app again.
			more.findViewById(box).performClick();
		}
		// The new launch reads the stored values, so all boxes come up unticked.
		more = more(main());
		for (int box : BOXES) {
			assertFalse(((CheckBox) more.findViewById(box)).isChecked());
		}
	}

	/** About us shows its text with the first five characters linked to the site. */
	@Test
	public void aboutUs() throws Exception {
		Host.device();
		MoreActivity more = more(main());
		more.findViewById(R.id.about_us).performClick();
		AboutUs about = Host.follow(more);
		TextView text = (TextView) about.findViewById(R.id.textView1);
		assertEquals("乐享购物网(shop.example)，团购导航第一品牌，最关心客户利益乐享购物网站！", text.getText().toString());
		Spanned s = (Spanned) text.getText();
		// Exactly one URLSpan, covering the first five characters.
		URLSpan[] links = s.getSpans(0, s.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("http://www.shop.example/", links[0].getURL());
		assertEquals("乐享购物网", s.subSequence(s.getSpanStart(links[0]), s.getSpanEnd(links[0])).toString());
		// LinkMovementMethod lets the linked text react to taps.
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
		about.findViewById(R.id.content_title_forward_btn).performClick();
		assertTrue(about.isFinishing());
	}
}
