package com.zenrotro.localstrip;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.Map;

/**
 * Receives the XG push messages and tells the screens with the broadcast that MainActivity and the
 * message screens wait for. The message's custom content carries "msg_type": "1" for a system
 * message, "2" for a notice.
 */
public class PushReceiver extends XGPushBaseReceiver {

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		Map<String, String> content = new Gson().fromJson(message.getCustomContent(),
				new TypeToken<Map<String, String>>() {
				}.getType());
		Intent intent = new Intent("com.zenrotro.localstrip.MainActivity.MSG");
		intent.putExtra("msg_type", content.get("msg_type"));
		context.sendBroadcast(intent);
	}
}
