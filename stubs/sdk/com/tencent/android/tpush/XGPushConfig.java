// Stand-in for the XG push SDK (com.tencent.android.tpush), which no registry serves: the calls
// that this app makes, and no more. See README, "Stubs and stand-ins".
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {

	/**
	 * This device's push token, made once and kept.
	 */
	public static String getToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).commit();
		}
		return token;
	}
}
