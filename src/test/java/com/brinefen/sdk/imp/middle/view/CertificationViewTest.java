/*
 * Drives the real-name screen that follows a phone registration, using the LoginViewTest helpers
 * and the Host harness under Robolectric. Before each test, setUp resets Host, starts the game and
 * registers PHONE, which leaves the real-name form showing. Each test then types a name and an ID
 * number. It checks the game's call log, the screen's result code and finishing state, the toasts
 * and the float dialog. The tests cover an adult ID, a minor ID, the field checks, and the policy
 * screen reached from the tips button.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.brinefen.sdk.imp.middle.view.LoginViewTest.ADULT_ID;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.MINOR_ID;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.certify;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.floatShown;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.gameGot;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.open;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.register;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.toasted;
import static com.talneto.sanguo.Host.click;
import static com.talneto.sanguo.Host.game;
import static com.talneto.sanguo.Host.lastToast;
import static com.talneto.sanguo.Host.next;
import static com.talneto.sanguo.Host.text;
import static com.talneto.sanguo.Host.type;
import static com.talneto.sanguo.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.talneto.sanguo.Host;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificationViewTest {
	private AppActivity game;
	/**
	 * Both fields are set afresh by setUp before every test; cert is the real-name screen that
	 * register returns, not the login screen.
	 */
	private ContainerActivity cert;

	@Before
	public void setUp() {
		Host.reset();
		game = Host.startGame();
		// register drives the register screen, relays its result back to the login screen and
		// returns the screen started after it.
		cert = register(open(game));
	}

	@Test
	public void adultRealNameCompletesTheLogin() throws Exception {
		certify(cert, ADULT_ID);
		// The login answer reaches the game asynchronously, so the test polls the call log for a
		// call starting with loginCallback(1.
		until(() -> gameGot("loginCallback(1"));
		String reply = game().get(game().size() - 1);
		// The last call ends with one closing character after its JSON. The substring runs from
		// the first brace and drops that final character, so the object can be parsed.
		assertTrue(new JSONObject(reply.substring(reply.indexOf('{'), reply.length() - 1)).getBoolean("authened"));
		assertTrue(game.isRealName());
		assertEquals(1201, shadowOf(cert).getResultCode());
		assertTrue(cert.isFinishing());
		assertTrue(floatShown());
	}

	@Test
	public void minorRealNameLogsInAndStartsCountingOnlineTime() {
		certify(cert, MINOR_ID);
		until(() -> gameGot("loginCallback(1"));
		assertTrue(UserManager.instance().getAge() < 18);
		// After a minor logs in, the minor's ID number must be a key in the preferences file named
		// here.
		assertTrue(cert.getSharedPreferences("LittleSDKAllUser", 0).contains(MINOR_ID));
		assertTrue(floatShown());
		// A minor's login is followed by another container screen with function code 15, whose
		// content text is the addiction_alert_11 resource.
		ContainerActivity notice = next(cert, ContainerActivity.class);
		assertEquals(15, notice.getFunctionCode());
		assertEquals(LoginViewTest.string(cert, "addiction_alert_11"), text(notice, "tv_content"));
		click(notice, "btn_ok"); // only closes the notice: the player stays logged in
		assertTrue(notice.isFinishing());
		assertTrue(floatShown());
	}

	@Test
	public void realNameChecksNameAndIdNumber() {
		click(cert, "btn_ok");
		assertEquals("请输入真实姓名", lastToast());
		type(cert, "edit_user", "张三");
		click(cert, "btn_ok");
		assertEquals("请输入身份证号", lastToast());
		// Dropping the first character leaves 17 digits, which is neither of the accepted lengths.
		type(cert, "edit_id", ADULT_ID.substring(1));
		click(cert, "btn_ok");
		assertEquals("身份证号应为15位或18位", lastToast());
		// The first 17 characters plus 8 keep the 18-digit length but change the last digit from
		// ADULT_ID's 7. The rejection toast is awaited with until rather than read at once.
		type(cert, "edit_id", ADULT_ID.substring(0, 17) + "8");
		click(cert, "btn_ok");
		until(() -> toasted("身份证号有误"));
		// A rejected ID must neither answer the game's login nor close the screen.
		assertFalse(gameGot("loginCallback"));
		assertFalse(cert.isFinishing());
	}

	@Test
	public void policyScreenOpensFromRealNameAndGoesBack() {
		click(cert, "btn_authen_tips");
		ContainerActivity policy = next(cert, ContainerActivity.class);
		assertEquals(14, policy.getFunctionCode());
		click(policy, "btn_back");
		// Going back must leave result code 14, the same as the policy screen's function code.
		assertEquals(14, shadowOf(policy).getResultCode());
		assertTrue(policy.isFinishing());
	}
}
