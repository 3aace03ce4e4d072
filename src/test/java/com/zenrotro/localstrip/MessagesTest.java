/*
 * Checks the message tab's paged articles and notices, feedback, push broadcasts and taps on
 * pushed notifications, and the shared back button and crash reporting of the app's screens. Push
 * state lives in MainActivity's static fields, which persist between tests in one JVM, so seed
 * clears them along with the stub server. A push is a broadcast whose custom_content carries a
 * msg_type. A tap on a notification is a MainActivity start with a custom_content extra.
 * Transcripts are split at "> show" to check each screen state in turn.
 */
package com.zenrotro.localstrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;

import com.tencent.bugly.crashreport.CrashReport;
import com.zenrotro.device.Device;
import com.zenrotro.device.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The message tab, feedback, push messages and their taps, and the screens' shared start.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * The %s takes the msg_type: tests send "2" for a notice and "1" for a system message.
	 */
	static final String PUSH = "broadcast com.tencent.android.tpush.action.PUSH_MESSAGE custom_content={\"msg_type\":\"%s\"}\n";

	@Before
	public void seed() throws Exception {
		StubServer.reset("");
		// a new process: the push state that MainActivity keeps in static fields starts empty
		MainActivity.isXige = false;
		MainActivity.tabIndex = "";
		MainActivity.isSystemMsgReddot = false;
		MainActivity.isNoticeMsgReddot = false;
	}

	@Test
	public void articlesPageAsTheListScrollsAndOpenTheirPagesAndNoticesShowTheirDetails() throws Exception {
		// The scroll loads a second page of articles, so row 7 exists. The last show, after going
		// back and tapping the message tab again, lists notices, whose rows hold keyword and value
		// pairs.
		String s = new Device().run(AccountsTest.LOGIN + "start\nclick RadioButton1\nscroll sys_list\nshow\nrow sys_list 7\nfollow\nshow"
				+ "\nback\nclick RadioButton1\nshow");
		assertTrue(s, s.contains("0: 2025-12-29 | 会员权益升级 | 第1期：冬季出行注意事项 | 查看全文\n"));
		assertTrue(s, s.contains("7: 2025-12-22 | 寒假出游指南 | 第8期：冬季出行注意事项 | 查看全文\n"));
		assertTrue(s, s.contains("/page/article8\n"));
		assertTrue(s, s.contains("0: 报名成功 | 2025-12-20 10:00 | 活动： | 春游华山 | 数量： | 2\n"));
		assertTrue(s, s.contains("1: 报名活动开始 | 2025-12-18 09:30 | 活动： | 秦岭徒步 | 时间： | 10/12 | 地点： | 西安\n"));
	}

	@Test
	public void feedbackRefusesEmptyTextAndKeepsWhatIsSent() throws Exception {
		// The first send is empty and refused. The second sends text, and the screen is then
		// reopened to see whether it was kept.
		String s = new Device().run(AccountsTest.LOGIN + "start FeedbackActivity\nclick sendfeed_btn\ntype feedconent_edit 希望增加夜跑活动"
				+ "\nclick sendfeed_btn\nshow\nstart FeedbackActivity\nshow");
		assertTrue(s, s.contains("toast: 内容不能为空\ntoast: 发送成功"));
		// Right after sending, the new text is added as the last row; on reopening, the server's
		// list puts it first.
		assertTrue(s, s.contains("1: 报名页面有点慢\n      2: 希望增加夜跑活动\n"));
		assertTrue(s, s.contains("0: 希望增加夜跑活动\n      1: 活动很好，希望多办几场\n"));
		// a list of one page asks for no more
		assertEquals(2, StubServer.requests("other/feedbackList"));
	}

	@Test
	public void articleAndNoticePagesThatTheNetworkLostAreAskedForAgain() throws Exception {
		// Seven notices, dated the 1st to the 7th, each with a single keyword pair. The seventh is
		// row 6, which needs a page beyond the first.
		StringBuilder notices = new StringBuilder("server \"notices\": [");
		for (int i = 1; i <= 7; i++) {
			notices.append(i > 1 ? ", " : "").append("{\"user_id\": \"1\", \"add_time\": \"2025-12-0").append(i)
					.append(" 10:00\", \"type\": \"5\", \"detail_list\": [{\"keyword\": \"活动\", \"value\": \"活动").append(i).append("\"}]}");
		}
		String s = new Device().run(notices + "]\n" + AccountsTest.LOGIN + "start\nclick RadioButton1\ndown other/getSysMsg\nscroll sys_list"
				+ "\nclick loadmore_txt\ndown\npull sys_list\nscroll sys_list\nshow\nclick RadioButton1\ndown other/myNotice\nscroll notice_list"
				+ "\ndown\npull notice_list\nscroll notice_list\nshow");
		// the articles' footer is no row to open
		assertTrue(s, s.contains("> click loadmore_txt\nnot clickable now\n"));
		assertTrue(s, s.contains("7: 2025-12-22 | 寒假出游指南 | 第8期"));
		// notices of one entry each
		assertTrue(s, s.contains("6: 报名成功 | 2025-12-07 10:00 | 活动： | 活动7\n"));
	}

	@Test
	public void aPushedNoticeDotsTheMessageTabUntilOpenedAndATapOpensTheTabItNames() throws Exception {
		Device d = new Device();
		String s = d.run(AccountsTest.LOGIN + "start\n" + String.format(PUSH, "2") + "show\nclick RadioButton1\nshow"
				+ "\nstart MainActivity com.tencent.android.tpush.custom_content={\"mainIndex\":\"2\",\"tabIndex\":\"1\"}\nshow"
				+ "\nstart MainActivity com.tencent.android.tpush.custom_content={}\nshow\nstart MainActivity bundle/tabIndex=int:0\n"
				+ String.format(PUSH, "1") + "show");
		// Piece 0 holds the login and start output; pieces 1 to 5 follow the five show steps in
		// order.
		String[] shows = s.split("> show");
		// The notice push dots the message tab while the home tab is shown.
		assertTrue(shows[1], shows[1].contains("RadioButton1 RadioButton [ ] top #e53935 \"消息\""));
		// Once opened, the message tab is checked and drawn in the normal checked colour instead
		// of the dot.
		assertTrue(shows[2], shows[2].contains("RadioButton1 RadioButton [ ] bg #ffcdd2 \"通知\""));
		assertTrue(shows[2], shows[2].contains("RadioButton1 RadioButton [x] top #00b59c \"消息\""));
		// The tap naming mainIndex 2 and tabIndex 1 opens the message tab on its second inner tab.
		assertTrue(shows[3], shows[3].contains("screen: MainActivity [tab MessageMainActivity]"));
		assertTrue(shows[3], shows[3].contains("RadioButton1 RadioButton [x] bg #c8f0ea \"通知\""));
		// a tap whose content names no tab opens the messages' first; the tabs are not added twice
		assertTrue(shows[4], shows[4].contains("screen: MainActivity [tab MessageMainActivity]"));
		assertTrue(shows[4], shows[4].contains("RadioButton0 RadioButton [x] bg #c8f0ea \"系统消息\""));
		// a start that names tab 0 shows the home tab and takes the push
		assertTrue(shows[5], shows[5].contains("screen: MainActivity [tab HomeActivity]"));
		assertTrue(shows[5], shows[5].contains("RadioButton1 RadioButton [ ] top #e53935 \"消息\""));
		// Two backs leave the first MainActivity on top. Four tabs is the launcher's count, so the
		// three later starts added none.
		d.run("back\nback");
		assertEquals(4, ((TabActivity) d.top()).getTabWidget().getTabCount());
	}

	@Test
	public void aPushedSystemMessageRefreshesTheArticles() throws Exception {
		// The push arrives after the scroll has loaded the second page of articles.
		String s = new Device().run(AccountsTest.LOGIN + "start\nclick RadioButton1\nscroll sys_list\n" + String.format(PUSH, "1") + "show");
		// back to the first page, which the scroll had passed
		assertTrue(s, s.contains("5: 2025-12-24 | 寒假出游指南 | 第6期：冬季出行注意事项 | 查看全文\n") && !s.contains("6: 2025-12-23"));
	}

	@Test
	public void everyScreenOnTheSharedBaseStartsCrashReportsAndGoesBack() throws Exception {
		// Entries are split on commas, so no extra may contain one; spaces separate a screen from
		// its extras.
		String screens = "ActivationDiZhuActivity,ActivationQuJiangActivity,ActivityDetailActivity activity_id=101,BuyCardActivity card_type=int:0,"
				+ "FeedbackActivity,LoginActivity,MemberDIZhuActivity bundle/vipcard_id=100000000001,MemberQuJiangActivity bundle/vipcard_id=1,"
				+ "ModifyMobileActivity,ModifyNicknameActivity bundle/intent_nicke_name=a,ModifySchoolActivity bundle/intent_school_name=a,MyCollectActivity,RegisterActivity,ResetPasswordActivity,"
				+ "SearchActivity,SignupAcitivity activity_id=101,WebViewActivity openUrl=http://127.0.0.1:1/page/a,SignupConfirmActivity"
				+ " activity_id=101 product_id=201 activity_name=a user_nums=0 allow_change_number=1 product_title=b time=c price=1.00";
		StringBuilder script = new StringBuilder();
		for (String screen : screens.split(",")) {
			// Each screen is started and then closed by its header back button before the next
			// one, so any screen left open fails the final check.
			script.append("start ").append(screen).append("\nclick common_back\n");
		}
		String s = new Device().run(script + "show");
		assertTrue(s, s.contains("> show\nscreen: none, every screen is closed\n"));
		// Starting the screens must leave CrashReport set to this app id.
		assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
	}
}
