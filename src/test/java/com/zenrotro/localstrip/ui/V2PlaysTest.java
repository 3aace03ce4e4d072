/*
 * Runs Device scripts against StubServer for the play screen, its advisories, the topic, filter
 * and user lists, and the home and favourites tabs, then checks the dumped text and request
 * counts. A "server" line carrying a JSON fragment such as "down": [...] changes the stub's
 * answers partway through a script, and a bare "server" line follows it.
 */
package com.zenrotro.localstrip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrotro.device.Device;
import com.zenrotro.device.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The other version's plays: a play's screen with its advisories, the topic, filter and user
 * lists, and the home and favourites tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class V2PlaysTest {

	@Before
	public void seed() throws Exception {
		// Each test starts from the stub's seed answers with no override; a test that needs a
		// failing endpoint passes its own.
		StubServer.reset("");
	}

	@Test
	public void aPlayAsksForLoginThenTakesAnAdvisoryThatItsGuideAnswers() throws Exception {
		// Logged out, the advisory tap opens login while the description still opens; then the
		// LOGIN account asks, and the 13700000001 account logs in and answers from the advisory
		// list.
		String s = new Device().run("start ui.PlayInfoActivity play_id=2\nrow fragment_play_info_light_list_item_img 0"
				+ "\nclick activity_play_info_advisory_btn\nclick activity_play_info_description_layout\nfollow\nshow\n"
				+ V2AccountsTest.LOGIN + "start ui.PlayInfoActivity play_id=2\nclick activity_play_info_advisory_btn\nfollow"
				+ "\ntype activity_input_edit 周末有空位吗？\nmenu action_settings\nstart ui.LoginActivity\ntype fragment_login_phone 13700000001"
				+ "\ntype fragment_login_password 111111\nclick fragment_login_login_btn\nstart ui.PlayInfoActivity play_id=2"
				+ "\nclick activity_play_info_advisory_layout\nfollow\nrow android:list 0\nfollow\ntype activity_input_edit 有的"
				+ "\nmenu action_settings\nback\nshow");
		assertTrue(s, s.contains("started: .ui.GalleryActivity Bundle[{images=[http://127.0.0.1:"));
		assertTrue(s, s.contains("started: .ui.LoginActivity\n"));
		assertTrue(s, s.contains("activity_description_content TextView \"回民街美食，带你看不一样的西安。\""));
		assertTrue(s, s.contains("toast: 咨询成功") && s.contains("toast: 回复成功"));
		assertTrue(s, s.contains("fragment_play_info_advisory_list_item_content TextView \"周末有空位吗？\""));
		// The reply is shown after the replying account's name and " : ".
		assertTrue(s, s.contains("fragment_play_info_advisory_list_item_reply TextView \"老王 : 有的\""));
	}

	@Test
	public void aPlayThatDidNotLoadIgnoresTapsAndOneWithoutPicturesIsShared() throws Exception {
		// Marks v2/play down, so play 2 never loads and the taps that follow must do nothing.
		StubServer.reset("\"down\": [\"v2/play\"]");
		String s = new Device().run("start ui.PlayInfoActivity play_id=2\nclick activity_play_info_avatar\nclick activity_play_info_description_layout"
				+ "\nclick activity_play_info_advisory_layout\nmenu action_settings\nclick share_window_layout_wechat_btn\nshow\nclick share_window_layout_cancel"
				+ "\nserver \"v2\": {\"plays\": [{\"id\": \"9\", \"uid\": \"101\", \"title\": \"无图\", \"updateTime\": 1430086400000, \"imgs\": []}]}"
				+ "\nstart ui.PlayInfoActivity play_id=9\nmenu action_settings\nclick share_window_layout_friend_btn\nshow");
		// No "started:" anywhere in the output: neither the taps on the unloaded play nor either
		// share button launched an activity.
		assertTrue(s, s.contains("> click share_window_layout_wechat_btn\n> show\nscreen: ui.PlayInfoActivity") && !s.contains("started:"));
		assertTrue(s, s.contains("activity_play_info_title TextView \"无图\""));
	}

	@Test
	public void topicFilterAndUserListsKeepTheirOwnPlays() throws Exception {
		// Four lists in one run: topic 1, the guide filter, the car plus hotel filter, and user
		// 103's plays.
		String s = new Device().run("start ui.RecommendPlayActivity topic_id=1 topic_title=古城漫步\nshow\nstart ui.HomeFilterActivity"
				+ "\nclick activity_home_filter_guide_btn\nclick activity_home_filter_commit_btn\nfollow\nshow\nstart ui.HomeFilterActivity"
				+ "\nclick activity_home_filter_car_btn\nclick activity_home_filter_hotel_btn\nclick activity_home_filter_commit_btn"
				+ "\nfollow\nshow\nstart ui.HomeFilterListActivity uid=103\nshow");
		// Each list ends in a "没有更多了" row once no more plays come.
		assertTrue(s, s.contains("2: 古城墙骑行 | ￥80 | 元/人\n        3: 回民街美食 | ￥150 | 元/人\n        4: 没有更多了"));
		assertTrue(s, s.contains("3: 华山两日 | ￥680 | 元/人\n        4: 终南山徒步 | ￥120 | 元/人"));
		// The car and hotel filter matches no play, so the hint shows instead of rows.
		assertTrue(s, s.contains("activity_home_filter_hint TextView \"没有找到玩法\""));
		assertTrue(s, s.contains("1: 兵马俑包车 | ￥380 | 元/车\n        2: 终南山徒步 | ￥120 | 元/人\n        3: 没有更多了"));
	}

	@Test
	public void theHomeTabShowsItsAdAndPagesOn() throws Exception {
		String s = new Device().run("start ui.fragment.HomeFragment\nclick fragment_home_list_head_img\nshow\nfollow\nshow\nback"
				+ "\nclick fragment_home_list_item_recommend_img1\nfollow\nshow\nback\nclick fragment_home_list_head_btn\nscroll fragment_home_list\nshow"
				+ "\npull fragment_home_list\nserver \"down\": [\"v2/home\"]\npull fragment_home_list\nserver\npull fragment_home_list\nshow");
		// The dump after the ad tap shows its record with a page URL on the stub server and the
		// title 春季特惠, which the followed screen then shows as its title.
		assertTrue(s, s.contains("type=34, param=http://127.0.0.1:") && s.contains("/page/spring, title=春季特惠}]"));
		assertTrue(s, s.contains("action_bar_title TextView \"春季特惠\""));
		// After the scroll the last play sits at row 11 and the end row at 12.
		assertTrue(s, s.contains("11: 终南山徒步 | ￥120 | 元/人\n          12: 没有更多了"));
		assertTrue(s, s.contains("screen: ui.RecommendPlayActivity") && s.contains("action_bar_title TextView \"古城漫步\""));
		// a failed refresh stops, so the next pull refreshes, and the ad that it brings shows again
		assertEquals(1, StubServer.requests("v2/home"));
		// Searching from the last "> show" echo looks only at the dump after the final pull.
		assertTrue(s, s.substring(s.lastIndexOf("> show")).contains("1: 关闭\n"));
	}

	@Test
	public void aStarCollectsAPlayForTheFavouritesTab() throws Exception {
		String s = new Device().run("start ui.fragment.FavoritesFragment\nshow\n" + V2AccountsTest.LOGIN
				+ "start ui.HomeFilterListActivity uid=101\nclick fragment_home_list_item_play_star\nshow\nstart ui.fragment.FavoritesFragment\nshow"
				+ "\nstart ui.fragment.HomeFragment\nscroll fragment_home_list\nclick fragment_home_list_item_play_star\nshow");
		// The list's line is followed straight by the next view, so while logged out it has no
		// rows.
		assertTrue(s, s.contains("fragment_favorites_list XListView\n    action_bar_container"));
		assertTrue(s, s.contains("toast: 收藏成功"));
		// the star stays as tapped when its row is shown again
		assertTrue(s, s.contains("1: 收藏 [x] | 古城墙骑行 | ￥80 | 元/人\n        2: 收藏 [x] | 回民街美食"));
		assertTrue(s, s.contains("1: 收藏 [x] | 古城墙骑行 | ￥80 | 元/人\n          2: 收藏 [x] | 回民街美食 | ￥150 | 元/人"));
		// a star on a row view that showed another row before marks its own row
		assertTrue(s, s.contains("11: 收藏 [x] | 华山两日 | ￥680 | 元/人\n          12: 收藏 [ ] | 终南山徒步"));
	}
}
