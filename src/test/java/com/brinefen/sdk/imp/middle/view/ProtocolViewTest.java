/*
 * Walks from the game's login call through the login screen to the register screen. It checks that
 * the terms and privacy buttons each open a protocol page. Each page's web view must load the
 * matching page of the test gateway, and its title must name that page.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.brinefen.sdk.imp.middle.view.FloatViewTest.id;
import static com.brinefen.sdk.imp.middle.view.FloatViewTest.string;
import static com.talneto.sanguo.Host.click;
import static com.talneto.sanguo.Host.next;
import static com.talneto.sanguo.Host.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.talneto.sanguo.Host;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolViewTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	/**
	 * Function code 11 marks the protocol page each button is expected to open.
	 */
	private static ContainerActivity open(ContainerActivity register, String button) {
		click(register, button);
		ContainerActivity page = next(register, ContainerActivity.class);
		assertEquals(11, page.getFunctionCode());
		return page;
	}

	private static String url(ContainerActivity page) {
		return shadowOf((WebView) page.findViewById(id("wv_protocol"))).getLastLoadedUrl();
	}

	@Test
	public void registerScreenOpensTheTermsAndPrivacyPagesOfTheDebugHost() {
		AppActivity game = Host.startGame();
		game.login();
		ContainerActivity login = next(game, ContainerActivity.class);
		click(login, "btn_register");
		ContainerActivity register = next(login, ContainerActivity.class);
		// Each click starts its own page, taken in turn from the activities the register screen
		// started.
		ContainerActivity terms = open(register, "btn_profile");
		assertEquals("http://test.sdk.gateway.example/sdk/api/v1/h5/userAgreement.html", url(terms));
		assertEquals("用户协议", text(terms, "tv_title"));
		ContainerActivity privacy = open(register, "btn_private_profile");
		assertEquals("http://test.sdk.gateway.example/sdk/api/v1/h5/privacyPolicy.html", url(privacy));
		assertEquals(string("private_profile"), text(privacy, "tv_title"));
	}
}
