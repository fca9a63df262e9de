/*
 * Tests the phone and tourist login screen and holds the shared helpers that the other view tests
 * import. These include constants for a phone, a password and three ID numbers, and steps such as
 * open, register, certify, account, logout and relay. The game's calls land in Host's list, which
 * gameGot reads. Screens are reached with next, and results are handed back with relay. The tests
 * cover a saved account picked from a list, the field checks and password toggle, the auto-login
 * screen that retries or switches account, and a tourist account reused on a second login.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.talneto.sanguo.Host.click;
import static com.talneto.sanguo.Host.game;
import static com.talneto.sanguo.Host.lastToast;
import static com.talneto.sanguo.Host.next;
import static com.talneto.sanguo.Host.server;
import static com.talneto.sanguo.Host.text;
import static com.talneto.sanguo.Host.type;
import static com.talneto.sanguo.Host.until;
import static com.talneto.sanguo.Host.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.dialog.FloatDialog;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.talneto.sanguo.Host;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {
	static final String PHONE = "13800000001", PASSWORD = "secret1";
	// 18-digit ID numbers with their check digit: born 1990-01-01, 2015-07-01, 2020-07-01
	static final String ADULT_ID = "110101199001011237", MINOR_ID = "110101201507011234", CHILD_ID = "110101202007011232";

	@Before
	public void setUp() {
		Host.reset();
	}

	static String string(Activity a, String name) {
		// Resolves a string resource by name in the activity's own package.
		return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
	}

	static boolean toasted(String text) {
		// Compares only the newest toast, so an older matching toast does not count.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	static boolean gameGot(String call) {
		// Matches by prefix, so loginCallback(1 finds a successful login call whatever its other
		// arguments.
		return game().stream().anyMatch(s -> s.startsWith(call));
	}

	/** The game asks for a login: the login screen. */
	static ContainerActivity open(AppActivity game) {
		game.login();
		// Fails unless the login call started a container activity.
		return next(game, ContainerActivity.class);
	}

	/** Hands what the finished screen answered to the screen that started it. */
	static void relay(Activity from, Activity to) {
		// Robolectric does not deliver a finished activity's result, so this passes from's request
		// intent, result code and data to to's result handler.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Registers PHONE through the login screen's register button; returns the real-name screen that follows. */
	static ContainerActivity register(ContainerActivity login) {
		click(login, "btn_register");
		ContainerActivity reg = next(login, ContainerActivity.class);
		type(reg, "edit_user", PHONE);
		click(reg, "btn_verify");
		until(() -> !view(reg, "btn_verify").isEnabled()); // the code is sent
		type(reg, "edit_verify", server().lastSms(PHONE));
		type(reg, "edit_pwd", PASSWORD);
		click(reg, "btn_register");
		// Registering starts the real-name screen from the register screen, while the register
		// screen's own result still goes to the login screen.
		ContainerActivity cert = next(reg, ContainerActivity.class);
		relay(reg, login);
		return cert;
	}

	static void certify(ContainerActivity cert, String idCard) {
		type(cert, "edit_user", "张三");
		type(cert, "edit_id", idCard);
		click(cert, "btn_ok");
	}

	/** A registered PHONE account, verified with that ID number, logged in (a minor closes the minors' notice). */
	static void account(AppActivity game, String idCard) {
		ContainerActivity cert = register(open(game));
		certify(cert, idCard);
		until(() -> gameGot("loginCallback(1"));
		// Only the minor's login is followed by the notice screen, whose ok button closes it.
		if (idCard.equals(MINOR_ID)) {
			click(next(cert, ContainerActivity.class), "btn_ok");
		}
	}

	static void logout(AppActivity game) {
		game.logout();
		until(() -> gameGot("logoutCallback"));
		// Clears the call log so later gameGot checks see only new calls.
		game().clear();
	}

	static void signIn(ContainerActivity login) {
		type(login, "edit_user", PHONE);
		type(login, "edit_pwd", PASSWORD);
		click(login, "btn_login");
	}

	private static int progressAfter(long millis, ProgressBar bar) throws InterruptedException {
		// Real time passes first, then idling runs whatever the main looper has due before the
		// progress is read.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
		return bar.getProgress();
	}

	static boolean floatShown() {
		// Checks only the most recently shown dialog.
		return ShadowDialog.getLatestDialog() instanceof FloatDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void savedPhoneAccountLogsInWithWelcomeAndFloat() throws InterruptedException {
		AppActivity game = Host.startGame();
		account(game, ADULT_ID);
		logout(game);
		ContainerActivity login = open(game);
		// With a saved account the user field still starts empty; the account appears only in the
		// list below.
		assertEquals("", text(login, "edit_user"));
		ListView saved = view(login, "lv_default");
		assertEquals(1, saved.getAdapter().getCount());
		assertEquals("账号1: " + PHONE, ((TextView) saved.getAdapter().getView(0, null, saved)
				.findViewById(login.getResources().getIdentifier("accountinfo", "id", login.getPackageName()))).getText());
		// Picking the first list item fills in the saved password.
		saved.performItemClick(null, 0, 0);
		assertEquals(PASSWORD, text(login, "edit_pwd"));
		type(login, "edit_pwd", "wrong12");
		click(login, "btn_login");
		until(() -> gameGot("loginCallback(0"));
		assertEquals("密码错误", lastToast());
		assertEquals(View.VISIBLE, view(login, "layout_main").getVisibility());
		// Takes the last LoadingDialog shown, the one from the failed login.
		ProgressBar loading = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDialog)
				.reduce((a, b) -> b).get().findViewById(login.getResources().getIdentifier("progress", "id", login.getPackageName()));
		int progress = progressAfter(150, loading);
		assertEquals(progress, progressAfter(300, loading)); // the dismissed dialog's progress stands still
		type(login, "edit_pwd", PASSWORD);
		click(login, "btn_login");
		until(() -> gameGot("loginCallback(1"));
		assertEquals("欢迎回来，138****0001", lastToast());
		// The last game call must carry authened true; the message shows the whole log on failure.
		assertTrue(game().toString(), game().get(game().size() - 1).contains("\"authened\":true"));
		assertTrue(login.isFinishing());
		assertTrue(floatShown());
	}

	@Test
	public void loginScreenChecksItsFieldsAndShowsThePassword() {
		ContainerActivity login = open(Host.startGame());
		assertEquals(View.VISIBLE, view(login, "layout_main").getVisibility());
		click(login, "btn_login");
		assertEquals("请输入手机号", lastToast());
		type(login, "edit_user", PHONE);
		click(login, "btn_login");
		assertEquals("请输入密码", lastToast());
		EditText password = view(login, "edit_pwd");
		click(login, "btn_password_visible");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		click(login, "btn_password_visible");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
		// Field errors stay on the screen: the game gets no login callback.
		assertTrue(game().toString(), !gameGot("loginCallback"));
	}

	@Test
	public void savedPhoneLoginIsRetriedByTheAutoLoginScreen() {
		AppActivity game = Host.startGame();
		account(game, ADULT_ID);
		// The account is still saved without a logout, so opening the login screen starts the
		// auto-login screen, function code 18, at once.
		game().clear();
		ContainerActivity login = open(game);
		ContainerActivity loging = next(login, ContainerActivity.class);
		assertEquals(18, loging.getFunctionCode());
		assertEquals("138****0001", text(loging, "tv_nickname"));
		until(loging::isFinishing);
		// The auto-login screen closes by itself with result 1801, and relaying that result to the
		// login screen completes the login.
		assertEquals(1801, shadowOf(loging).getResultCode());
		relay(loging, login);
		until(() -> gameGot("loginCallback(1"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void switchingAccountOnTheAutoLoginScreenShowsTheLoginForm() {
		AppActivity game = Host.startGame();
		account(game, ADULT_ID);
		ContainerActivity login = open(game);
		// The login form stays hidden while the auto-login screen is up.
		assertEquals(View.GONE, view(login, "layout_main").getVisibility());
		ContainerActivity loging = next(login, ContainerActivity.class);
		click(loging, "btn_switch");
		// Switching gives result 18; relaying it shows the form again with the saved phone filled
		// in.
		assertEquals(18, shadowOf(loging).getResultCode());
		relay(loging, login);
		assertEquals(View.VISIBLE, view(login, "layout_main").getVisibility());
		assertEquals(PHONE, text(login, "edit_user"));
	}

	@Test
	public void secondTouristLoginReusesTheTouristAccount() {
		AppActivity game = Host.startGame();
		ContainerActivity login = open(game);
		click(login, "btn_visitor_login");
		until(() -> gameGot("loginCallback(1"));
		String name = UserManager.instance().getTouristUser(), welcome = lastToast();
		// A tourist name starts with yk, and the welcome shows the rest of it after the tourist
		// prefix.
		assertTrue(name, name.startsWith("yk"));
		assertEquals("欢迎回来，游客" + name.substring(2), welcome);
		game().clear();
		login = open(game);
		// The second open goes through the auto-login screen and must bring back the same tourist
		// name and welcome.
		ContainerActivity loging = next(login, ContainerActivity.class);
		until(loging::isFinishing);
		relay(loging, login);
		until(() -> gameGot("loginCallback(1"));
		assertEquals(welcome, lastToast());
		assertEquals(name, UserManager.instance().getTouristUser());
	}
}
