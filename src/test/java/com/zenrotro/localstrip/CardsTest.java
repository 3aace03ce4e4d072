/*
 * Drives the app through scripted Device sessions against StubServer to check the card screens:
 * buying a card, activating one with an SMS code, and showing a card's holder and QR code. Each
 * test runs after seed empties the stub server, so request counts and stored orders start from
 * nothing. Device.run executes a plain-text script step by step and returns a transcript of
 * toasts, started screens and shown views, which the assertions search. Login steps are prepended
 * as a string, so the screen under test runs for a logged-in user.
 */
package com.zenrotro.localstrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.zenrotro.device.Device;
import com.zenrotro.device.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Buying, activating and showing member cards.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

	/**
	 * Logs in as the second account; tests put it before a script so that the screens after it run
	 * for that user.
	 */
	static final String LOGIN2 = "start LoginActivity\ntype login_username 13800000002\ntype login_password 654321\nclick login_button\n";

	@Before
	public void seed() throws Exception {
		StubServer.reset("");
	}

	@Test
	public void buyingACardRefusesAShortPhoneAndOrdersItForWeChatPay() throws Exception {
		// The first pay click has a seven-digit phone, which is refused before any order is
		// placed. The second has eleven digits and one increase, and it places the only order.
		String s = new Device().run(LOGIN2 + "start BuyCardActivity card_type=int:1\ntype cell_number 1380000\nclick do_pay\nshow"
				+ "\ntype cell_number 13800000002\nclick btn_increase\nclick do_pay\nshow");
		assertTrue(s, s.contains("activity_title TextView \"星途出游大学生游玩年票\""));
		assertTrue(s, s.contains("do_pay Button bg #00b59c \"微信支付\""));
		assertTrue(s, s.contains("toast: 请输入11位手机号码"));
		// One order for two pay clicks shows that the short phone never reached the server.
		assertEquals(1, StubServer.requests("order/orderVip"));
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("appinfo", 0);
		assertEquals("38", prefs.getString("card_product_id", null));
		// The order number is kept as a 14-character string in the appinfo preferences, where
		// later pay steps read it back.
		assertEquals(14, prefs.getString("order_num", "").length());
		// the unpaid order went to WeChat pay and the screen closed
		assertTrue(s, s.endsWith("screen: none, every screen is closed\n"));
	}

	@Test
	public void activationNeedsEveryFieldTheSmsCodeAndAnUnsoldCardThenTheMeTabShowsIt() throws Exception {
		// Each submit clears one more hurdle: first no SMS code, then a wrong code with an unknown
		// card code, then a wrong code with an unsold card code, and last the code sent to the
		// phone.
		String s = new Device().run(LOGIN2 + "start ActivationDiZhuActivity\ntype user_name 李红\ntype idcard 610102199902021234"
				+ "\ntype cell_num 13800000002\ntype school_name 西安交通大学\ntype id_student 2017002\nclick submit_button\nshow"
				+ "\nclick sendsms_button\ntype code 000000\ntype recharge_code DZ9999\nclick submit_button\nshow\ntype recharge_code DZ0002"
				+ "\nclick submit_button\nshow\ntype code {sms:13800000002}\nclick submit_button\nshow\nfollow\nclick RadioButton2\nshow");
		assertTrue(s, s.contains("toast: 验证码不能为空"));
		assertTrue(s, s.contains("toast: 年卡激活失败，激活码无效"));
		assertTrue(s, s.contains("toast: 年卡激活失败，验证码错误"));
		assertTrue(s, s.contains("toast: 年卡激活成功\nstarted: .MainActivity Bundle[{bundle=Bundle[{tabIndex=2}]}]"));
		// The me tab lists the activated card inside its own layout, under the number the server
		// gave it.
		assertTrue(s, s.contains("ishidizhu LinearLayout\n            vipcard_num TextView \"100000000002\""));
	}

	@Test
	public void aCardShowsItsHolderAndQrCodeFromTheServerThenFromTheCache() throws Exception {
		Device d = new Device();
		String s = d.run(AccountsTest.LOGIN + "start MemberDIZhuActivity bundle/vipcard_id=100000000001\nshow");
		// the QR code reads back as the card's id
		Bitmap qr = ((BitmapDrawable) ((ImageView) d.find("qrcode")).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		LuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
		assertEquals("100000000001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
		// Trace of the card requests: the first start of card ...001 above fetched it. Here the
		// repeat of ...001 is answered from the cache, and ...002, which the server does not hold,
		// costs one request, so the total is 2.
		s = d.run("start MemberDIZhuActivity bundle/vipcard_id=100000000001\nstart MemberDIZhuActivity bundle/vipcard_id=100000000002\nshow");
		assertTrue(s, s.contains("username TextView \"王小明\""));
		assertTrue(s, s.contains("idcard TextView \"610102199801011234\""));
		assertTrue(s, s.contains("vip_card TextView \"100000000001\""));
		assertTrue(s, s.contains("qrcode ImageView (image 280x280)"));
		assertEquals(2, StubServer.requests("user/myCardInfo"));
		assertTrue(s, s.endsWith("toast: 没有这张卡\n"));
		// the other card's screen keeps no reply without a card either
		s = d.run("start MemberQuJiangActivity bundle/vipcard_id=100000000009\nstart MemberQuJiangActivity bundle/vipcard_id=100000000009\nshow");
		// Both starts of the missing card go to the server, which takes the count from 2 to 4.
		assertEquals(4, StubServer.requests("user/myCardInfo"));
		assertTrue(s, s.endsWith("toast: 没有这张卡\n"));
	}
}
