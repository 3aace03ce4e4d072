/*
 * Each test drives the app through a script of commands run by a new Device and checks the
 * returned transcript. Before each test, the stub server's data starts again from its seed. The
 * transcript echoes each command as "> command" among the toast, dialog, started and screen lines.
 * Some tests also read the app's shared preferences.
 */
package com.zenrotro.localstrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.zenrotro.device.Device;
import com.zenrotro.device.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Login, register, reset password, account setup, the "me" tab and the shared answers to failed
 * requests.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Logs in as the seeded user 13800000001 with password 123456. The trailing newline lets
	 * further commands be appended directly.
	 */
	static final String LOGIN = "start LoginActivity\ntype login_username 13800000001\ntype login_password 123456\nclick login_button\n";

	/**
	 * An empty override string posts "{}", so every test starts from the seed unchanged.
	 */
	@Before
	public void seed() throws Exception {
		StubServer.reset("");
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	@Test
	public void loginRefusesAShortPhoneAndAWrongPasswordThenStoresTheSessionAndBindsPush() throws Exception {
		// While user/login is down, the 10-digit "1380000000" is refused as a bad format and the
		// valid pair gets the network notice. After the bare "server" line, password 000000 gets
		// the error dialog. The WeChat button is clicked, and 123456 then logs in.
		String s = new Device().run("server \"down\": [\"user/login\"]\nstart LoginActivity\ntype login_username 1380000000"
				+ "\nclick login_button\nshow\ntype login_username 13800000001\ntype login_password 123456\nclick login_button\nshow\nserver"
				+ "\ntype login_password 000000\nclick login_button\nshow\nclick 朕知道了\nclick login_by_wechat\ntype login_password 123456"
				+ "\nclick login_button\nshow");
		assertTrue(s, s.contains("toast: 手机号码格式不正确"));
		// a login that the network lost can be tried again
		assertTrue(s, s.contains("toast: 网络不给力，请稍后再试\n> server\n> type login_password 000000\n> click login_button\n> show"));
		assertTrue(s, s.contains("dialog: AlertDialog: 提示 / 用户名或密码错误"));
		// the WeChat SDK finds no WeChat app and the button does nothing
		assertTrue(ShadowLog.getLogsForTag("wxpay").get(0).msg.equals("reg app faild"));
		// The seeded user's id is "1", and the stored session key has 32 characters.
		assertEquals("1", prefs("appinfo").getString("user_id", null));
		assertEquals(32, prefs("appinfo").getString("sessionkey", "").length());
		assertEquals("13800000001", prefs("appinfo").getString("cell_number", null));
		// The push account is "uid_" followed by the user id 1.
		assertEquals("uid_1", prefs("xg_push").getString("account", null));
		// After a successful login, the login screen closes and no screen is left open.
		assertTrue(s, s.endsWith("screen: none, every screen is closed\n"));
	}

	@Test
	public void registerTakesTheSmsCodeOnlyForANewPhoneAndTheAccountThenLogsIn() throws Exception {
		// 13800000002 is already registered and is refused. For 13900000003, the wrong code 000000
		// fails and the code sent to that phone succeeds. The new account then logs in.
		String s = new Device().run("start RegisterActivity\ntype reg_cell_number 13800000002\nclick sendsms_button\nshow"
				+ "\ntype reg_cell_number 13900000003\nclick sendsms_button\ntype reg_password abc123\ntype reg_sms_code 000000"
				+ "\nclick reg_button\nshow\ntype reg_sms_code {sms:13900000003}\nclick reg_button\nshow\nfollow"
				+ "\ntype login_username 13900000003\ntype login_password abc123\nclick login_button\nstart MyInfoActivity\nshow");
		assertTrue(s, s.contains("toast: 该手机号已注册"));
		assertTrue(s, s.contains("toast: 注册失败，验证码错误"));
		assertTrue(s, s.contains("toast: 恭喜，注册成功\nstarted: .LoginActivity"));
		// The default name of a new account ends in "0003", the last four digits of 13900000003.
		assertTrue(s, s.contains("user_name TextView \"欢迎你，用户0003\""));
	}

	@Test
	public void resetPasswordNeedsTwoEqualPasswordsAndReplacesTheOldOne() throws Exception {
		// The passwords 111111 and 222222 differ and are refused. Once they match, the reset
		// succeeds, the old 123456 in LOGIN gets the error dialog, and 111111 logs in.
		String s = new Device().run("start ResetPasswordActivity\ntype reg_cell_number 13800000001\nclick sendsms_button"
				+ "\ntype reg_sms_code {sms:13800000001}\ntype reg_password 111111\ntype again_password 222222\nclick submit_button\nshow"
				+ "\ntype again_password 111111\nclick submit_button\nshow\n" + LOGIN + "show\nclick 朕知道了\ntype login_password 111111"
				+ "\nclick login_button\nstart MyInfoActivity\nshow");
		assertTrue(s, s.contains("toast: 两次密码必须一致"));
		assertTrue(s, s.contains("toast: 密码重置成功"));
		assertTrue(s, s.contains("dialog: AlertDialog: 提示 / 用户名或密码错误"));
		assertTrue(s, s.contains("user_name TextView \"欢迎你，小明\""));
	}

	@Test
	public void accountChangesShowOnReturnAndAfterARestart() throws Exception {
		// An empty nickname is refused first. Then the nickname, sex, school, mobile (with its SMS
		// code) and picture are changed.
		String s = new Device().run(LOGIN + "start AccountSetupActivity\nclick nickname\nfollow\ntype nickname\nclick btn_ok\nshow"
				+ "\ntype nickname 明明\nclick btn_ok\nclick sex\nclick 女\nclick schoolname\nfollow\ntype schoolNameEdit 长安大学\nclick btn_ok"
				+ "\nclick mobile\nfollow\ntype mobile 13900000009\nclick btn_send\ntype code {sms:13900000009}\nclick btn_ok"
				+ "\nclick line_user_pic\nclick 选择本地图片\npick src/main/res/drawable/tu5.png\npick\nshow\nstart AccountSetupActivity\nshow");
		assertTrue(s, s.contains("toast: 昵称不能为空"));
		// "returned" runs from the last "> pick" to the last "> start". It holds the setup screen
		// as it looks on coming back.
		String returned = s.substring(s.lastIndexOf("> pick"), s.lastIndexOf("> start"));
		// "restarted" is the freshly started setup screen.
		String restarted = s.substring(s.lastIndexOf("> start"));
		for (String screen : new String[] { returned, restarted }) {
			for (String view : new String[] { "user_pic ImageView (image 320x320)", "nickname_view TextView \"明明\"", "sex_view TextView \"女\"",
					"school_view TextView \"长安大学\"", "mobile_view TextView \"13900000009\"" }) {
				assertTrue(screen, screen.contains(view));
			}
		}
		assertTrue(returned, returned.contains("toast: 恭喜，上传成功"));
	}

	@Test
	public void meTabLeadsToLoginThenShowsTheUserAndTheCardsWithTheirLinks() throws Exception {
		String s = new Device().run("start\nclick RadioButton2\nshow\nfollow\ntype login_username 13800000001\ntype login_password 123456"
				+ "\nclick login_button\nclick view_card_dizhu\nclick active_qujiang\nclick signed_up_activity\nclick collected_activity"
				+ "\nclick top_set\nshow");
		assertTrue(s, s.contains("toast: 请先登录\nstarted: .LoginActivity"));
		// Only the final screen, from the last "> show" onward, is checked.
		String in = s.substring(s.lastIndexOf("> show"));
		assertTrue(in, in.contains("user_name TextView \"欢迎你，小明\"\n          ishidizhu LinearLayout"));
		assertTrue(in, in.contains("vipcard_num TextView \"100000000001\"\n            vipendtime TextView \"有效期至 2026/09/21\"\n"
				+ "            dz_qrcode ImageView (image 120x120)"));
		assertTrue(in, in.contains("noqujiang LinearLayout"));
		// The started lines follow the click order. The card screen gets the seeded card number in
		// a nested bundle.
		assertTrue(in, in.contains("started: .MemberDIZhuActivity Bundle[{bundle=Bundle[{vipcard_id=100000000001}]}]\n"
				+ "started: .ActivationQuJiangActivity\nstarted: .SignedUpMainActivity\nstarted: .MyCollectActivity\nstarted: .AccountSetupActivity"));
	}

	@Test
	public void anUnknownSessionLeadsToLoginAndFailuresGiveTheirNotices() throws Exception {
		// The first setup start ends at the login screen. With user/getuserinfo down, the second
		// start gives the network notice. Buying card type 1 is then refused with the server's
		// login message.
		String s = new Device().run(LOGIN + "server\nstart AccountSetupActivity\nshow\nserver \"down\": [\"user/getuserinfo\"]"
				+ "\nstart AccountSetupActivity\nshow\nstart BuyCardActivity card_type=int:1\ntype cell_number 13800000001\nclick do_pay\nshow");
		assertTrue(s, s.contains("toast: 请先登录\nstarted: .LoginActivity"));
		assertTrue(s, s.contains("toast: 网络不给力，请稍后再试"));
		// the server's message for a refused order
		assertTrue(s, s.substring(s.lastIndexOf("> show")).contains("toast: 请先登录"));
	}
}
