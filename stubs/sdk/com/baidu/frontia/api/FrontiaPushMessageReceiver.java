// Stand-in for the receiver base of the Baidu Frontia push SDK, which no registry serves. The push
// service's word reaches the app as a broadcast of ACTION: its extra "method" names the callback
// (bind, message, click, setTags, delTags, listTags, unbind) and the other extras are the
// callback's arguments under their names; a tag list is one string, its tags joined by ','.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.baidu.frontia.api.PUSH";

	@Override
	public void onReceive(Context context, Intent intent) {
		String method = intent.getStringExtra("method");
		int errorCode = intent.getIntExtra("errorCode", 0);
		String requestId = intent.getStringExtra("requestId");
		if ("bind".equals(method)) {
			onBind(context, errorCode, intent.getStringExtra("appid"), intent.getStringExtra("userId"), intent.getStringExtra("channelId"), requestId);
		} else if ("message".equals(method)) {
			onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("customContentString"));
		} else if ("click".equals(method)) {
			onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"), intent.getStringExtra("customContentString"));
		} else if ("setTags".equals(method)) {
			onSetTags(context, errorCode, tags(intent, "successTags"), tags(intent, "failTags"), requestId);
		} else if ("delTags".equals(method)) {
			onDelTags(context, errorCode, tags(intent, "successTags"), tags(intent, "failTags"), requestId);
		} else if ("listTags".equals(method)) {
			onListTags(context, errorCode, tags(intent, "tags"), requestId);
		} else if ("unbind".equals(method)) {
			onUnbind(context, errorCode, requestId);
		}
	}

	private static List<String> tags(Intent intent, String name) {
		String joined = intent.getStringExtra(name);
		return joined == null || joined.isEmpty() ? new ArrayList<String>() : Arrays.asList(joined.split(","));
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);
}
