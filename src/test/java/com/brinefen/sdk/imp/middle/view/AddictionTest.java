/*
 * Exercises the anti-addiction rules at both ends: at login, where a ContainerActivity alert with
 * function code 15 appears instead of a successful loginCallback, and in play, where timers raise
 * warning or logout alerts. Used time is planted as LoginInfo or tourist preferences dated
 * today(); the clock is pinned to 12:30 local by shifting the default time zone, restored in
 * tearDown. In these tests 5400 seconds stops a minor on an ordinary day, 3600 stops a tourist,
 * and the server's holidays and minorsPlayOpen switch change the outcome.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.brinefen.sdk.imp.middle.view.FloatViewTest.call;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.ADULT_ID;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.CHILD_ID;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.MINOR_ID;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.PASSWORD;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.PHONE;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.account;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.certify;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.floatShown;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.gameGot;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.logout;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.open;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.register;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.relay;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.signIn;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.string;
import static com.talneto.sanguo.Host.click;
import static com.talneto.sanguo.Host.game;
import static com.talneto.sanguo.Host.next;
import static com.talneto.sanguo.Host.server;
import static com.talneto.sanguo.Host.text;
import static com.talneto.sanguo.Host.type;
import static com.talneto.sanguo.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.LoginInfo;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.utils.CommonUtils;
import com.talneto.sanguo.Host;

import java.util.TimeZone;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Minors' and tourists' time limits: at login (LoginView) and in play (FloatDialog's timers). */
@RunWith(RobolectricTestRunner.class)
public class AddictionTest {
	/**
	 * Saved so tearDown can undo localHour's change to the JVM-wide default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		Host.reset();
		localHour(12); // minors may not play from 22:00 to 08:00 (local time)
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Makes the local clock read hour:30 now. */
	static void localHour(int hour) {
		// The UTC minute of the day is taken from the wanted minute and the difference folded into
		// -720..719, a usable GMT offset; e.g. at 10:00 UTC (600) with hour 12: 750 - 600 + 720 =
		// 870, minus 720 is +150, so GMT+02:30 and a local 12:30.
		long minutes = Math.floorMod(hour * 60 + 30 - System.currentTimeMillis() / 60000 % 1440 + 720, 1440) - 720;
		// A fixed GMT offset has no daylight saving, so the pinned hour does not drift.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
				Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
	}

	static long today() {
		// Midnight in the default zone, so it must be read after localHour to match the shifted
		// clock.
		return CommonUtils.instance().getCurrentDay();
	}

	/** The tourist's online time as UserManager stores it. */
	static void touristTime(Activity a, int seconds, long loginDay) {
		// Written straight into the tourist_info entry: online time in seconds and the login day
		// as today()'s seconds.
		a.getSharedPreferences("LittleSDKUser", 0).edit().putString("tourist_info",
				"{\"id\":\"tourist_info\",\"onlineTime\":" + seconds + ",\"loginTime\":" + loginDay + "}").commit();
	}

	static void assertAlert(ContainerActivity alert, int type, String content) {
		assertEquals(15, alert.getFunctionCode());
		// The tests use type 0 at login, 1 for a forced logout, 2 for a warning, and 3 and 4 for a
		// tourist's used-up hour in play and at login.
		assertEquals(type, alert.getIntent().getIntExtra("ADDICITION", -1));
		assertEquals(string(alert, content), text(alert, "tv_content"));
	}

	/** A verified minor, logged out with that much online time counted today, signs in again: the login screen. */
	static ContainerActivity minorSignsIn(AppActivity game, int onlineTime) {
		account(game, MINOR_ID);
		logout(game);
		// Planted after logout so the next sign-in reads this day's online time.
		UserManager.instance().put(new LoginInfo(MINOR_ID, onlineTime, today()));
		ContainerActivity login = open(game);
		signIn(login);
		return login;
	}

	/** The minor plays on after signing in: the game. */
	static AppActivity minorInPlay(int onlineTime) {
		AppActivity game = Host.startGame();
		minorSignsIn(game, onlineTime);
		// Waits for a successful loginCallback so the test starts from a minor already in play.
		until(() -> gameGot("loginCallback(1"));
		return game;
	}

	@Test
	public void minorWithTheDayUsedUpIsStoppedAtLoginUnlessItIsAHoliday() {
		// 5400 seconds, a full 90 minutes, already used today stops the login.
		ContainerActivity login = minorSignsIn(Host.startGame(), 5400);
		ContainerActivity alert = next(login, ContainerActivity.class);
		assertAlert(alert, 0, "addiction_alert_9");
		assertFalse(gameGot("loginCallback"));
		click(alert, "btn_ok");
		until(alert::isFinishing);
		assertEquals(15, shadowOf(alert).getResultCode());
		// Once the alert's result is back at the login screen, a holiday today lets the same minor
		// in.
		relay(alert, login);
		server().holidays.add(today());
		click(login, "btn_login");
		until(() -> gameGot("loginCallback(1"));
	}

	@Test
	public void minorsLoginRefusedWhenTheServerClosesIt() {
		server().minorsPlayOpen = false;
		ContainerActivity login = minorSignsIn(Host.startGame(), 0);
		assertAlert(next(login, ContainerActivity.class), 0, "addiction_alert_10");
		// The game gets loginCallback with 0 and code 903 instead of a login.
		assertTrue(game().contains("loginCallback(0,903)"));
	}

