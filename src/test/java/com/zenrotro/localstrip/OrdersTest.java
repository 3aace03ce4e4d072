/*
 * Checks the activity detail screen's collect, share and sign-up, the free and paid sign-up flows,
 * the signed-up orders split into tabs with their refundable codes, and the collected list with
 * its paging. Every test starts from an emptied StubServer. Most tests log in with
 * AccountsTest.LOGIN partway through, so one script covers both the logged-out and the logged-in
 * paths. A paid sign-up stays unpaid until StubServer.pay is given the order number that the app
 * stored in its appinfo preferences.
 */
package com.zenrotro.localstrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrotro.device.Device;
import com.zenrotro.device.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * An activity's detail, sign-up and pay, the signed-up orders, an order's detail and refund, and
 * the collected activities.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Before
	public void seed() throws Exception {
		StubServer.reset("");
	}

	@Test
	public void detailCollectsSharesAndSignsUpOnlyWhenLoggedIn() throws Exception {
		// Logged out, the script tries collect and sign-up. Logged in, two collects add then
		// remove, and share and sign-up run. A last start, made as if from a push, names activity
		// 105.
		String s = new Device().run("start ActivityDetailActivity activity_id=101\nclick add_collect\nclick signup\nshow\n" + AccountsTest.LOGIN
				+ "start ActivityDetailActivity activity_id=101\nclick add_collect\nshow\nclick add_collect\nshow\nclick share\nclick signup\nshow"
				+ "\nstart ActivityDetailActivity com.tencent.android.tpush.custom_content={\"activity_id\":\"105\"}\nshow\nclick signup\nshow");
		// Logged out, collect gives a login-first toast, and sign-up gives another toast and opens
		// the login screen.
		assertTrue(s, s.contains("toast: 请先登录后，再试\ntoast: 请先登录\nstarted: .LoginActivity"));
		assertTrue(s, s.contains("toast: 收藏成功") && s.contains("toast: 取消成功"));
		// The first message under the share tag records that sharing could not register the app.
		assertEquals("reg app faild", ShadowLog.getLogsForTag("share").get(0).msg);
		assertTrue(s, s.contains("started: .SignupAcitivity Bundle[{activity_id=101}]"));
		// the tap on a push notification names the activity, whose member rule then holds
		assertTrue(s, s.contains("webview WebView url=http://app.example/api/detail/activityDetail/activity_id/105"));
		assertTrue(s, s.substring(s.lastIndexOf("> click signup")).contains("toast: 此为会员专属活动，您不能参与\n"));
		// No sign-up screen opens for 105, so the member rule stopped it.
		assertFalse(s, s.contains("activity_id=105}]"));
	}

	@Test
	public void aFreeSignUpCompletesOnceAndShowsInTheRunningTab() throws Exception {
		// First comes activity 999, while logged out and unknown to the server. Then the script
		// signs up for 102 twice, and the second run must end with the already-signed-up toast.
		String s = new Device().run("start SignupAcitivity activity_id=999\nshow\n" + AccountsTest.LOGIN
				+ "start ActivityDetailActivity activity_id=102\nclick signup\nfollow\nrow signup_list 0"
				+ "\nshow\nclick 是\nfollow\nclick do_pay\nfollow\nshow\nstart SignupAcitivity activity_id=102\nrow signup_list 0\nclick 是\nfollow"
				+ "\nclick do_pay\nshow");
		// an activity that the server does not know has nothing to sign up for
		assertTrue(s, s.contains("signup_list ListView\n"));
		// The logged-in user is a member, so the app asks before buying, and the "是" click answers
		// yes.
		assertTrue(s, s.contains("dialog: AlertDialog: 提示 / 你已经是会员，可以免费参加，还要买么？"));
		assertTrue(s, s.contains("toast: 报名成功"));
		assertTrue(s, s.contains("screen: SignedUpMainActivity [tab SignedUpInActivity]"));
		// A free activity's order totals 0.00.
		assertTrue(s, s.contains("0: 大雁塔夜游 | 数量： | 1 |   总价：￥ | 0.00 |"));
		assertTrue(s, s.endsWith("toast: 已经报名过\n"));
	}

	@Test
	public void aPaidSignUpStaysUnpaidUntilWeChatSaysPaidAndTheLimitHolds() throws Exception {
		Device d = new Device();
		// Logged out, a valid phone and pay lead to the login screen. Logged in, a seven-digit
		// phone is refused, then eleven digits and one increase order two tickets.
		String s = d.run("start SignupAcitivity activity_id=105\nrow signup_list 0\nfollow\ntype cell_number 13800000001\nclick do_pay\nshow"
				+ "\nfollow\nback\n" + AccountsTest.LOGIN + "start SignupAcitivity activity_id=105\nrow signup_list 0\nfollow\ntype cell_number 1380000"
				+ "\nclick do_pay\nshow\ntype cell_number 13800000001\nclick btn_increase\nclick do_pay\nstart SignedUpMainActivity\nshow");
		// logged out, the pay button asks for the login and orders nothing
		assertTrue(s, s.contains("> click do_pay\n> show\nscreen: SignupConfirmActivity") && s.contains("started: .LoginActivity"));
		// One order for three pay clicks: only the logged-in click with a valid phone reaches the
		// server.
		assertEquals(1, StubServer.requests("order/addorder"));
		assertTrue(s, s.contains("toast: 请输入11位手机号码"));
		assertTrue(s, s.contains("toast: 微信支付启动中。。。"));
		// Before payment, the last listing of the orders shows nothing for this activity.
		assertFalse(s, s.substring(s.lastIndexOf("> show")).contains("畅游会员露营"));
		// Marks as paid the order whose number the app stored when ordering.
		StubServer.pay(RuntimeEnvironment.getApplication().getSharedPreferences("appinfo", 0).getString("order_num", null));
		s = d.run("start SignedUpMainActivity\nshow\nstart SignupAcitivity activity_id=101\nrow signup_list 0\nfollow\nclick do_pay\nshow");
		// Two tickets at 20.00 each total 40.00.
		assertTrue(s, s.contains("0: 畅游会员露营 | 数量： | 2 |   总价：￥ | 40.00 |"));
		assertTrue(s, s.endsWith("toast: 已到达购买数量限制，无法继续购买\n"));
	}

	@Test
	public void ordersSplitByStateAndARefundableCodeIsRefundedOnce() throws Exception {
		// The tabs are visited in order: all, then RadioButton1, then RadioButton2. The script
		// then goes back to all, opens row 2 to refund it, and opens row 1 to see an order that
		// cannot be refunded.
		String s = new Device().run(AccountsTest.LOGIN + "start SignedUpMainActivity\nshow\nclick RadioButton1\nshow\nclick RadioButton2\nshow"
				+ "\nclick RadioButton0\nrow all_activity_list 2\nfollow\nclick refund_button\nshow\nback\nrow all_activity_list 1\nfollow\nshow"
				+ "\nback\nclick common_back\nshow");
		// Piece 0 holds the first tab's list; pieces 1 and 2 hold the lists after tabs 1 and 2.
		String[] tabs = s.split("> click RadioButton");
		assertTrue(tabs[0], tabs[0].contains("0: 冬日温泉") && tabs[0].contains("1: 秦岭徒步") && tabs[0].contains("2: 春游华山"));
		// Tabs 1 and 2 split the three orders between them, two and one.
		assertTrue(tabs[1], tabs[1].contains("0: 秦岭徒步") && tabs[1].contains("1: 春游华山") && !tabs[1].contains("冬日温泉"));
		assertTrue(tabs[2], tabs[2].contains("0: 冬日温泉") && !tabs[2].contains("1: "));
		assertTrue(s, s.contains("product_name TextView \"春游华山 成人票\""));
		// After the refund, the first code reads as refunded with no refund button, while the
		// second still offers one.
		assertTrue(s, s.contains("0: 310512345678 | 已退款\n      1: 310598765432 | 未使用 | 退款\ntoast: 退款成功"));
		// a non-refundable order's code offers no refund
		assertTrue(s, s.contains("0: 420011112222 | 未使用\n> back"));
		// the header's back closes the orders
		assertTrue(s, s.endsWith("screen: none, every screen is closed\n"));
	}

	@Test
	public void collectedActivitiesListUntilTheCollectIsTakenBack() throws Exception {
		// Two activities are collected. The second row is then opened and its collect clicked
		// again, which takes it back.
		String s = new Device().run(AccountsTest.LOGIN + "start ActivityDetailActivity activity_id=101\nclick add_collect"
				+ "\nstart ActivityDetailActivity activity_id=103\nclick add_collect\nstart MyCollectActivity\nshow\nrow collect_list 1\nfollow"
				+ "\nclick add_collect\nstart MyCollectActivity\nshow");
		// The newest collect is listed first: 103 before 101.
		assertTrue(s, s.contains("0: 秦岭徒步 | 10/12 | 15 | ￥35.00\n      1: 春游华山 | 10/09 | 150 | ￥88.00\n"));
		assertTrue(s, s.endsWith("0: 秦岭徒步 | 10/12 | 15 | ￥35.00\ntoast: 取消成功\n"));
		// a list of one page asks for no more
		assertEquals(2, StubServer.requests("activity/collectList"));
	}

	@Test
	public void aCollectPageThatTheNetworkLostIsAskedForAgain() throws Exception {
		StringBuilder collect = new StringBuilder(AccountsTest.LOGIN);
		// Collects seven activities, 101 to 107, one more than a page of six, so row 6 needs a
		// second page.
		for (int id = 101; id <= 107; id++) {
			collect.append("start ActivityDetailActivity activity_id=").append(id).append("\nclick add_collect\n");
		}
		String s = new Device().run(collect + "start MyCollectActivity\ndown activity/collectList\nscroll collect_list\nclick loadmore_txt"
				+ "\ndown\npull collect_list\nscroll collect_list\nshow");
		// the footer is no row to open
		assertTrue(s, s.contains("> click loadmore_txt\nnot clickable now\n"));
		// Row 5 closes the first page, and row 6 comes from the page fetched after the network
		// came back.
		assertTrue(s, s.contains("5: 大雁塔夜游 | 10/10 | 15 | 免费\n      6: 春游华山"));
	}
}
