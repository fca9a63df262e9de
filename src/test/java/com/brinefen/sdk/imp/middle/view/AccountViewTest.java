/*
 * Drives the float menu's account screens end to end against Host's server: each test logs in,
 * opens the menu and clicks through ContainerActivity screens, reading function codes, result
 * codes and toasts. The helpers chain: bindPhone starts from the menu, modifyScreen only opens
 * once a phone is bound, and phoneLogin and the other call(...) requests check on the server that
 * a change really took effect.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.brinefen.sdk.imp.middle.view.FloatViewTest.call;
import static com.brinefen.sdk.imp.middle.view.FloatViewTest.code;
import static com.brinefen.sdk.imp.middle.view.FloatViewTest.floatShown;
import static com.brinefen.sdk.imp.middle.view.FloatViewTest.id;
import static com.brinefen.sdk.imp.middle.view.FloatViewTest.openMenu;
import static com.brinefen.sdk.imp.middle.view.FloatViewTest.started;
import static com.brinefen.sdk.imp.middle.view.FloatViewTest.string;
import static com.talneto.sanguo.Host.click;
import static com.talneto.sanguo.Host.game;
import static com.talneto.sanguo.Host.lastToast;
import static com.talneto.sanguo.Host.loggedIn;
import static com.talneto.sanguo.Host.next;
import static com.talneto.sanguo.Host.type;
import static com.talneto.sanguo.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.talneto.sanguo.Host;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The player's account screens of the float menu: bind phone, modify password, switch account; and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountViewTest {
	private static final String PHONE = "13800138000";
	private static final String EXPIRED = "登录已失效，请重新登录";

	@Before
	public void setUp() {
		Host.reset();
	}

	private static void toast(String text) {
		// Polls because answers that need the server arrive after the click returns, unlike the
		// form checks that lastToast reads at once.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Binds PHONE with the server's SMS code and password secret1. */
	private static ContainerActivity bindPhone(ContainerActivity menu) {
		click(menu, "btn_phone");
		ContainerActivity s = next(menu, ContainerActivity.class);
		type(s, "edit_user", PHONE);
		click(s, "btn_verify");
		// The code is read from the server once it has been sent, so the real SMS code is typed.
		until(() -> Host.server().lastSms(PHONE) != null);
		type(s, "edit_verify", Host.server().lastSms(PHONE));
		type(s, "edit_pwd", "secret1");
		click(s, "btn_ok");
		toast(string("bind_success"));
		return s;
	}

	private static String phoneLogin(String password) {
		// Logs in directly through LittleApiImp with the +86 prefix the SDK stores, giving "ok" or
		// the server's message.
		return call(cb -> LittleApiImp.phoneLogin("+86" + PHONE, password, "1.0.13", cb));
	}

	@Test
	public void touristBindsAPhoneWithTheSmsCodeThenChangesItsPassword() {
		ContainerActivity menu = openMenu(loggedIn());
		ContainerActivity bind = bindPhone(menu);
		assertEquals(View.VISIBLE, bind.findViewById(id("layout_pass")).getVisibility()); // a tourist sets a password
		// The bound number is kept with its +86 country prefix.
		assertEquals("+86" + PHONE, UserManager.instance().getPhoneNumber());
		Intent next = started(bind); // not verified yet: the real-name screen
		assertEquals(12, code(next));
		assertTrue(next.getBooleanExtra("DIRECT_LOGIN", false));
		// The bind screen closes itself after starting the real-name screen.
		until(bind::isFinishing);
		assertEquals("ok", phoneLogin("secret1"));

		ContainerActivity modify = modifyScreen(menu);
		modify(modify, "secret1", "secret2", "secret2");
		toast("修改成功");
		// The screen finishes with result code 13, the same as its function code.
		assertEquals(13, shadowOf(modify).getResultCode());
		assertEquals("ok", phoneLogin("secret2"));
	}

	@Test
	public void bindPhoneChecksItsInput() {
		ContainerActivity menu = openMenu(loggedIn());
		click(menu, "btn_phone");
		ContainerActivity s = next(menu, ContainerActivity.class);
		// The checks run in a fixed order, each stopping the submit: phone empty, phone too short
		// (10 digits refused, 11 accepted), code empty, password empty, password too short (5
		// characters refused, 7 accepted).
		click(s, "btn_verify");
		assertEquals(string("yofi_no_account"), lastToast());
		type(s, "edit_user", "1380013800");
		click(s, "btn_verify");
		assertEquals(string("yofi_account_length_too_short"), lastToast());
		type(s, "edit_user", "");
		click(s, "btn_ok");
		assertEquals(string("yofi_no_account"), lastToast());
		type(s, "edit_user", PHONE);
		click(s, "btn_ok");
		assertEquals(string("yofi_no_verifycode"), lastToast());
		type(s, "edit_verify", "123456");
		click(s, "btn_ok");
		assertEquals(string("yofi_no_password"), lastToast());
		type(s, "edit_pwd", "12345");
		click(s, "btn_ok");
		assertEquals(string("yofi_password_length_too_short"), lastToast());
		type(s, "edit_pwd", "secret1"); // no code was sent: the server refuses it
		click(s, "btn_ok");
		toast("验证码错误");
	}

	private static ContainerActivity modifyScreen(ContainerActivity menu) {
		click(menu, "btn_pass"); // once a phone is bound
		ContainerActivity screen = next(menu, ContainerActivity.class);
		assertEquals(13, screen.getFunctionCode());
		return screen;
	}

	private static void modify(ContainerActivity s, String old, String pass, String again) {
		type(s, "edit_old_pass", old);
		type(s, "edit_new_pass", pass);
		type(s, "edit_renew_pass", again);
		click(s, "btn_ok");
	}

	@Test
	public void modifyPasswordChecksItsInputAndTheServersAnswer() {
		ContainerActivity menu = openMenu(loggedIn());
		bindPhone(menu);
		ContainerActivity s = modifyScreen(menu);
		modify(s, "", "", "");
		assertEquals(string("old_password_empty"), lastToast());
		// secret9 is refused without waiting, so the old password is first compared on the device.
		modify(s, "secret9", "", "");
		assertEquals(string("old_password_error"), lastToast());
		modify(s, "secret1", "", "");
		assertEquals(string("new_password_empty"), lastToast());
		modify(s, "secret1", "12345", "12345");
		assertEquals(string("yofi_password_length_too_short"), lastToast());
		modify(s, "secret1", "secret1", "secret1");
		assertEquals(string("new_password_equal_old_password"), lastToast());
		modify(s, "secret1", "secret2", "secret3");
		assertEquals(string("renew_password_not_equal_new_password"), lastToast());
		// changed meanwhile on another device: the server refuses the old one
		String token = YoFiSdkImp.instance().getAccessToken();
		// The device still holds secret1, so its own checks pass and the refusal can only come
		// from the server.
		assertEquals("ok", call(cb -> LittleApiImp.modifyPassword(token, "secret1", "elsewhere1", cb)));
		modify(s, "secret1", "secret2", "secret2");
		toast("原密码错误");
	}

	@Test
	public void switchAccountLogsOutOnTheServerAndTellsTheGame() {
		AppActivity game = loggedIn();
		String token = YoFiSdkImp.instance().getAccessToken();
		ContainerActivity menu = openMenu(game);
		click(menu, "btn_switch");
		// The menu starts the switch screen for a result, so the test builds that activity from
		// the started intent.
		Intent i = started(menu);
		ContainerActivity account = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
		click(account, "btn_ok");
		until(() -> game().contains("logoutCallback()"));
		// sdk_login back at 0 and login type -1 show the game and UserManager both logged out.
		assertEquals(0, game.sdk_login);
		assertFalse(floatShown());
		assertEquals(-1, UserManager.instance().getLoginType());
		assertEquals(10, shadowOf(account).getResultCode());
		assertTrue(account.isFinishing());
		shadowOf(menu).receiveResult(i, 10, null); // the menu closes behind it
		assertTrue(menu.isFinishing());
		// The old token no longer works on the server, so the logout reached it.
		assertEquals(EXPIRED, call(cb -> WebAPI.logout(token, cb)));
	}
}
