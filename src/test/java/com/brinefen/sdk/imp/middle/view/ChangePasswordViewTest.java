/*
 * Tests the password-change screen reached through the login screen's forget button, using the
 * LoginViewTest helpers and the Host harness. The first test registers and verifies an adult
 * account, then logs out. It replaces the password with the SMS code that the test server holds
 * for PHONE. Then it relays the screen's result to the login screen and logs in with the new
 * password. The second test walks the field checks in order; each click shows the toast for the
 * first field still wrong, ending with a number the server has not registered.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.brinefen.sdk.imp.middle.view.LoginViewTest.ADULT_ID;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.PHONE;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.account;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.gameGot;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.logout;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.open;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.relay;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.toasted;
import static com.talneto.sanguo.Host.click;
import static com.talneto.sanguo.Host.lastToast;
import static com.talneto.sanguo.Host.next;
import static com.talneto.sanguo.Host.server;
import static com.talneto.sanguo.Host.type;
import static com.talneto.sanguo.Host.until;
import static com.talneto.sanguo.Host.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.brinefen.sdk.activity.ContainerActivity;
import com.talneto.sanguo.Host;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordViewTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	/**
	 * Clicks forget on a login screen and returns the screen started from it, failing unless its
	 * function code is 6.
	 */
	private static ContainerActivity forget(ContainerActivity login) {
		click(login, "btn_forget");
		ContainerActivity change = next(login, ContainerActivity.class);
		assertEquals(6, change.getFunctionCode());
		return change;
	}

	@Test
	public void forgottenPasswordIsReplacedThroughSms() {
		AppActivity game = Host.startGame();
		account(game, ADULT_ID);
		// logout also clears the game's call log, so the later gameGot check only sees calls made
		// after this point.
		logout(game);
		ContainerActivity login = open(game);
		ContainerActivity change = forget(login);
		type(change, "edit_user", PHONE);
		click(change, "btn_verify");
		// The button turns disabled once the code is sent, so waiting for that keeps lastSms from
		// being read too early.
		until(() -> !view(change, "btn_verify").isEnabled()); // the code is sent
		type(change, "edit_verify", server().lastSms(PHONE));
		type(change, "edit_pwd", "newpass2");
		click(change, "btn_ok");
		until(() -> toasted("修改成功"));
		assertEquals(6, shadowOf(change).getResultCode());
		// Robolectric does not deliver activity results by itself, so the change screen's answer
		// is handed to the login screen here.
		relay(change, login);
		type(login, "edit_user", PHONE);
		type(login, "edit_pwd", "newpass2");
		click(login, "btn_login");
		until(() -> gameGot("loginCallback(1"));
		// The welcome toast shows the phone number with its middle digits masked.
		assertEquals("欢迎回来，138****0001", lastToast());
	}

	@Test
	public void changePasswordScreenChecksItsFields() {
		// Host was reset, so no phone is registered, and the final well-formed request is refused
		// by the server.
		ContainerActivity change = forget(open(Host.startGame()));
		click(change, "btn_verify");
		assertEquals("请输入手机号", lastToast());
		// Ten digits: the length check fires before any code is requested.
		type(change, "edit_user", "1380000000");
		click(change, "btn_verify");
		assertEquals("请输入11位手机号", lastToast());
		click(change, "btn_ok");
		assertEquals("请输入验证码", lastToast());
		type(change, "edit_verify", "123456");
		click(change, "btn_ok");
		assertEquals("请输入密码", lastToast());
		// Five characters is below the six-character minimum that the next toast states.
		type(change, "edit_pwd", "12345");
		click(change, "btn_ok");
		assertEquals("密码长度应为6至20位", lastToast());
		type(change, "edit_user", PHONE);
		type(change, "edit_pwd", "newpass2");
		click(change, "btn_ok");
		until(() -> toasted("该手机号未注册"));
	}
}
