/*
 * Checks MiddleActivity's add-order post and MiddleModule's page and order calls. It reads what
 * they log through Robolectric's ShadowLog and counts the stub server's requests. AlibcTrade.pay
 * sets up paid trades before the activity starts, so that a later show call has one to report.
 */
package com.zenrotro.localstrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.zenrotro.device.Device;
import com.zenrotro.device.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * MiddleActivity's add-order, and MiddleModule's Taobao pages and its report of a paid trade.
 */
@RunWith(RobolectricTestRunner.class)
public class MiddleTest {

	@Before
	public void seed() throws Exception {
		StubServer.reset("");
	}

	/**
	 * Joins the messages logged under exactly this tag, one per line. If nothing was logged, the
	 * result is an empty string.
	 */
	private static String logged(String tag) {
		StringBuilder s = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			s.append(item.msg).append('\n');
		}
		return s.toString();
	}

	@Test
	public void middleActivityPostsTheAddOrderAndLogsTheReply() throws Exception {
		new Device().run("start MiddleActivity");
		assertTrue(logged("===gson==="), logged("===gson===").contains("\"code\": \"0000\"") && logged("===gson===").contains("\"taobao_order_num\": \"123456777\""));
	}

	@Test
	public void aPaidTradeReportsItsFirstOrderTaggedWithTheProduct() throws Exception {
		// Two paid orders; the report must carry the first, T9001.
		AlibcTrade.pay("T9001", "T9002");
		// After show come the item id, pid, session key, url, product id and page kind; "-" leaves
		// the url out.
		new Device().run("start MiddleActivity\nreact MiddleModule show 42 mm_1 sk1 - 55 item_id");
		assertEquals("42\n", logged("taobao ITEM_ID ->"));
		assertTrue(logged("===gson==="), logged("===gson===").contains("\"taobao_order_num\": \"T9001\", \"pid\": \"mm_1\", \"sessionkey\": \"sk1\","
				+ " \"state\": \"1\", \"taobaoke_product_id\": \"55\""));
	}

	@Test
	public void unpaidTradesUnknownPagesAndNoActivityReportNothing() throws Exception {
		new Device().run("react MiddleModule show 42 mm_1 sk1 - 55 item_id\nstart MiddleActivity\nwait\nreact MiddleModule show 0 mm_1 sk1 http://127.0.0.1/page/1 55 url"
				+ "\nreact MiddleModule show 42 mm_1 sk1 - 55 shop\nreact MiddleModule openOrdersOrCarts mm_1 cart"
				+ "\nreact MiddleModule openOrdersOrCarts mm_1 order\nreact MiddleModule openOrdersOrCarts mm_1 shop");
		// Only the activity's own start posts an order; none of the unpaid shows reports one.
		assertEquals(1, StubServer.requests("taobao/addOrder"));
		assertEquals("http://127.0.0.1/page/1\n", logged("taobao URL ->"));
		String shown = "onSuccess\nmm_1\npaid []\n", none = "onSuccess\nmm_1\nno page to show\n";
		// Six calls leave five log groups. The show made before MiddleActivity started logs
		// nothing. The shop show and the shop order page find no page. The rest show a page with
		// no paid orders.
		assertEquals(shown + none + shown + shown + none, logged("taobao"));
	}
}
