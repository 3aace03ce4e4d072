/*
 * Checks search, the free tab's paged member list, the nine-block-nine special list and the web
 * page screen, each from an emptied StubServer. The paging tests use "down" steps to lose a
 * request, show that the footer row cannot be opened meanwhile, and show that the lost page loads
 * on a later scroll. Transcripts are searched for list rows in the "index: name | date | ... |
 * price" form.
 */
package com.zenrotro.localstrip;

import static org.junit.Assert.assertTrue;

import com.zenrotro.device.Device;
import com.zenrotro.device.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Search, the free tab, the nine-block-nine list and the web page screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	@Before
	public void seed() throws Exception {
		StubServer.reset("");
	}

	@Test
	public void searchRefusesAnEmptyKeywordSaysWhenNothingMatchesAndOpensAMatch() throws Exception {
		// Three searches: an empty keyword, a keyword with no match, and one that matches two
		// specials, whose second row is then opened.
		String s = new Device().run("start SearchActivity\nclick btnSearch\nshow\ntype keyword 滑翔伞\nclick btnSearch\nshow"
				+ "\ntype keyword 九块九\nclick btnSearch\nrow result_list 1\nshow");
		assertTrue(s, s.contains("toast: 搜索内容不能为空"));
		assertTrue(s, s.contains("toast: 没有此搜索记录"));
		assertTrue(s, s.contains("0: 九块九看电影 | 10/15 | 15 | ￥9.90\n      1: 九块九剧本杀 | 10/16 | 15 | ￥9.90\n"));
		assertTrue(s, s.contains("started: .ActivityDetailActivity Bundle[{activity_name=九块九剧本杀, activity_id=107}]"));
	}

	@Test
	public void freeTabPagesTheMemberActivitiesAsTheListScrolls() throws Exception {
		// a page that the network lost is asked for again; its footer is no row to open
		String s = new Device().run("start\nclick RadioButtonFree\nshow\ndown activity/getlist\nscroll collect_list\nclick loadmore_txt\ndown"
				+ "\npull collect_list\nscroll collect_list\nscroll collect_list\nrow collect_list 6\nshow");
		// Keeps only the output before the first down, which holds the first page with its loading
		// footer.
		String first = s.substring(0, s.indexOf("> down"));
		assertTrue(s, s.contains("> click loadmore_txt\nnot clickable now\n"));
		// The first page fills rows 0 to 5, six rows, and row 6 is the footer.
		assertTrue(first, first.contains("5: 会员观星 | 10/22 | 15 | ￥15.00\n            6: 正在加载...\n"));
		assertTrue(s, s.contains("6: 会员陶艺 | 10/23 | 15 | ￥45.00\n"));
		assertTrue(s, s.contains("started: .ActivityDetailActivity Bundle[{activity_id=113}]"));
	}

	@Test
	public void nineBlockNineListsTheServersSpecialsOnly() throws Exception {
		String s = new Device().run("start SpecialActivity\nrow collect_list 1\nshow");
		assertTrue(s, s.contains("0: 九块九看电影 | 10/15 | 15 | ￥9.90\n      1: 九块九剧本杀 | 10/16 | 15 | ￥9.90\nstarted"));
		assertTrue(s, s.contains("started: .ActivityDetailActivity Bundle[{activity_id=107, type=1}]"));
		// eight specials: a second page that the network lost is asked for again
		StringBuilder specials = new StringBuilder("server \"activities\": [");
		// Eight specials, with ids 501 to 508, make a full page of six and a second page of two,
		// rows 6 and 7.
		for (int i = 1; i <= 8; i++) {
			specials.append(i > 1 ? ", " : "").append("{\"id\": \"").append(500 + i).append("\", \"activity_name\": \"特").append(i)
					.append("\", \"state\": \"2\", \"type\": \"1\", \"begin_time\": \"1760000000\", \"end_time\": \"1760000000\", \"products\": []}");
		}
		s = new Device().run(specials + "]\nstart SpecialActivity\ndown activity/getlist\nscroll collect_list\nclick loadmore_txt\ndown"
				+ "\npull collect_list\nscroll collect_list\nshow");
		assertTrue(s, s.contains("> click loadmore_txt\nnot clickable now\n"));
		assertTrue(s, s.contains("6: 特7 |") && s.contains("7: 特8 |"));
	}

	@Test
	public void webPageLoadsTheUrlItIsGiven() throws Exception {
		// The url arrives as a plain string extra and must reach the WebView unchanged.
		String s = new Device().run("start WebViewActivity openUrl=http://127.0.0.1:1/page/spring\nshow");
		assertTrue(s, s.contains("webviewbyurl WebView url=http://127.0.0.1:1/page/spring"));
	}
}
