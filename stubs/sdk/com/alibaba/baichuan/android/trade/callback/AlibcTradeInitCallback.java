// Stand-in for the Alibaba trade SDK, which no registry serves (README, "Stubs and stand-ins").
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {

	void onSuccess();

	void onFailure(int code, String message);
}
