/*
 * Checks UserManager's saved account list and its online-time counters. The first test fills the
 * list past its size, reads the SharedPreferences it writes, checks that the password is stored
 * AES-encrypted, and reloads the list in a new instance; the second checks when a stored online
 * time still counts and when it starts again from zero.
 */
package com.brinefen.sdk.imp.middle.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import com.brinefen.sdk.imp.middle.data.LoginInfo;
import com.brinefen.sdk.imp.middle.data.UserInfo;
import com.brinefen.sdk.utils.AES;
import com.brinefen.sdk.utils.CommonUtils;
import com.talneto.sanguo.Host;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
	private AppActivity game;
	private UserManager users;

	@Before
	public void setUp() {
		Host.reset();
		game = Host.startGame();
		users = UserManager.instance();
	}

	private void login(String phone) {
		long last = System.currentTimeMillis();
		// Waiting for the clock to move gives every put a distinct, later time, so the list order
		// is well defined.
		Host.until(() -> System.currentTimeMillis() > last); // each login later than the one before
		users.put(phone, "pw" + phone);
	}

	private static List<String> names(UserManager m) {
		List<String> names = new ArrayList<>();
		for (UserInfo u : m.getUserInfoList()) {
			names.add(u.getUsername());
		}
		return names;
	}

	@Test
	public void keepsTheFiveLatestAccountsEncrypted() throws Exception {
		for (int i = 1; i <= 5; i++) {
			login("1380000000" + i);
		}
		login("13800000001");
		login("13800000006");
		// Trace: logins 1 to 5, then 1 again, then 6; 2 is now the oldest and is dropped, and 1
		// sits behind 6.
		List<String> latest = List.of("13800000006", "13800000001", "13800000005", "13800000004", "13800000003");
		assertEquals(latest, names(users));
		SharedPreferences saved = game.getSharedPreferences("LittleSDKUserList", 0);
		// One preference entry per account, keyed by phone number.
		assertEquals(5, saved.getAll().size());
		String stored = saved.getString("13800000006", "");
		assertFalse(stored, stored.contains("pw13800000006"));
		// The stored JSON's password field decrypts with UserManager.KEY back to the plain
		// password.
		assertEquals("pw13800000006", new AES(UserManager.KEY).InvCipher(new JSONObject(stored).getString("password")));
		// The round trips also cover a short key and one with non-ASCII characters.
		for (String key : new String[] {"short key", "密钥GGOD_WHO_K#@*&^M321"}) {
			assertEquals("pw13800000006", new AES(key).InvCipher(new AES(key).Cipher("pw13800000006")));
		}
		UserManager next = new UserManager(); // the next start reads them back
		next.init(game);
		assertEquals(latest, names(next));
	}

	private void touristTime(int seconds, long loginDay) {
		game.getSharedPreferences("LittleSDKUser", 0).edit().putString("tourist_info",
				"{\"id\":\"tourist_info\",\"onlineTime\":" + seconds + ",\"loginTime\":" + loginDay + "}").commit();
		users.startTouristTimer();
	}

	@Test
	public void onlineTimeRestartsOnANewDayAndTouristTimeAfterFourteenDays() {
		long today = CommonUtils.instance().getCurrentDay(), day = 86400;
		// A LoginInfo dated today keeps its 5000 seconds; one dated yesterday (today minus 86400)
		// is reset to 0 by startTimer.
		users.put(new LoginInfo("ID1", 5000, today));
		users.startTimer("ID1");
		assertEquals(5000, users.getOnlineTime());
		users.put(new LoginInfo("ID2", 5000, today - day));
		users.startTimer("ID2");
		assertEquals(0, users.getOnlineTime());
		// The tourist's time survives a login 13 days back but is reset for one 15 days back.
		touristTime(3000, today - 13 * day);
		assertEquals(3000, users.getTouristOnlineTime());
		touristTime(3000, today - 15 * day);
		assertEquals(0, users.getTouristOnlineTime());
	}
}
