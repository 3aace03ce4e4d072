/*
 * Edits the user's nickname. The field is prefilled from the starting intent, and OK posts the new
 * name with the stored session key as signed JSON in the form field "data". On code "0000" it
 * removes the cached user info for that session key, returns the name under
 * RESULT_RETURN_NICKNAME, opens AccountSetupActivity and closes. Any other code only shows a
 * toast.
 */
package com.zenrotro.localstrip;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.RequestEditUserInfo;
import com.zenrotro.api.ResponseDataParam;
import com.zenrotro.util.ACache;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LocalStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class ModifyNicknameActivity extends CommonActivity {
	RequestDataParam reqDataParam;
	RequestEditUserInfo reqEditUser;
	/**
	 * Cache whose "userInfo" entry for the session key is removed after a successful change.
	 */
	private ACache mCache;
	EditText nicknameEdit;
	private String nickName;
	/**
	 * Result code given to setResult, along with the name under the key "nickname".
	 */
	private static final int RESULT_RETURN_NICKNAME = 10;
	/**
	 * Read on each tap and kept in a field, so the success callback removes the cache entry for
	 * the same key the request used.
	 */
	String theSessionkey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nickname);
		super.commonBack();
		mCache = ACache.get(this);
		// The starting intent must carry a Bundle under "bundle"; its "intent_nicke_name" prefills
		// the field when present.
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		nicknameEdit = (EditText) findViewById(R.id.nickname);
		if(bundle.getString("intent_nicke_name")!=null) {
			String nickNameIntent = bundle.getString("intent_nicke_name");
			if(nickNameIntent==null)
				nickNameIntent = "";
			nicknameEdit.setText(nickNameIntent);
		}
		// 保存数据
		TextView btnOk = (TextView) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nickName = nicknameEdit.getText().toString();
				// Only the empty string is rejected; a name made of spaces is sent as typed.
				if("".equals(nickName)){
					Toast.makeText(ModifyNicknameActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
				}else{
					reqEditUser = new RequestEditUserInfo();
					reqDataParam = new RequestDataParam();
					LocalStore ls = new LocalStore();
					ls.setActivity(ModifyNicknameActivity.this);
					theSessionkey = ls.getStringInfo("sessionkey");
					// A key of "none" leaves the request without a session key.
					if(!"none".equals(theSessionkey)){
						reqEditUser.setSessionkey(theSessionkey);

					}
					reqEditUser.setNickname(nickName);
					reqEditUser.setSign();
					reqDataParam.setParam(reqEditUser);
					reqDataParam.setRequest_id(getApplicationContext());
					GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
					Gson gson = builder.create();

					//请求参数
					RequestParams post_param = new RequestParams();
					post_param.put("data",gson.toJson(reqDataParam));
					Log.i("request_url", reqEditUser.getRequestUrl());
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(reqEditUser.getRequestUrl(),post_param, new AsyncHttpResponseHandler() {

						//请求失败
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

							CommonApiHandler.httpBadNetwork(ModifyNicknameActivity.this);

						}

						//请求成功
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							GsonBuilder builder = new GsonBuilder();
							Gson gson = builder.create();
							String res = new String(responseBody);
							Log.i("gson",res);
							ResponseDataParam my_api = new ResponseDataParam();
							my_api=gson.fromJson(res, ResponseDataParam.class);

							System.out.println(my_api.getCode());

							if("0000".equals(my_api.getCode().toString())){

								//清楚昵称缓存
								mCache.remove(theSessionkey+"userInfo");
								Bundle theBundle = new Bundle();
								Intent intent = new Intent(ModifyNicknameActivity.this, AccountSetupActivity.class);
								theBundle.putString("nickname", nickName);
								intent.putExtras(theBundle);
								// Sets the result for a caller that used startActivityForResult;
								// the same intent also opens AccountSetupActivity before finish
								// closes this screen.
								setResult(RESULT_RETURN_NICKNAME, intent);
								ModifyNicknameActivity.this.startActivity(intent);
								ModifyNicknameActivity.this.finish();

							}else{
								Toast.makeText(ModifyNicknameActivity.this, "修改失败，请重试", Toast.LENGTH_SHORT).show();
							}
						}
					});

				}
			}
		});
	}
}
