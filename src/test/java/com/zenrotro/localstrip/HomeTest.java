/*
 * Checks the home tab: paging of past activities, the ad pager, list rows, hot slots and the
 * floating view opening their screens, reply caching and expiry, pull to refresh, a home with no
 * ads, and the server's switches for the floating view and the update dialog. Each test starts
 * from an emptied StubServer. Some scripts begin with a "server" step that replaces parts of the
 * served data before the app starts. Tests that need one part of the transcript cut it at a marker
 * such as "> server" before searching.
 */
package com.zenrotro.localstrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenrotro.device.Device;
import com.zenrotro.device.StubServer;
import com.zenrotro.util.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void seed() throws Exception {
		StubServer.reset("");
	}

	@Test
	public void loadMorePagesThePastActivitiesUntilTheEnd() throws Exception {
		// With the default data, one load-more click reaches the end, so the button then shows its
		// end-of-list label.
		String s = new Device().run("start\nclick loadmore_btn\nshow");
		assertTrue(s, s.contains("6: 音乐节 | 02/28-03/02 | 15 | ￥120.00\n"));
		assertTrue(s, s.contains("loadmore_btn Button \"已经到底了\""));
		// 37 past activities: the first page and six more of six, each asked for in turn
		StringBuilder past = new StringBuilder("server \"activities\": [");
		for (int i = 1; i <= 37; i++) {
			// Each activity starts 100000 seconds before the one numbered below it, which fixes
			// the list order. Number i gets id 400 + i, so the ids run from 401 to 437.
			String time = String.valueOf(1740000000 - i * 100000);
			past.append(i > 1 ? ", " : "").append("{\"id\": \"").append(400 + i).append("\", \"activity_name\": \"旧").append(i)
					.append("\", \"state\": \"3\", \"begin_time\": \"").append(time).append("\", \"end_time\": \"").append(time).append("\", \"products\": []}");
		}
		// Six clicks after the first page of six give seven pages, room for 42 rows, so all 37
		// appear as rows 0 to 36.
		s = new Device().run(past + "]\nstart\nclick loadmore_btn\nclick loadmore_btn\nclick loadmore_btn\nclick loadmore_btn"
				+ "\nclick loadmore_btn\nclick loadmore_btn\nshow");
		// Rows count from 0, so activity 30 sits in row 29 and the last one, 37, in row 36.
		assertTrue(s, s.contains("29: 旧30 |") && s.contains("30: 旧31 |") && s.contains("36: 旧37 |"));
	}

	@Test
	public void adsRowsHotSlotsAndTheFloatingViewOpenTheirScreens() throws Exception {
		Device d = new Device();
		// Each tap is followed by follow, which enters the screen it started, and by back, which
		// returns to the home tab, so the next tap starts from the same list.
		String s = d.run("start\nclick viewPager\nfollow\nshow\nback\nrow activity_list 2\nshow\nfollow\nback\nclick onehot\nshow\nfollow\nback"
				+ "\nclick twohot\nshow\nfollow\nback\nclick FloatView\nfollow\nshow");
		assertTrue(s, s.contains("webviewbyurl WebView url=http://127.0.0.1:"));
		assertTrue(s, s.contains("/page/spring\n"));
		assertTrue(s, s.contains("started: .ActivityDetailActivity Bundle[{activity_name=秦岭徒步, activity_id=103}]"));
		assertTrue(s, s.contains("started: .BuyCardActivity Bundle[{card_type=1}]"));
		assertTrue(s, s.contains("started: .ActivityDetailActivity Bundle[{activity_name=null, activity_id=102}]"));
		assertTrue(s, s.contains("screen: SpecialActivity"));
	}

	@Test
	public void repliesAreCachedUntilTheyExpire() throws Exception {
		new Device().run("start\nstart");
		// The second start reads the ads from the cache, so only one request reaches the server.
		assertEquals(1, StubServer.requests("other/getAdvertiseList"));
		// the hot, current and past lists, then the past one only, which is not cached
		assertEquals(4, StubServer.requests("activity/getlist"));
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		// The lifetime of 1 runs out within the 1100 ms sleep below: the entry reads back right
		// after put and is gone after the sleep.
		cache.put("jdList", "{}", 1);
		assertEquals("{}", cache.getAsString("jdList"));
		Thread.sleep(1100);
		assertNull(cache.getAsString("jdList"));
	}

	@Test
	public void pullToRefreshAsksTheServerAgain() throws Exception {
		// The 3500 ms wait gives the refresh time to finish before show. A second ads request
		// shows that the refresh asked again despite the cache the first start filled.
		String s = new Device().run("start\nclick loadmore_btn\npull swipe_container\nwait 3500\nshow");
		assertTrue(s, s.contains("toast: 已更新"));
		assertEquals(2, StubServer.requests("other/getAdvertiseList"));
		// the past activities start again from their first page, with more to load
		assertTrue(s, s.contains("loadmore_btn Button \"加载更多\""));
	}

	@Test
	public void aHomeWithoutAdsAndWithOneHotActivityStarts() throws Exception {
		// No ads and a single current activity marked hot, so the home must start with an empty
		// pager and one filled hot slot.
		String s = new Device().run("server \"ads\": [], \"activities\": [{\"id\": \"101\", \"activity_name\": \"春游华山\", \"state\": \"2\","
				+ " \"begin_time\": \"1760000000\", \"end_time\": \"1760172800\", \"is_hot\": \"1\", \"products\": []}]\nstart\nclick onehot\nshow");
		assertTrue(s, s.contains("0: 春游华山 |") && s.contains("started: .BuyCardActivity Bundle[{card_type=1}]"));
	}

	@Test
	public void theServerSwitchesTheFloatingViewAndOffersANewerVersionOnly() throws Exception {
		// The first start shows no dialog. The server step then hides the floating view and serves
		// version 1.1, which the second start must offer.
		String s = new Device().run("start\nshow\nserver \"nine_show\": \"0\", \"app_version\": \"1.1\"\nstart\nshow\nclick 立即更新");
		// Splits the transcript at the server step, so each half can be checked against its own
		// served data.
		String equal = s.substring(0, s.indexOf("> server"));
		String newer = s.substring(s.indexOf("> server"));
		assertTrue(equal, equal.contains("window: FloatView") && !equal.contains("dialog:"));
		assertFalse(newer, newer.contains("window: FloatView"));
		assertTrue(newer, newer.contains("dialog: AlertDialog: 版本更新 / 发现新版本 1.1，是否更新？"));
	}
}
