/*
 * Runs Device scripts against StubServer for profiles, the album, authentication, the account
 * screen and settings. Afterwards it checks the dump, the stub's request counts and the values
 * LocalsTrip reports. One test instead holds every AsyncTask back and leaves each screen before
 * any task runs. It then checks that the dialogs are gone and that the late replies run.
 */
package com.zenrotro.localstrip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.zenrotro.device.Device;
import com.zenrotro.device.StubServer;
import com.zenrotro.localstrip.LocalsTrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The other version's profiles, album, authentications, account and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class V2UserTest {

	@Before
	public void seed() throws Exception {
		StubServer.reset("");
	}

	@Test
	public void aProfileShowsTheUserAndItsOwnerEditsTheAlbum() throws Exception {
		// With v2/user down the first profile does not load; after the bare server line profile
		// 101 loads. Logged in, uid 102 is the user's own profile, whose album gets pom.xml,
		// tu5.png and tu6.png and then loses its first picture.
		String s = new Device().run("server \"down\": [\"v2/user\"]\nstart ui.UserActivity uid=101\nclick activity_user_album_layout\nserver"
				+ "\nstart ui.UserActivity uid=101\nshow\n" + V2AccountsTest.LOGIN + "start ui.UserActivity uid=102"
				+ "\nclick activity_user_album_layout\nfollow\nrow android:list 0\npick pom.xml\nrow android:list 0\npick src/main/res/drawable/tu5.png\nrow android:list 1"
				+ "\npick src/main/res/drawable/tu6.png\nrow android:list 0\nclick 删除\nback\nshow");
		// a profile that did not load opens no album
		assertTrue(s, s.contains("> click activity_user_album_layout\n> server\n"));
		// Services are joined with " , ".
		assertTrue(s, s.contains("activity_user_service TextView \"讲解 , 摄影\"") && s.contains("activity_user_album_count TextView \"相册（2）\""));
		assertTrue(s, s.contains("activity_user_play_count TextView \"玩法（3）\""));
		// Two pictures added and one deleted leave 相册（1）.
		assertTrue(s, s.contains("activity_user_name TextView \"小李\"") && s.contains("activity_user_album_count TextView \"相册（1）\""));
		// a file that is no picture is refused and not sent
		assertTrue(s, s.contains("toast: 无法读取这张照片"));
		assertEquals(2, StubServer.requests("v2/album_add"));
	}

	@Test
	public void aScreenLeftWhileItLoadsTakesItsDialogAlongAndDropsTheReply() throws Exception {
		// Holds the runnables that AsyncTasks hand to the executor instead of running them, so
		// every load stays pending until the loop below.
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Device device = new Device();
		device.run("start ui.AuthListActivity\nback\nstart ui.RecommendPlayActivity topic_id=1\nback\nstart ui.UserActivity uid=101\nback"
				+ "\nstart ui.PlayInfoActivity play_id=2\nback\nstart ui.HomeFilterListActivity\nback\nstart ui.AccountActivity\nback"
				+ "\nstart ui.fragment.HomeFragment\nback\nstart ui.fragment.FavoritesFragment\nback"
				+ "\nstart ui.LoginActivity\ntype fragment_login_phone 13700000001\ntype fragment_login_password 000000"
				+ "\nclick fragment_login_login_btn\nback\nstart ui.LoginActivity\nmenu action_settings"
				+ "\ntype fragment_sign_up_input_phone 13700000002\nclick fragment_sign_up_captcha_btn\nback\nback");
		// Leaving a screen must dismiss its dialog even though its task has not run.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		// The replies now arrive for screens already gone; settle follows so what they post runs
		// before the count is checked.
		for (Runnable task : held) {
			task.run();
		}
		device.settle();
		// Ten matches the script's loads: eight screens, the login tap and the captcha tap.
		assertEquals(10, held.size());
	}

	@Test
	public void aRejectedAuthenticationShowsItsNoteAndIsAskedAgain() throws Exception {
		// The first save tap comes before a number is typed; the second follows typing.
		String s = new Device().run(V2AccountsTest.LOGIN + "start ui.AuthListActivity\nclick activity_auth_list_student_layout"
				+ "\nshow\nclick 继续认证\nfollow\nmenu action_settings\ntype activity_input_edit 610102200001011234"
				+ "\nmenu action_settings\nstart ui.AuthListActivity\nclick activity_auth_list_student_layout\nshow");
		assertTrue(s, s.contains("dialog: AlertDialog: 审核失败 / 照片不清晰"));
		// Only the save with a typed number reaches the server.
		assertEquals(1, StubServer.requests("v2/auth"));
		// The order matters: first the submission, then the answer to tapping the pending
		// authentication again.
		assertTrue(s, s.contains("toast: 已提交，请等待审核\ntoast: 正在审核中，请留意系统通知"));
	}

	@Test
	public void theAccountChangesReachTheProfile() throws Exception {
		// The avatar is picked twice, the second time with no file; the name is saved once empty,
		// then as 李同学.
		String s = new Device().run(V2AccountsTest.LOGIN + "start ui.AccountActivity\nclick activity_account_avatar_layout\nclick 从相册选择"
				+ "\npick src/main/res/drawable/tu5.png\npick\nclick activity_account_gender_layout\nclick 男"
				+ "\nclick activity_account_name_layout\nfollow\ntype activity_input_edit\nmenu action_settings"
				+ "\ntype activity_input_edit 李同学\nmenu action_settings\nclick activity_account_specialty_layout\nclick 讲解\nclick 确定"
				+ "\nstart ui.UserActivity uid=102\nshow");
		// The pick with no file uploads nothing.
		assertEquals(1, StubServer.requests("v2/avatar"));
		// After the upload the stored avatar is a path under the stub's /upload/.
		assertTrue(LocalsTrip.getAvatar(), LocalsTrip.getAvatar().contains("/upload/"));
		assertEquals("男", LocalsTrip.getGender());
		assertTrue(s, s.contains("activity_user_name TextView \"李同学\"") && s.contains("activity_user_service TextView \"讲解\""));
	}

	@Test
	public void settingsKeepTheSwitchesAndLogoutEndsTheSession() throws Exception {
		String s = new Device().run("start ui.fragment.SettingsFragment\nclick fragment_settings_sound_layout\nclick fragment_settings_btn_shake"
				+ "\nclick fragment_settings_trip\nfollow\nshow\n" + V2AccountsTest.LOGIN + "start ui.fragment.SettingsFragment"
				+ "\nclick fragment_settings_bug\nfollow\ntype activity_input_edit 收藏页有时不刷新\nmenu action_settings"
				+ "\nclick fragment_settings_logout\nfollow\nback\nshow");
		// After one tap each, sound and shake read off, and logout clears the login.
		assertFalse(LocalsTrip.isSound() || LocalsTrip.isShake() || LocalsTrip.isLogin());
		assertTrue(s, s.contains("screen: ui.WebActivity") && s.contains("toast: 感谢您的反馈"));
		// The final screen no longer offers logout.
		assertFalse(s, s.substring(s.lastIndexOf("screen:")).contains("fragment_settings_logout"));
	}
}
