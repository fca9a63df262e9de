/*
 * Tests the float dialog shown after login and the menu it opens, and provides static helpers that
 * other tests in this package import, such as id and started. floatButton and openMenu find the
 * button among Robolectric's shown dialogs and tap it. started, code, answers and call turn
 * asynchronous results into values that tests can poll with until. The tests cover showing and
 * hiding the float through YoFiSDK.execute, and the fade that a touch stops. They also cover the
 * menu's text, the screens its buttons start, and the contact screen's WeChat id and QR image.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.talneto.sanguo.Host.click;
import static com.talneto.sanguo.Host.game;
import static com.talneto.sanguo.Host.lastToast;
import static com.talneto.sanguo.Host.loggedIn;
import static com.talneto.sanguo.Host.next;
import static com.talneto.sanguo.Host.text;
import static com.talneto.sanguo.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.dialog.FloatDialog;
import com.brinefen.sdk.web.RPC;
import com.talneto.sanguo.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.http.Header;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	/**
	 * Takes the first FloatDialog ever shown, even if it no longer shows, and throws
	 * NoSuchElementException when there is none.
	 */
	static View floatButton() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof FloatDialog)
				.findFirst().get().findViewById(id("btn_float"));
	}

	/** Two taps on the float button (the first only brings it out) open the menu. */
	static ContainerActivity openMenu(AppActivity game) {
		View button = floatButton();
		for (int i = 0; i < 2; i++) {
			// Each pass sends a down and an up at (5, 5), so the button gets two complete taps.
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		}
		// The menu must be a container screen with function code 8.
		ContainerActivity menu = next(game, ContainerActivity.class);
		assertEquals(8, menu.getFunctionCode());
		return menu;
	}

	static boolean floatShown() {
		// Unlike LoginViewTest.floatShown, this looks through every shown dialog, so another
		// dialog opened later does not hide a float that still shows.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof FloatDialog && d.isShowing());
	}

	static int id(String name) {
		// Looks up names in the package named here; getIdentifier returns 0 for an unknown name,
		// and no view is then found.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.talneto.sanguo");
	}

	static String string(String name) {
		android.content.res.Resources r = RuntimeEnvironment.getApplication().getResources();
		return r.getString(r.getIdentifier(name, "string", "com.talneto.sanguo"));
	}

	/** The intent of the next screen {@code from} starts (left unopened). */
	static Intent started(Activity from) {
		Intent[] i = new Intent[1];
		// The one-slot array lets the lambda keep the polled intent. Each poll takes one intent
		// off Robolectric's queue, so the first non-null one is returned.
		until(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		return i[0];
	}

	static int code(Intent i) {
		// Returns 0 when the intent has no function code extra.
		return i.getIntExtra("FUNCTION_CODE", 0);
	}

	/** A callback noting "ok..." / "failed...". */
	static IFlashCallback answers(List<String> answers) {
		return new IFlashCallback() {
			public void onSuccess(String s) {
				// A success adds ok followed by its string, so an empty string gives just ok.
				answers.add("ok" + s);
			}

			public void onFailed(int c) {
				answers.add("failed" + c);
			}
		};
	}

	/** Asks the server directly (as another device would): "ok" or its refusal. */
	static String call(Consumer<RPC.Callback> request) {
		String[] answer = new String[1];
		// A success records ok and a failure records the server's message; the caller waits until
		// one of them has answered.
		request.accept(new RPC.Callback() {
			public void onSuccess(JSONObject res, Header[] headers) {
				answer[0] = "ok";
			}

			public void onFailure(int c, String msg) {
				answer[0] = msg;
			}
		});
		until(() -> answer[0] != null);
		return answer[0];
	}

	@Test
	public void floatWindowShownAfterLoginCode5ClosesItCode4ShowsIt() {
		AppActivity game = loggedIn();
		assertTrue(floatShown());
		List<String> answers = new ArrayList<>();
		// Function code 5 hides the float. Every execute answers through the callback, so each
		// step waits for one more answer.
		YoFiSDK.execute(game, new Intent().putExtra("FUNCTION_CODE", 5), answers(answers));
		until(() -> answers.size() == 1);
		assertFalse(floatShown());
		YoFiSDK.execute(game, new Intent().putExtra("FUNCTION_CODE", 4), answers(answers)); // no gravity: not shown
		until(() -> answers.size() == 2);
		assertFalse(floatShown());
		// With GRAVITY 7 added, code 4 shows the float again.
		YoFiSDK.execute(game, new Intent().putExtra("FUNCTION_CODE", 4).putExtra("GRAVITY", 7), answers(answers));
		until(() -> answers.size() == 3);
		assertTrue(floatShown());
		// All three calls succeed, even the one that showed nothing.
		assertEquals("[ok, ok, ok]", answers.toString());
	}

	@Test
	public void aTouchStopsTheButtonsFadeEvenWithItsTicksQueued() throws InterruptedException {
		loggedIn();
		View button = floatButton();
		Thread.sleep(3500); // the fade ticks every 50 ms after 1.5 s: its ticks wait in the main queue
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Idling runs the queued fade ticks after the touch; the alpha must still be 200, so the
		// touch also stopped ticks already waiting.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200, button.getBackground().getAlpha());
	}

	@Test
	public void menuShowsThePlayerAndOpensItsScreens() {
		ContainerActivity menu = openMenu(loggedIn());
		// A tourist's name is shown with the tourist prefix.
		assertTrue(text(menu, "txt_user").startsWith("用户名:游客"));
		assertEquals("测试版本 Version:V1.0.1", text(menu, "text_version"));
		click(menu, "btn_phone");
		Intent bind = started(menu);
		assertEquals(9, code(bind));
		// The bind-phone screen receives the current access token as an extra.
		assertEquals(YoFiSdkImp.instance().getAccessToken(), bind.getStringExtra("ACCESS_TOKEN"));
		click(menu, "btn_pass"); // a tourist has no phone: bind it first
		assertEquals(string("bind_phone_first"), lastToast());
		assertEquals(9, code(started(menu)));
		click(menu, "btn_real");
		assertEquals(12, code(started(menu)));
		click(menu, "btn_service");
		assertEquals(16, code(started(menu)));
		click(menu, "btn_switch");
		assertEquals(10, code(started(menu)));
		click(menu, "btn_close");
		assertTrue(menu.isFinishing());
	}

	@Test
	public void contactShowsTheServersWechatIdAndQrImage() {
		// The contact id is set on the server before login, and the contact screen must show it
		// after its label.
		Host.server().contactWx = "sanguo_kf";
		ContainerActivity menu = openMenu(loggedIn());
		click(menu, "btn_service");
		ContainerActivity contact = next(menu, ContainerActivity.class);
		ImageView qr = contact.findViewById(id("img_code"));
		// The QR image loads asynchronously, and its bitmap must be 120 pixels wide.
		until(() -> qr.getDrawable() != null);
		assertEquals(string("service_wechat") + "sanguo_kf", text(contact, "tx_wechat"));
		assertEquals(120, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
	}
}
