/*
 * Checks the second account flow under the ui package: login, register, password reset and phone
 * change. All of them run through ui.LoginActivity and its fragments against StubServer's v2 data.
 * Results are read back from LocalsTrip's stored account fields, so each test proves what the app
 * kept and not only what it showed. Captcha limits come from the server data seeded in reset,
 * which records send times per phone.
 */
package com.zenrotro.localstrip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrotro.device.Device;
import com.zenrotro.device.StubServer;
import com.zenrotro.localstrip.LocalsTrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The other version's login and sign-up fragments: login, register, password reset and phone
 * change, and the captcha's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class V2AccountsTest {

	/**
	 * Logs in as the account with phone ...0002 and password 222222, the account that the
	 * phone-change test moves.
	 */
	static final String LOGIN = "start ui.LoginActivity\ntype fragment_login_phone 13700000002\ntype fragment_login_password 222222"
			+ "\nclick fragment_login_login_btn\n";

	@Before
	public void seed() throws Exception {
		StubServer.reset("");
	}

	@Test
	public void loginNeedsSixCharactersAndTheRightPasswordAndKeepsTheAccount() throws Exception {
		// Three tries: a five-character password refused by the app, a wrong six-character one
		// refused by the server, and then the right one.
		String s = new Device().run("start ui.LoginActivity\ntype fragment_login_phone 13700000001\ntype fragment_login_password 12345"
				+ "\nclick fragment_login_login_btn\ntype fragment_login_password 000000\nclick fragment_login_login_btn\nshow"
				+ "\ntype fragment_login_password 111111\nclick fragment_login_login_btn\nshow");
		assertTrue(s, s.contains("toast: 请输入密码\ntoast: 登陆失败"));
		assertTrue(s, s.endsWith("screen: none, every screen is closed\n"));
		// A successful login stores the uid, name and password, and the screen closes itself.
		assertEquals("101", LocalsTrip.getUid());
		assertEquals("老王", LocalsTrip.getName());
		assertEquals("111111", LocalsTrip.getPassword());
		assertTrue(LocalsTrip.isLogin());
	}

	@Test
	public void registerRefusesATakenOrBadPhoneAndAWrongCaptchaThenLogsIn() throws Exception {
		// The captcha request starts down, and the bare server step brings it back. Then a taken
		// phone, a phone that breaks the format and a new phone are tried in turn.
		String s = new Device().run("server \"down\": [\"v2/captcha\"]\nstart ui.LoginActivity\nmenu action_settings"
				+ "\ntype fragment_sign_up_input_phone 13700000002\nclick fragment_sign_up_captcha_btn\nshow\nserver\nclick fragment_sign_up_captcha_btn"
				+ "\nshow\ntype fragment_sign_up_input_phone 23900000005\nclick fragment_sign_up_captcha_btn\nshow"
				+ "\ntype fragment_sign_up_input_password 123456\ntype fragment_sign_up_input_phone 13900000005\nclick fragment_sign_up_captcha_btn"
				+ "\ntype fragment_sign_up_input_captcha 000000\nclick fragment_sign_up_next_btn\ntype fragment_sign_up_commit_name 新人\nclick 女"
				+ "\nclick fragment_sign_up_commit_btn\nshow\ntype fragment_sign_up_input_captcha {sms:13900000005}\nclick fragment_sign_up_commit_btn\nshow");
		// a server that can't be reached lets the code be asked for again
		assertTrue(s, s.contains("toast: 服务器内部错误，请稍后再试\n> server\n> click fragment_sign_up_captcha_btn\n> show"));
		assertTrue(s, s.contains("toast: 手机号码已经存在"));
		assertTrue(s, s.contains("toast: 手机号码格式不匹配"));
		// the server, not the app, knows the code: it refuses a wrong one
		assertTrue(s, s.contains("> click fragment_sign_up_commit_btn\n> show\nscreen: ui.LoginActivity"));
		assertTrue(s, s.endsWith("screen: none, every screen is closed\n"));
		assertEquals("新人", LocalsTrip.getName());
		assertEquals("女", LocalsTrip.getGender());
		assertEquals("13900000005", LocalsTrip.getPhone());
	}

	@Test
	public void resetPasswordTakesAKnownPhoneOneCaptchaAMinuteAndThreeADay() throws Exception {
		// Seconds, the unit of the send times seeded below.
		long now = System.currentTimeMillis() / 1000;
		// Three sends, two hours, one hour and half an hour ago, all fall within one day, so a
		// fourth send to this phone hits the daily limit.
		StubServer.reset("\"v2\": {\"sent\": {\"13700000003\": [" + (now - 7200) + ", " + (now - 3600) + ", " + (now - 1800) + "]}}");
		// In order: an unknown phone, the phone at its daily limit, a reset of ...0002 to 654321,
		// a second captcha for it at once, and then a login with the new password.
		String s = new Device().run("start ui.LoginActivity\nclick fragment_login_get_password\ntype fragment_sign_up_input_phone 13900000007"
				+ "\nclick fragment_sign_up_captcha_btn\nshow\ntype fragment_sign_up_input_phone 13700000003\nclick fragment_sign_up_captcha_btn\nshow"
				+ "\ntype fragment_sign_up_input_phone 13700000002\nclick fragment_sign_up_captcha_btn\ntype fragment_sign_up_input_captcha {sms:13700000002}"
				+ "\ntype fragment_sign_up_input_password 654321\nclick fragment_sign_up_next_btn\nshow\nstart ui.LoginActivity"
				+ "\nclick fragment_login_get_password\ntype fragment_sign_up_input_phone 13700000002\nclick fragment_sign_up_captcha_btn\nshow"
				+ "\nback\ntype fragment_login_phone 13700000002\ntype fragment_login_password 654321\nclick fragment_login_login_btn");
		assertTrue(s, s.contains("toast: 手机号码不存在"));
		assertTrue(s, s.contains("toast: 当天发送短信数超过3次"));
		// The second captcha for the same phone comes seconds after the first, inside the limit of
		// one a minute.
		assertTrue(s, s.contains("toast: 发送短信过于频繁,请稍后再试"));
		// Uid 102 after logging in with 654321 shows that the reset stored the new password.
		assertEquals("102", LocalsTrip.getUid());
	}

	@Test
	public void thePhoneChangesOnlyAfterTheOldAccountIsVerified() throws Exception {
		// The int extra 2 opens the check of the old account. A wrong password is tried first,
		// then the right one, then the new phone with its captcha.
		String s = new Device().run(LOGIN + "start ui.LoginActivity type=int:2\ntype fragment_login_phone 13700000002"
				+ "\ntype fragment_login_password 000000\nclick fragment_login_login_btn\nshow\ntype fragment_login_password 222222"
				+ "\nclick fragment_login_login_btn\ntype fragment_sign_up_input_phone 13900000008\nclick fragment_sign_up_captcha_btn"
				+ "\ntype fragment_sign_up_input_captcha {sms:13900000008}\ntype fragment_sign_up_input_password 222222"
				+ "\nclick fragment_sign_up_next_btn\nshow");
		assertTrue(s, s.contains("action_bar_title TextView \"验证旧手机号\"") && s.contains("toast: 原账户验证错误"));
		assertTrue(s, s.endsWith("screen: none, every screen is closed\n"));
		// The stored phone follows the change.
		assertEquals("13900000008", LocalsTrip.getPhone());
		LocalsTrip.setLogout();
		// Logged out, only the password is typed. Uid 102 shows that the same account is reached
		// after the change.
		new Device().run("start ui.LoginActivity\ntype fragment_login_password 222222\nclick fragment_login_login_btn");
		assertEquals("102", LocalsTrip.getUid());
	}
}
