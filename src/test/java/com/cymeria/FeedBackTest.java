/*
 * Tests sending feedback from the 更多 screen. The send helper sets up the host, gives UserInfo id
 * "1" and the given login state, and opens MoreActivity and then FeedBackActivity through the
 * feedback button. It then types the text and number, sends them, and checks the thank-you toast
 * and that the screen closes. It returns the last record that Host.shop().feedback() holds, as
 * [text, user id, number], which each test compares in full.
 */
package com.cymeria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.cymeria.host.Host;
import com.cymeria.source.UserInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
	/**
	 * The user id is always set to "1", so the id stored in the record depends only on the state:
	 * "1" sends "1", "0" sends "0".
	 */
	private static String[] send(String state, String text, String number) throws Exception {
		Context app = Host.device();
		Host.shop();
		UserInfo.getInstance().setUserID("1");
		UserInfo.getInstance().setUserState(state);
		Activity more = Robolectric.buildActivity(MoreActivity.class, new Intent(app, MoreActivity.class)).setup().get();
		more.findViewById(R.id.feedback).performClick();
		FeedBackActivity fb = Host.follow(more);
		((EditText) fb.findViewById(R.id.feedback_textcontent)).setText(text);
		((EditText) fb.findViewById(R.id.feedback_textnum)).setText(number);
		fb.findViewById(R.id.feedback_button).performClick();
		assertEquals("已发送,谢谢您的参与", ShadowToast.getTextOfLatestToast());
		assertTrue(fb.isFinishing());
		// The last entry is the one this call sent, since the list is read right after sending.
		List<String[]> kept = Host.shop().feedback();
		return kept.get(kept.size() - 1);
	}

	/** Logged in, text (spaces, Chinese) and number reach the server as typed with the user's id; toast; the screen closes. */
	@Test
	public void loggedIn() throws Exception {
		assertArrayEquals(new String[] { "送货 太慢 please", "1", "13800138000" }, send("1", "送货 太慢 please", "13800138000"));
	}

	/** '&', '#', '+' and a second line reach the server as typed. */
	@Test
	public void signsAndLinesKept() throws Exception {
		String text = "R&B演唱会团购太少，希望有#话剧#专区\n谢谢";
		assertArrayEquals(new String[] { text, "1", "+86 13800138000" }, send("1", text, "+86 13800138000"));
	}

	/** Logged out, the feedback carries user id "0". */
	@Test
	public void loggedOut() throws Exception {
		assertArrayEquals(new String[] { "很好用", "0", "010-65521234" }, send("0", "很好用", "010-65521234"));
	}
}
