// Stand-in for the Alibaba trade SDK, which no registry serves (README, "Stubs and stand-ins").
// asyncInit answers on the main thread that the SDK is ready.
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

	public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}
}
