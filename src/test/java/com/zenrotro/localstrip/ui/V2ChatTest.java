/*
 * Drives the app through Device scripts against StubServer to check chat letters delivered by
 * push. One account sends a letter, and the guide account's phone then gets a Frontia push
 * broadcast. The session list, the notification and the chat screen must show it. Each test checks
 * the returned dump, the stub's request counts or stored preferences.
 */
package com.zenrotro.localstrip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenrotro.device.Device;
import com.zenrotro.device.StubServer;
import com.zenrotro.localstrip.LocalsTrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The other version's chat: letters sent through the server and pushed to the other phone, the
 * push receiver's notices and binding, and the conversation list.
 */
@RunWith(RobolectricTestRunner.class)
public class V2ChatTest {

	/**
	 * Prefix of a script line that broadcasts the Frontia push action; the word after "method="
	 * picks the callback, as FrontiaPushMessageReceiver.onReceive reads it from the "method"
	 * extra.
	 */
	static final String PUSH = "broadcast com.baidu.frontia.api.PUSH method=";
	/**
	 * Logs in as the 13700000001 account, the side that receives the pushes; the tests run it
	 * again before each push so that account is signed in.
	 */
	static final String GUIDE = "start ui.LoginActivity\ntype fragment_login_phone 13700000001\ntype fragment_login_password 111111"
			+ "\nclick fragment_login_login_btn\n";

	@Before
	public void seed() throws Exception {
		StubServer.reset("");
	}

	@Test
	public void aLetterReachesTheBoundPhoneByPushAndItsNotificationOpensTheChat() throws Exception {
		String s = new Device().run(GUIDE + PUSH + "bind errorCode=int:30607 userId=phone0\n" + PUSH + "bind errorCode=int:0 userId=phone1\n"
				+ V2AccountsTest.LOGIN + "start ui.SessionActivity session_id=101 session_name=老王\nclick activity_session_send_btn"
				+ "\ntype activity_session_input 你好\nclick activity_session_send_btn\n" + GUIDE + PUSH + "message message={push:phone1}"
				+ "\nstart ui.fragment.SessionListFragment\nshow\nnotification\nfollow\nshow");
		// Two bind broadcasts but one token upload: the bind with a nonzero errorCode registers
		// nothing.
		assertEquals(1, StubServer.requests("v2/push_token"));
		// The first send tap comes while the input is still empty and sends nothing.
		assertEquals(1, StubServer.requests("v2/send"));
		assertTrue(s, s.contains("1: 小李 | 你好 | 刚刚 | 1\n") && s.contains("notification: 小李 / 你好"));
		assertTrue(s, s.contains("screen: ui.SessionActivity") && s.contains("action_bar_title TextView \"小李\""));
		// Searching from the last "screen:" limits the check to the chat that following the
		// notification opened.
		assertTrue(s, s.substring(s.lastIndexOf("screen:")).contains("0: 刚刚 | 你好\n"));
	}

	@Test
	public void noticesShareOneSessionAndAConversationIsDeletedFromItsSelection() throws Exception {
		String s = new Device().run(GUIDE + PUSH + "bind errorCode=int:0 userId=phone1\n" + V2AccountsTest.LOGIN
				+ "start ui.HomeFilterListActivity uid=101\nclick fragment_home_list_item_play_star\nstart ui.SessionActivity session_id=101"
				+ "\ntype activity_session_input 在吗\nclick activity_session_send_btn\n" + GUIDE + PUSH + "message message={push:phone1}\n"
				+ PUSH + "message message={push:phone1}\n" + PUSH + "message message={\"message_type\":\"notice\",\"notice_type\":\"auth\","
				+ "\"auth_type\":\"guide\",\"result\":\"success\"}\nstart ui.fragment.SessionListFragment\nshow\nhold android:list 0"
				+ "\nmenu session_list_del\nshow\n" + PUSH + "unbind errorCode=int:0");
		assertTrue(s, s.contains("0: 通知 | 导游证认证成功 | 刚刚 | 2\n") && s.contains("小李 | 在吗 | 刚刚 | 1\n"));
		assertTrue(s, s.contains("notification: 导游证认证成功 / 导游证认证成功"));
		assertFalse(s, s.substring(s.lastIndexOf("screen:")).contains("通知"));
		// getBoolean defaults to true here, so this passes only if the unbind stored false under
		// "bind".
		assertFalse(LocalsTrip.instance.getSharedPreferences("locals", Context.MODE_PRIVATE).getBoolean("bind", true));
	}
}