	@Test
	public void underEightIsTurnedAwayAtRealNameAndAtLogin() {
		AppActivity game = Host.startGame();
		ContainerActivity cert = register(open(game));
		// Certifying with a child's id ends registration at addiction_alert_6 and failure code
		// 904.
		certify(cert, CHILD_ID);
		assertAlert(next(cert, ContainerActivity.class), 0, "addiction_alert_6");
		assertTrue(game().contains("loginCallback(0,904)"));
		// Cleared so the second 904 can only come from the repeated login.
		game().clear();
		ContainerActivity login = open(game); // the game may ask again
		// The reopened flow first shows another screen; switching from it returns to the login
		// form for a fresh attempt.
		ContainerActivity loging = next(login, ContainerActivity.class);
		click(loging, "btn_switch");
		relay(loging, login);
		click(login, "btn_login");
		assertAlert(next(login, ContainerActivity.class), 0, "addiction_alert_6");
		assertTrue(game().contains("loginCallback(0,904)"));
	}

	@Test
	public void touristWithTheHourUsedUpCannotLogInUntilItBindsAPhone() throws Exception {
		AppActivity game = Host.startGame();
		touristTime(game, 3600, today());
		ContainerActivity login = open(game);
		click(login, "btn_visitor_login");
		ContainerActivity alert = next(login, ContainerActivity.class);
		assertAlert(alert, 4, "addiction_alert_12");
		// The login screen closes behind the alert, and the game hears nothing.
		assertTrue(login.isFinishing());
		assertFalse(gameGot("loginCallback"));
		// a real-named tourist binds a phone and is logged in with its token
		assertEquals("ok", call(cb -> LittleApiImp.identify("张三", ADULT_ID, YoFiSdkImp.instance().getAccessToken(), cb)));
		click(alert, "btn_ok");
		ContainerActivity bind = next(alert, ContainerActivity.class);
		type(bind, "edit_user", PHONE);
		click(bind, "btn_verify");
		until(() -> server().lastSms(PHONE) != null);
		type(bind, "edit_verify", server().lastSms(PHONE));
		type(bind, "edit_pwd", PASSWORD);
		click(bind, "btn_ok");
		until(() -> gameGot("loginCallback(1"));
		String reply = game().get(game().size() - 1);
		// The last game message ends with the login JSON and one closing character; the text from
		// the first '{' up to that character is parsed for the token.
		String token = new JSONObject(reply.substring(reply.indexOf('{'), reply.length() - 1)).getString("accessToken");
		// Changing the password with that token and the bind password shows the token belongs to
		// the newly bound phone account.
		assertEquals("ok", call(cb -> LittleApiImp.modifyPassword(token, PASSWORD, "secret2", cb)));
	}

	@Test
	public void minorIsWarnedFiveMinutesBeforeTheLimit() {
		// 5099 leaves 301 of the 5400 seconds, so the five-minute warning comes about a second
		// into play.
		ContainerActivity alert = next(minorInPlay(5099), ContainerActivity.class);
		assertAlert(alert, 2, "addiction_alert_7");
		click(alert, "btn_ok"); // only closes the tip
		assertTrue(alert.isFinishing());
		assertTrue(floatShown());
	}

	@Test
	public void minorIsLoggedOutAtTheLimit() {
		// 5399 leaves one second, so the forced-logout alert follows almost at once.
		AppActivity game = minorInPlay(5399);
		ContainerActivity alert = next(game, ContainerActivity.class);
		assertAlert(alert, 1, "addiction_alert_8");
		click(alert, "btn_ok");
		until(() -> gameGot("logoutCallback"));
		assertFalse(floatShown());
	}

	@Test
	public void holidayGivesMinorsThreeHours() {
		server().holidays.add(today());
		// 10499 leaves 301 seconds of three hours (10800), the same margin as the ordinary-day
		// warning.
		assertAlert(next(minorInPlay(10499), ContainerActivity.class), 2, "addiction_alert_7");
	}

	@Test
	public void minorIsLoggedOutAtNight() {
		// 23:30 lies inside the night ban, so even with no time used the minor is logged out.
		localHour(23);
		assertAlert(next(minorInPlay(0), ContainerActivity.class), 1, "addiction_alert_8");
	}

	@Test
	public void touristHourEndsInPlayAndOffersBindingThePhone() {
		AppActivity game = Host.startGame();
		// One second short of the 3600-second tourist hour: login succeeds and the limit is
		// reached in play.
		touristTime(game, 3599, today());
		click(open(game), "btn_visitor_login");
		until(() -> gameGot("loginCallback(1"));
		ContainerActivity alert = next(game, ContainerActivity.class);
		assertAlert(alert, 3, "addiction_alert_12");
		click(alert, "btn_ok");
		ContainerActivity bind = next(alert, ContainerActivity.class);
		// Function code 9, the bind-phone screen, opened with the tourist's token.
		assertEquals(9, bind.getFunctionCode());
		assertFalse(bind.getIntent().getStringExtra("ACCESS_TOKEN").isEmpty());
	}
}
