package com.zenrotro.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.zenrotro.localstrip.LoginActivity;

/**
 * The shared answers to a failed request: a bad network, an unknown or expired session key, and
 * a reply whose code the caller does not handle.
 */
public class CommonApiHandler {

	public static void httpBadNetwork(Activity activity) {
		Toast.makeText(activity, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
	}

	// The session key is missing or the server no longer knows it ("8888"): log in again.
	public static void apiBadSessionKey(Activity activity) {
		Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	public static void apiBadResponse(Activity activity, String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
