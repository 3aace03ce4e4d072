// Stand-in for the Alibaba trade SDK, which no registry serves (README, "Stubs and stand-ins").
package com.alibaba.baichuan.trade.biz.context;

import java.util.ArrayList;
import java.util.List;

public class AlibcTradeResult {

	public final PayResult payResult = new PayResult();

	public static class PayResult {
		public final List<String> paySuccessOrders = new ArrayList<String>();
	}

	@Override
	public String toString() {
		return "paid " + payResult.paySuccessOrders;
	}
}
