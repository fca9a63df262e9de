/*
 * Covers the register screen. A registration with the SMS code hands over to the real-name screen
 * with a direct-login flag and an access token. The screen checks its fields in a fixed order
 * before any request is sent, and a terms check box gates the register button.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.brinefen.sdk.imp.middle.view.LoginViewTest.PHONE;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.open;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.register;
import static com.brinefen.sdk.imp.middle.view.LoginViewTest.toasted;
import static com.talneto.sanguo.Host.click;
import static com.talneto.sanguo.Host.lastToast;
import static com.talneto.sanguo.Host.next;
import static com.talneto.sanguo.Host.type;
import static com.talneto.sanguo.Host.until;
import static com.talneto.sanguo.Host.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.talneto.sanguo.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterViewTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void registeringWithTheSmsCodeOpensTheRealNameScreen() {
		ContainerActivity login = open(Host.startGame());
		ContainerActivity cert = register(login);
		// Function code 12 is the real-name screen. Registering also leaves the login screen
		// finishing and the phone number stored as the default user.
		assertEquals(12, cert.getFunctionCode());
		assertTrue(cert.getIntent().getBooleanExtra("DIRECT_LOGIN", false));
		assertFalse(cert.getIntent().getStringExtra("ACCESS_TOKEN").isEmpty());
		assertTrue(login.isFinishing());
		assertEquals(PHONE, UserManager.instance().getDefaultUser());
	}

	@Test
	public void registerScreenChecksItsFieldsAndTheTerms() {
		ContainerActivity login = open(Host.startGame());
		click(login, "btn_register");
		ContainerActivity reg = next(login, ContainerActivity.class);
		// The first failing check is toasted, in this order: phone present, phone of 11 digits,
		// code present, password present, password length.
		click(reg, "btn_verify");
		assertEquals("请输入手机号", lastToast());
		// A ten-digit number is rejected by both the verify and the register buttons.
		type(reg, "edit_user", "1380000000");
		click(reg, "btn_verify");
		assertEquals("请输入11位手机号", lastToast());
		click(reg, "btn_register");
		assertEquals("请输入11位手机号", lastToast());
		type(reg, "edit_user", PHONE);
		click(reg, "btn_register");
		assertEquals("请输入验证码", lastToast());
		type(reg, "edit_verify", "123456");
		click(reg, "btn_register");
		assertEquals("请输入密码", lastToast());
		// Passwords of 5 and 21 characters are both refused, so the accepted length is 6 to 20.
		type(reg, "edit_pwd", "12345");
		click(reg, "btn_register");
		assertEquals("密码长度应为6至20位", lastToast());
		type(reg, "edit_pwd", "123456789012345678901");
		click(reg, "btn_register");
		assertEquals("密码长度应为6至20位", lastToast());
		type(reg, "edit_pwd", "secret1");
		for (int i = 0; i < 2; i++) { // hidden, then shown again: a text field throughout
			click(reg, "btn_password_visible");
		}
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) view(reg, "edit_pwd")).getInputType());
		// All local checks pass, so the request reaches the server, which refuses the code.
		click(reg, "btn_register");
		until(() -> toasted("验证码错误"));
		// Unticking the terms hides the tick and disables the register button, and ticking again
		// re-enables it.
		click(reg, "btn_check");
		assertEquals(View.GONE, view(reg, "img_check").getVisibility());
		assertFalse(view(reg, "btn_register").isEnabled());
		click(reg, "btn_check");
		assertTrue(view(reg, "btn_register").isEnabled());
	}
}
