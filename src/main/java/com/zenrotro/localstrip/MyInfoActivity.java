/*
 * Shows the signed-in user's profile and cards. onCreate wires the navigation buttons and, when
 * there is no session, asks for a login once. Each onResume reads the user info JSON from the
 * cache or, on a miss, posts a signed request and caches the reply. show parses that JSON and
 * hands each card to showCard, which picks between the card's activation offer and its active-card
 * panel.
 */
package com.zenrotro.localstrip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.RequestGetUserInfo;
import com.zenrotro.api.ResponseGetUserInfo;
import com.zenrotro.api.UserInfo;
import com.zenrotro.util.ACache;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LocalStore;
import com.zenrotro.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * The "me" tab: the user's name, the two member cards (dizhu is the vip card, qujiang the scard)
 * and the links to the signed-up and collected activities. The user info is cached under the
 * session key plus "userInfo"; the screens that change it remove that entry.
 */
public class MyInfoActivity extends Activity {

	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		mCache = ACache.get(this);

		link(R.id.top_set, AccountSetupActivity.class);
		link(R.id.active_dizhu, ActivationDiZhuActivity.class);
		link(R.id.active_qujiang, ActivationQuJiangActivity.class);
		link(R.id.signed_up_activity, SignedUpMainActivity.class);
		link(R.id.collected_activity, MyCollectActivity.class);

		// Asked once here rather than on resume, so coming back from the login screen does not
		// open it again.
		if ("none".equals(sessionkey())) {
			CommonApiHandler.apiBadSessionKey(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String theSessionkey = sessionkey();
		// The code treats "none" as having no session, and then loads nothing.
		if (!"none".equals(theSessionkey)) {
			// Resuming after an edit screen has removed this entry falls through to a fresh
			// request.
			String res = mCache.getAsString(theSessionkey + "userInfo");
			if (res != null) {
				show(res);
			} else {
				getUserInfo(theSessionkey);
			}
		}
	}

	/**
	 * Read again on each call, so a login made on another screen is picked up at the next resume.
	 */
	private String sessionkey() {
		LocalStore ls = new LocalStore();
		ls.setActivity(this);
		return ls.getStringInfo("sessionkey");
	}

	private void link(int id, final Class<?> cls) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyInfoActivity.this, cls));
			}
		});
	}

	private void getUserInfo(final String theSessionkey) {
		RequestGetUserInfo reqUserInfo = new RequestGetUserInfo();
		reqUserInfo.setSessionkey(theSessionkey);
		// Signed after the session key is set and before the request is wrapped and serialized.
		reqUserInfo.setSign();

		RequestDataParam reqDataParam = new RequestDataParam();
		reqDataParam.setParam(reqUserInfo);
		reqDataParam.setRequest_id(getApplicationContext());
		// Only fields marked @Expose are written to the JSON.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		RequestParams post_param = new RequestParams();
		post_param.put("data", gson.toJson(reqDataParam));

		new AsyncHttpClient().post(reqUserInfo.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				CommonApiHandler.httpBadNetwork(MyInfoActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String res = new String(responseBody);
				ResponseGetUserInfo my_api = new Gson().fromJson(res, ResponseGetUserInfo.class);
				// "8888" goes to the bad-session handling, and nothing is cached.
				if ("8888".equals(my_api.getCode())) {
					CommonApiHandler.apiBadSessionKey(MyInfoActivity.this);
				} else if (my_api.getData() != null) {
					// The raw JSON is cached rather than the parsed object, so show parses cached
					// and fresh replies the same way; 1800 is the lifetime handed to the cache.
					mCache.put(theSessionkey + "userInfo", res, 1800);
					show(res);
				}
			}
		});
	}

	private void show(String res) {
		UserInfo user = new Gson().fromJson(res, ResponseGetUserInfo.class).getData();
		((TextView) findViewById(R.id.user_name)).setText(getString(R.string.welcome_user) + "，" + user.getNickname());
		showCard(user.getVipcard_id(), user.getVip_time_end(), R.id.nohidizhu, R.id.ishidizhu, R.id.vipcard_num,
				R.id.vipendtime, R.id.dz_qrcode, R.id.view_card_dizhu, MemberDIZhuActivity.class);
		showCard(user.getScard_id(), user.getScard_time_end(), R.id.noqujiang, R.id.isqujiang, R.id.sipcard_num,
				R.id.sendtime, R.id.qj_qrcode, R.id.view_card_qujiang, MemberQuJiangActivity.class);
	}

	/**
	 * A card id of 12 characters, not "0", is an active card: its number, end date and QR code
	 * show, and "view" opens its member screen. Otherwise the activation offer shows.
	 */
	private void showCard(final String cardId, String timeEnd, int noId, int isId, int numId, int endId, int qrId,
			int viewId, final Class<?> memberScreen) {
		// "0", a null id, or an id of 11 or 13 characters gives the offer; a 12-character id such
		// as "123456789012" gives the panel.
		boolean active = cardId != null && !cardId.equals("0") && cardId.length() == 12;
		// Both panels are set on every call, so a card that lapsed between resumes hides its
		// active panel.
		findViewById(noId).setVisibility(active ? View.GONE : View.VISIBLE);
		findViewById(isId).setVisibility(active ? View.VISIBLE : View.GONE);
		if (!active) {
			return;
		}
		((TextView) findViewById(numId)).setText(cardId);
		((TextView) findViewById(endId)).setText("有效期至 " + Tools.timeStamp2Date(timeEnd, "yyyy/MM/dd"));
		// On a null result the view keeps whatever image it already had.
		Bitmap bitmap = Tools.createQRImage(cardId, 120, 120);
		if (bitmap != null) {
			((ImageView) findViewById(qrId)).setImageBitmap(bitmap);
		}
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyInfoActivity.this, memberScreen);
				Bundle bundle = new Bundle();
				// Both member screens get the id under the key "vipcard_id", inside a bundle extra
				// named "bundle".
				bundle.putString("vipcard_id", cardId);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
	}
}
