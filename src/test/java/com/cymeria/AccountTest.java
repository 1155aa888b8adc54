/*
 * Robolectric tests of the account screens, driven through real clicks. They cover login opened
 * from 更多, remembered credentials, the order of registration checks and the server's replies,
 * registration with no server reachable, and the 个人中心 tab before and after login. Each test starts
 * with Host.device and Host.shop. Results are read from toasts, from the next recorded Intent and
 * from the UserInfo singleton. The helpers hide view lookups: openLogin reaches the login screen,
 * type and text write and read fields, and press clicks and returns the latest toast.
 */
package com.cymeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cymeria.host.Host;
import com.cymeria.source.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Builds a full MoreActivity on every call, so each call gives a fresh login screen. Any
	 * fields filled in must therefore come from saved state, which the remember test relies on.
	 */
	private static LoginActivity openLogin(Context app) throws Exception {
		Activity more = Robolectric.buildActivity(MoreActivity.class, new Intent(app, MoreActivity.class)).setup().get();
		more.findViewById(R.id.login_register).performClick();
		return Host.follow(more);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clears the toast record so counting starts at zero, waits up to 20 s for a second toast, and
	 * returns the newest text. The wait's result isn't checked, so a click that raises a single
	 * toast still returns that toast once the wait ends.
	 */
	private static String press(Activity a, int id) throws Exception {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		Host.idleUntil(() -> ShadowToast.shownToastCount() == 2, 20000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Empty name, empty password, wrong password, then the right one: the user is set and the screen closes; 注册 opens RegisterActivity. */
	@Test
	public void login() throws Exception {
		Context app = Host.device();
		Host.shop();
		LoginActivity login = openLogin(app);
		login.findViewById(R.id.register).performClick();
		// Under Robolectric the Intent is only recorded, so login stays the screen being tested.
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// With both fields empty, the name is checked first.
		assertEquals("请填写用户名，不能为空或者有空格", press(login, R.id.login));
		type(login, R.id.login_et_username, "test");
		assertEquals("请填写密码，不能为空或者有空格", press(login, R.id.login));
		type(login, R.id.login_et_password, "654321");
		// A wrong password must leave the user logged out ("0") and the screen open.
		assertEquals("登陆失败,请确认用户名和密码", press(login, R.id.login));
		assertEquals("0", UserInfo.getInstance().getUserState());
		assertFalse(login.isFinishing());
		type(login, R.id.login_et_password, "123456");
		assertEquals("登陆成功", press(login, R.id.login));
		UserInfo u = UserInfo.getInstance();
		// State, id and name are joined into one string so that a failure shows all three. The
		// user test is expected to have id 1.
		assertEquals("1 1 test", u.getUserState() + " " + u.getUserID() + " " + u.getUserName());
		assertTrue(login.isFinishing());
	}

	/** 记住密码 keeps name and password for the next opening of the screen; unticked, they are not filled in. */
	@Test
	public void remember() throws Exception {
		Context app = Host.device();
		Host.shop();
		LoginActivity login = openLogin(app);
		// Ticks 记住密码 before logging in.
		login.findViewById(R.id.login_checkbox).performClick();
		type(login, R.id.login_et_username, "小明");
		type(login, R.id.login_et_password, "888888");
		assertEquals("登陆成功", press(login, R.id.login));
		// A new MoreActivity and login screen, whose fields can only be filled from what the login
		// saved.
		login = openLogin(app);
		assertEquals("小明 888888", text(login, R.id.login_et_username) + " " + text(login, R.id.login_et_password));
		CheckBox box = (CheckBox) login.findViewById(R.id.login_checkbox);
		assertTrue(box.isChecked());
		// Unticking alone, without logging in again, must stop the next screen from filling in the
		// fields.
		box.performClick();
		login = openLogin(app);
		assertEquals("", text(login, R.id.login_et_username) + text(login, R.id.login_et_password));
		assertFalse(((CheckBox) login.findViewById(R.id.login_checkbox)).isChecked());
	}

	/** Checks in order (email, name, password length, match), the server's 用户名已存在, then success opens login and the new user logs in (a password with & and # arrives whole). */
	@Test
	public void register() throws Exception {
		Context app = Host.device();
		Host.shop();
		LoginActivity login = openLogin(app);
		login.findViewById(R.id.register).performClick();
		RegisterActivity reg = Host.follow(login);
		// With every field empty, the email check answers first.
		assertEquals("Email填写错误", press(reg, R.id.btn_regOkay));
		type(reg, R.id.et_regEmail, "zhang@163.com");
		assertEquals("用户名不能为空", press(reg, R.id.btn_regOkay));
		type(reg, R.id.et_regName, "test");
		type(reg, R.id.et_regPwd, "12345");
		type(reg, R.id.et_regPwdCor, "12345");
		assertEquals("密码不能小于6个字符：字母，数字以及\"_\"", press(reg, R.id.btn_regOkay));
		// A too-short password also empties both password fields, so they are typed again below.
		assertEquals("", text(reg, R.id.et_regPwd) + text(reg, R.id.et_regPwdCor));
		type(reg, R.id.et_regPwd, "123456");
		type(reg, R.id.et_regPwdCor, "123465");
		assertEquals("密码不一致，请重新填写", press(reg, R.id.btn_regOkay));
		type(reg, R.id.et_regPwd, "123456");
		type(reg, R.id.et_regPwdCor, "123456");
		assertEquals("用户名已存在", press(reg, R.id.btn_regOkay));
		// test already exists on the server, and a refused registration must start no activity.
		assertEquals(null, shadowOf(reg).getNextStartedActivity());
		type(reg, R.id.et_regName, "张三丰");
		// In a query or form string & separates fields and # starts a fragment. Logging in with
		// the same text below shows that the password reached the server whole.
		type(reg, R.id.et_regPwd, "zsf&#1234");
		type(reg, R.id.et_regPwdCor, "zsf&#1234");
		assertEquals("恭喜张三丰注册成功", press(reg, R.id.btn_regOkay));
		// A successful registration opens the login screen, which is followed here.
		login = Host.follow(reg);
		type(login, R.id.login_et_username, "张三丰");
		type(login, R.id.login_et_password, "zsf&#1234");
		assertEquals("登陆成功", press(login, R.id.login));
		assertEquals("1 张三丰", UserInfo.getInstance().getUserState() + " " + UserInfo.getInstance().getUserName());
	}

	/** An address made wrong after a right one is refused again (Email填写错误). */
	@Test
	public void emailCheckedEachTime() throws Exception {
		Context app = Host.device();
		Host.shop();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, new Intent(app, RegisterActivity.class)).setup().get();
		type(reg, R.id.et_regEmail, "li@163.com");
		// A valid address passes, so the name check is the one that answers.
		assertEquals("用户名不能为空", press(reg, R.id.btn_regOkay));
		type(reg, R.id.et_regEmail, "li.163.com");
		type(reg, R.id.et_regName, "李四");
		// The name is now filled in, so only a fresh email check can produce this message.
		assertEquals("Email填写错误", press(reg, R.id.btn_regOkay));
	}

	/** When the server can't be reached no message comes back, and the screen says the registration failed. */
	@Test
	public void registerWithoutServer() throws Exception {
		Context app = Host.device();
		// Keeps the port Host.shop reports, which the finally block puts back into http.proxyPort.
		String port = String.valueOf(Host.shop().getPort());
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, new Intent(app, RegisterActivity.class)).setup().get();
		type(reg, R.id.et_regEmail, "li@163.com");
		type(reg, R.id.et_regName, "李四");
		type(reg, R.id.et_regPwd, "123456");
		type(reg, R.id.et_regPwdCor, "123456");
		// Routing HTTP through port 1 leaves nothing to answer, so the registration request fails.
		System.setProperty("http.proxyPort", "1");
		try {
			assertEquals("注册失败,请稍后再试", press(reg, R.id.btn_regOkay));
		} finally {
			// Restored even when the assertion fails, because a system property outlives this
			// test.
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Logged in, 个人中心 shows the user; 我的购买 and 网站收藏 open BrowsingHistory types 3 and 2; 注销 returns to the logged-out state. */
	@Test
	public void myth() throws Exception {
		Host.device();
		Host.shop();
		Host.locate(39.9042, 116.4074, "北京市东城区东长安街");
		MainTabActivity main = Host.launch();
		// radio_button2 switches to the 个人中心 tab, whose activity is then read from the tab host.
		main.findViewById(R.id.radio_button2).performClick();
		MythActivity myth = (MythActivity) main.getCurrentActivity();
		assertEquals("未登录", text(myth, R.id.titletext));
		// While logged out, the title button opens the login screen.
		myth.findViewById(R.id.content_title_last_btn).performClick();
		LoginActivity login = Host.follow(myth);
		// main's own Instrumentation is read by reflection so that main can be paused and resumed
		// by hand, as if the login screen had covered it.
		Instrumentation device = ReflectionHelpers.getField(main, "mInstrumentation");
		device.callActivityOnPause(main);
		type(login, R.id.login_et_username, "test");
		type(login, R.id.login_et_password, "123456");
		press(login, R.id.login);
		assertTrue(login.isFinishing());
		// The resume after login is when the tab is expected to show the user.
		device.callActivityOnResume(main);
		assertEquals("用户:test", text(myth, R.id.titletext));
		assertEquals("注销", text(myth, R.id.content_title_last_btn));
		// Each pair is a button and the type extra that BrowsingHistory must receive: 我的购买 gives 3
		// and 网站收藏 gives 2.
		for (int[] item : new int[][] { { R.id.my_purchase, 3 }, { R.id.my_collect_web, 2 } }) {
			myth.findViewById(item[0]).performClick();
			Intent next = shadowOf(myth).getNextStartedActivity();
			assertEquals(BrowsingHistory.class.getName(), next.getComponent().getClassName());
			assertEquals(item[1], next.getIntExtra("type", 0));
		}
		// While logged in, the same title button logs out.
		myth.findViewById(R.id.content_title_last_btn).performClick();
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0", UserInfo.getInstance().getUserState());
		assertEquals("未登录", text(myth, R.id.titletext));
		// Once logged out, 我的购买 sends the user to login instead.
		myth.findViewById(R.id.my_purchase).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(myth).getNextStartedActivity().getComponent().getClassName());
	}
}
