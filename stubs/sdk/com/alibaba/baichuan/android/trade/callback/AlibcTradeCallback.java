// Stand-in for the Alibaba trade SDK, which no registry serves (README, "Stubs and stand-ins").
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public interface AlibcTradeCallback {

	void onTradeSuccess(AlibcTradeResult result);

	void onFailure(int code, String message);
}
