/*
 * Checks YoFiSdkImp's reporting and screen openers after a login through Host. stages collects the
 * stage numbers sent to one report path, sorted and printed as a list, so the order in which
 * reports arrive does not matter. bindPhone and identity must each start ContainerActivity with
 * their function code and the current access token, keep the caller's extras, and answer the
 * callback.
 */
package com.brinefen.sdk.imp.middle;

import static com.talneto.sanguo.Host.game;
import static com.talneto.sanguo.Host.loggedIn;
import static com.talneto.sanguo.Host.next;
import static com.talneto.sanguo.Host.reports;
import static com.talneto.sanguo.Host.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.activity.ContainerActivity;
import com.talneto.sanguo.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoFiSdkImpTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	private static String stages(String path) {
		return reports(path).stream().map(r -> r.optInt("stage")).sorted().collect(Collectors.toList()).toString();
	}

	@Test
	public void theSdkReportsItsOwnStages() {
		loggedIn();
		// Polls until both reports reach the server, since they are sent after login returns.
		until(() -> reports("report/sdkStage").size() == 2);
		assertEquals("[10, 30]", stages("report/sdkStage")); // init, login
	}

	@Test
	public void bindPhoneAndIdentityOpenTheirScreensWithTheToken() {
		AppActivity game = loggedIn();
		List<String> answers = new ArrayList<>();
		IFlashCallback cb = new IFlashCallback() {
			public void onSuccess(String s) {
				// "ok" + s equals "ok" only when s is empty, so the final assertion also shows
				// each success carried an empty result.
				answers.add("ok" + s);
			}

			public void onFailed(int code) {
				answers.add("failed" + code);
			}
		};
		YoFiSDK.bindPhone(game, new Intent().putExtra("SHOW_BACK", true), cb);
		ContainerActivity bind = next(game, ContainerActivity.class);
		// Function code 9 selects the bind-phone screen; 12 below selects real-name identity.
		assertEquals(9, bind.getFunctionCode());
		assertEquals(YoFiSdkImp.instance().getAccessToken(), bind.getIntent().getStringExtra("ACCESS_TOKEN"));
		assertEquals(true, bind.getIntent().getBooleanExtra("SHOW_BACK", false)); // the caller's extras kept
		YoFiSDK.identity(game, new Intent(), cb);
		ContainerActivity identity = next(game, ContainerActivity.class);
		assertEquals(12, identity.getFunctionCode());
		assertEquals(YoFiSdkImp.instance().getAccessToken(), identity.getIntent().getStringExtra("ACCESS_TOKEN"));
		assertEquals("[ok, ok]", answers.toString());
	}
}
