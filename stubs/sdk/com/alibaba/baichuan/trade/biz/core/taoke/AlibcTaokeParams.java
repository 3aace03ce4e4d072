// Stand-in for the Alibaba trade SDK, which no registry serves (README, "Stubs and stand-ins").
package com.alibaba.baichuan.trade.biz.core.taoke;

public class AlibcTaokeParams {

	public AlibcTaokeParams(String pid, String unionId, String subPid) {
	}
}
