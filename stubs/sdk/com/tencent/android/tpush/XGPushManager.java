// Stand-in for the XG push SDK: binds the device to an account and reports notification taps.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class XGPushManager {

	/**
	 * The extra that a notification's intent carries its custom content in.
	 */
	public static final String CUSTOM_CONTENT = "com.tencent.android.tpush.custom_content";

	/**
	 * Binds this device's token to the account; messages sent to the account reach this device.
	 */
	public static void registerPush(Context context, String account) {
		context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().putString("account", account).commit();
	}

	/**
	 * The tap that started the activity, once; null when it was not started from a notification.
	 */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		String content = intent == null ? null : intent.getStringExtra(CUSTOM_CONTENT);
		if (content == null) {
			return null;
		}
		intent.removeExtra(CUSTOM_CONTENT);
		return new XGPushClickedResult(content);
	}
}
