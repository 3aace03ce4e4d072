// Stand-in for the Alibaba trade SDK, which no registry serves (README, "Stubs and stand-ins").
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage extends AlibcBasePage {

	public AlibcPage(String url) {
	}
}
