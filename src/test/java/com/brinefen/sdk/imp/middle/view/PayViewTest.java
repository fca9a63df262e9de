/*
 * Drives the SDK's pay flow from the game's pay call. Each order either opens the pay screen
 * (function code 3), sends the player to real-name verification (code 12), or opens a refusal
 * alert (code 15). Further tests cover the Alipay app and its result, the WeChat and sandbox web
 * payments, and the direct H5 page. In each case the outcome reaches the game as a payCallback
 * line. certify changes the player's age between orders, so the same amounts are refused with
 * different alerts.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.brinefen.sdk.imp.middle.view.FloatViewTest.code;
import static com.brinefen.sdk.imp.middle.view.FloatViewTest.id;
import static com.brinefen.sdk.imp.middle.view.FloatViewTest.started;
import static com.brinefen.sdk.imp.middle.view.FloatViewTest.string;
import static com.talneto.sanguo.Host.click;
import static com.talneto.sanguo.Host.game;
import static com.talneto.sanguo.Host.lastToast;
import static com.talneto.sanguo.Host.loggedIn;
import static com.talneto.sanguo.Host.next;
import static com.talneto.sanguo.Host.text;
import static com.talneto.sanguo.Host.type;
import static com.talneto.sanguo.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.WebPayView;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.talneto.sanguo.Host;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayViewTest {
	/**
	 * A back key press, passed straight to WebPayView.onKeyDown to back out of the web pay page.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Before
	public void setUp() {
		Host.reset();
		Host.server().forceAuthentication = 0; // tourists may pay unverified
	}

	/** The game pays: the screen the SDK starts for it. */
	static Intent pay(AppActivity game, String amount) {
		// Every order uses the same product, server and role, and only the amount varies. started
		// returns the intent the SDK launched in response.
		game.pay("cp1", amount, "p1", "元宝", "s1", "一服", "r1", "关羽", "10", "x");
		return started(game);
	}

	/**
	 * Function code 3 marks the pay screen. The assertion fails fast when the SDK opened an alert
	 * or the real-name screen instead, before a screen is built from the intent.
	 */
	static ContainerActivity payScreen(AppActivity game) {
		Intent i = pay(game, "6");
		assertEquals(3, code(i));
		return Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
	}

	/** An ID card number (check digit included) of someone {@code age} years old. */
	static String idCard(int age) {
		// Six area digits, the birth date as yyyyMMdd and three sequence digits make the 17 digits
		// the check digit covers. The birth date lies one day before the age-th birthday, so the
		// holder is already age years old.
		String id = "110101" + LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
		// Each of the 17 digits is multiplied by its weight. The sum modulo 11 indexes the check
		// character string, so a remainder of 0 gives '1' and a remainder of 2 gives 'X'.
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		return id + "10X98765432".charAt(sum % 11);
	}

	/**
	 * Submits a name and an ID card for the given age on the SDK's identity screen. It then waits
	 * until the user manager reports that age, so later orders are judged under it.
	 */
	static void certify(AppActivity game, int age) {
		YoFiSDK.identity(game, new Intent(), FloatViewTest.answers(new ArrayList<>()));
		ContainerActivity cert = next(game, ContainerActivity.class);
		type(cert, "edit_user", "张三");
		type(cert, "edit_id", idCard(age));
		click(cert, "btn_sure");
		until(() -> UserManager.instance().getAge() == age);
	}

	private static String page(WebPayView web) {
		return shadowOf((WebView) web.findViewById(id("wv_pay"))).getLastLoadedUrl();
	}

	@Test
	public void alipayNeedsTheAppAndPaysOnlyWhenAlipaySaysPaid() {
		AppActivity game = loggedIn();
		ContainerActivity pay = payScreen(game);
		assertEquals("元宝 6", text(pay, "tx_product_name") + " " + text(pay, "tx_amount"));
		// With no app on the device handling the alipays scheme, paying only toasts that Alipay
		// must be installed.
		click(pay, "btn_pay");
		assertEquals(string("alipay_app_install"), lastToast());
		// Closing the screen reports a cancelled payment to the game as payCallback(0,0) and
		// finishes the screen.
		click(pay, "wypay_bt_close");
		until(() -> game().contains("payCallback(0,0)"));
		assertTrue(pay.isFinishing());

		// Registering an activity with a VIEW filter for the alipays scheme makes the Alipay app
		// count as installed.
		ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.Entry");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("alipays");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(alipay);
		pm.addIntentFilterForActivity(alipay, filter);
		ContainerActivity paying = payScreen(game);
		String order = paying.getIntent().getStringExtra("APP_ORDER_ID");
		click(paying, "btn_pay");
		// PayTask logs one line per attempt naming the order, so the first entry belongs to this
		// unpaid attempt.
		until(() -> ShadowLog.getLogsForTag("PayTask").size() == 1);
		assertTrue(ShadowLog.getLogsForTag("PayTask").get(0).msg.contains("order " + order + " not paid"));
		// One more pass of the main looper, so a finish caused by the unpaid result would already
		// show.
		until(() -> true);
		assertFalse(paying.isFinishing());
		// From here PayTask reports the order as paid, and the second log entry belongs to this
		// second attempt.
		PayTask.setPaidForTest(true);
		click(paying, "btn_pay");
		until(() -> game().contains("payCallback(1,pay success)"));
		assertTrue(ShadowLog.getLogsForTag("PayTask").get(1).msg.contains("order " + order + " paid"));
		assertTrue(paying.isFinishing());
	}

	@Test
	public void wechatSandboxAndH5PayGoThroughTheWebPage() {
		// With sandbox on, the pay screen shows the sandbox channel as a choice.
		Host.server().sandbox = 1;
		AppActivity game = loggedIn();
		ContainerActivity pay = payScreen(game);
		click(pay, "radio_wechat");
		click(pay, "btn_pay");
		// WeChat is paid through WebPayView, which loads the H5 pay page for the order with
		// channel id 2.
		WebPayView web = next(pay, WebPayView.class);
		assertEquals("https://sdk.gateway.example/sdk/api/v1/pay/h5?orderId=" + pay.getIntent().getStringExtra("APP_ORDER_ID")
				+ "&payChannelId=2", page(web));
		// Keys other than back are not consumed.
		assertFalse(web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		((WebPayView) shadowOf((WebView) web.findViewById(id("wv_pay"))).getJavascriptInterface("android")).payResult("{\"code\":0}");
		// The page's result arrives through the JavaScript interface named android, which is the
		// WebPayView itself. Code 0 followed by closing reports success.
		click(web, "btn_close");
		until(() -> game().contains("payCallback(1,pay success)"));

		pay = payScreen(game);
		assertEquals(View.VISIBLE, pay.findViewById(id("layout_sandbox")).getVisibility());
		click(pay, "radio_sandbox");
		click(pay, "btn_pay");
		web = next(pay, WebPayView.class);
		assertTrue(page(web).endsWith("&payChannelId=99"));
		// Result code 1 followed by back reports a failure as payCallback(0,-1) and finishes the
		// page.
		web.payResult("{\"code\":1}");
		web.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		until(() -> game().contains("payCallback(0,-1)"));
		assertTrue(web.isFinishing());

		Host.server().alipayH5 = 1; // straight to the H5 page
		// With alipayH5 set, the pay intent itself targets WebPayView. It loads the index page
		// with no channel id, and backing out reports a cancel.
		Intent h5 = pay(game, "6");
		web = Robolectric.buildActivity(WebPayView.class, h5).setup().get();
		assertEquals("https://sdk.gateway.example/sdk/api/v1/pay/h5/index?orderId=" + h5.getStringExtra("APP_ORDER_ID"), page(web));
		web.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		until(() -> game().contains("payCallback(0,0)"));
	}

	@Test
	public void forcedVerificationSendsAnUnverifiedTouristToRealName() {
		Host.server().forceAuthentication = 1;
		// Function code 12 is the real-name screen, opened instead of the pay screen for the
		// unverified tourist.
		assertEquals(12, code(pay(loggedIn(), "6")));
	}

	@Test
	public void theManifestsForcedVerificationAlsoSendsATouristToRealName() {
		Host.metaData().putBoolean("FORCE_AUTHEN", true); // the server's answer says 0
		assertEquals(12, code(pay(loggedIn(), "6")));
	}

	/** The alert the SDK opens for a refused order. */
	private static String refusal(AppActivity game, String amount) {
		// Function code 15 is the alert, and its CONTENT extra holds the refusal text.
		Intent alert = pay(game, amount);
		assertEquals(15, code(alert));
		return alert.getStringExtra("CONTENT");
	}

	@Test
	public void refusedOrdersOfMinorsAndUnverifiedPlayersShowTheirAlerts() {
		AppActivity game = loggedIn();
		game.pay("cp1", "0", "p1", "元宝", "s1", "一服", "r1", "关羽", "10", "x");
		until(() -> "金额错误".equals(ShadowToast.getTextOfLatestToast())); // any other refusal: the server's message
		assertEquals(string("addiction_alert_14"), refusal(game, "60")); // 907: unverified, over 50
		// Four accepted orders of 50 make 200 for the month. The refused 60 above was not counted,
		// so the next order of 10 crosses the limit.
		for (int i = 0; i < 4; i++) {
			assertEquals(3, code(pay(game, "50")));
		}
		assertEquals(string("addiction_alert_15"), refusal(game, "10")); // 908: over 200 this month
		// Each certify changes the player's age, and orders are then refused with the alert for
		// that age group.
		certify(game, 12);
		assertEquals(string("addiction_alert_1"), refusal(game, "60")); // 901
		assertEquals(string("addiction_alert_2"), refusal(game, "10")); // 902
		certify(game, 16);
		assertEquals(string("addiction_alert_4"), refusal(game, "150")); // 905
		certify(game, 7);
		assertEquals(string("addiction_alert_5"), refusal(game, "1")); // under 8: no order at all
	}
}
