/*
 * Tests login through the WeChat, QQ and Weibo buttons, with the test server not forcing the
 * real-name step. WeChat's answer arrives as a local broadcast. The QQ and Weibo answers are
 * results delivered to the login screen for the app it started. Every successful path ends in
 * welcomedThenSkipRealName. That helper expects a welcome toast and the real-name screen, skips
 * the screen, and checks that the login finishes.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.brinefen.sdk.imp.middle.view.LoginViewTest.gameGot;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.open;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.relay;
import static com.talneto.sanguo.Host.click;
import static com.talneto.sanguo.Host.lastToast;
import static com.talneto.sanguo.Host.next;
import static com.talneto.sanguo.Host.server;
import static com.talneto.sanguo.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.brinefen.sdk.activity.ContainerActivity;
import com.talneto.sanguo.Host;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginThirdPartyTest {
	private ContainerActivity login;

	@Before
	public void setUp() {
		Host.reset();
		server().forceAuthentication = 0; // the real-name screen may be skipped
		login = open(Host.startGame());
	}

	/** The server's account is new, so the real-name screen follows; skipping it completes the login. */
	private void welcomedThenSkipRealName(String nickname) {
		// The real-name screen must be started from the login screen with function code 12.
		ContainerActivity cert = next(login, ContainerActivity.class);
		assertEquals("欢迎回来，" + nickname, lastToast());
		assertEquals(12, cert.getFunctionCode());
		click(cert, "btn_cancel");
		until(() -> gameGot("loginCallback(1"));
		// Relaying the skipped screen's result must close the login screen.
		relay(cert, login);
		assertTrue(login.isFinishing());
	}

	/** The answer of the sign-in app the screen started. */
	private void answer(int result, Intent data) {
		// Takes the intent of the sign-in app the button started and returns the given result to
		// the login screen for it.
		Intent started = shadowOf(login).getNextStartedActivity();
		shadowOf(login).receiveResult(started, result, data);
	}

	@Test
	public void wechatCodeBroadcastLogsIn() {
		click(login, "btn_wechat");
		// WeChat's answer, as WXEntryActivity hands it over: a broadcast inside the app
		LocalBroadcastManager.getInstance(login).sendBroadcast(new Intent("WECHAT_BROADCAST").putExtra("code", "wx-code-1"));
		welcomedThenSkipRealName("微信玩家10001");
	}

	@Test
	public void qqAnswerLogsIn() {
		click(login, "btn_qq");
		answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "qq-token").putExtra("openid", "qq-open").putExtra("expires_in", "3600"));
		welcomedThenSkipRealName("QQ玩家10001");
	}

	@Test
	public void weiboErrorIsShownCancelIsQuietAndAnswerLogsIn() {
		click(login, "btn_weibo");
		// An error extra is shown as a toast with its text.
		answer(Activity.RESULT_OK, new Intent().putExtra("error", "auth denied"));
		assertEquals("auth denied", lastToast());
		// Lets two seconds of main-looper work run before the next tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		click(login, "btn_weibo");
		answer(Activity.RESULT_CANCELED, null);
		// Cancel adds no toast, so the count stays at the error's one, and it starts nothing
		// further.
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(shadowOf(login).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		click(login, "btn_weibo");
		answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "wb-token").putExtra("uid", "wb-uid").putExtra("expires_in", "3600"));
		welcomedThenSkipRealName("微博玩家10001");
	}
}
