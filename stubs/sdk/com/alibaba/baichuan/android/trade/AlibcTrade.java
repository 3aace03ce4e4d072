// Stand-in for the Alibaba trade SDK, which no registry serves (README, "Stubs and stand-ins").
// show answers each trade at once: with no page it fails; else nothing is paid, unless a test
// has called pay, whose orders the next trade pays.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AlibcTrade {

	private static List<String> paid = new ArrayList<String>();

	/**
	 * The orders that the next trade pays; only a test calls it.
	 */
	public static void pay(String... orders) {
		paid = new ArrayList<String>(Arrays.asList(orders));
	}

	public static int show(Activity activity, AlibcBasePage page, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
			Map<String, String> exParams, AlibcTradeCallback callback) {
		if (page == null) {
			callback.onFailure(-1, "no page to show");
			return -1;
		}
		AlibcTradeResult result = new AlibcTradeResult();
		result.payResult.paySuccessOrders.addAll(paid);
		paid.clear();
		callback.onTradeSuccess(result);
		return 0;
	}
}
