/*
 * Changes the phone number on the account in two steps: first request an SMS code for the typed
 * number, then send that number with the code. sendCode checks the number's format and posts the
 * code request; on code "0000" it starts a 60-second TimeCount that keeps btnSend disabled and
 * shows the seconds left. modifyMobile posts the number, the entered code and the stored session
 * key. On success it returns the number under RESULT_RETURN_MOBILE, opens AccountSetupActivity and
 * closes this screen. Both requests are the @Expose fields as JSON, posted as the form field
 * "data".
 */
package com.zenrotro.localstrip;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.RequestModifyMobile;
import com.zenrotro.api.RequestModifyMobileSms;
import com.zenrotro.api.ResponseDataParam;
import com.zenrotro.api.ResponseUserLogin;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LocalStore;
import com.zenrotro.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class ModifyMobileActivity extends CommonActivity {
	/**
	 * Result code given to setResult, along with the new number under the key "mobile".
	 */
	private static final int RESULT_RETURN_MOBILE = 13;
	private String codeVal;
	/**
	 * sendCode and modifyMobile each read this again from mobileEdit, so the number saved is
	 * whatever the field holds when OK is tapped.
	 */
	private String mobileNum;
	/**
	 * Countdown for the current code request; null until a code request succeeds.
	 */
	private TimeCount time;
	EditText mobileEdit, codeNUM;
	Button btnSend;
	RequestDataParam reqDataParam;
	RequestModifyMobile reqEditUserMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_mobile);
		super.commonBack();
		mobileEdit = (EditText) findViewById(R.id.mobile);
		codeNUM = (EditText) findViewById(R.id.code);
		btnSend = (Button) findViewById(R.id.btn_send);

		// 发送验证码
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCode();
			}
		});

		// 保存数据
		TextView btnOk = (TextView) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyMobile();
			}
		});

	}

	private void sendCode() {
		mobileNum = mobileEdit.getText().toString();

		// 判断是否合法的手机号码
		if (!Tools.isMobile(mobileNum)) {
			Toast.makeText(this, "请输入正确的手机 号码", Toast.LENGTH_SHORT).show();
		} else {
			RequestModifyMobileSms reqSendSms = new RequestModifyMobileSms();
			reqSendSms.setCell_number(mobileNum);
			reqSendSms.setSign();

			RequestDataParam reqDataParam = new RequestDataParam();
			reqDataParam.setParam(reqSendSms);
			// 去除gson中未导出的属性
			GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();

			System.out.println(gson.toJson(reqDataParam));

			// 请求参数
			RequestParams post_param = new RequestParams();
			post_param.put("data", gson.toJson(reqDataParam));

			Log.i("request_url", reqSendSms.getRequestUrl());
			// One code request at a time: the button waits for the reply, then for the countdown.
			btnSend.setClickable(false);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(reqSendSms.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {

				// 请求失败
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					CommonApiHandler.httpBadNetwork(ModifyMobileActivity.this);
					btnSend.setClickable(true);
				}

				// 请求成功
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					GsonBuilder builder = new GsonBuilder();
					Gson gson = builder.create();
					String res = new String(responseBody);
					Log.i("login", res);

					ResponseUserLogin my_api = new ResponseUserLogin();
					my_api = gson.fromJson(res, ResponseUserLogin.class);
					// Only "0000" starts the countdown; any other code shows the server's msg and
					// enables the button again at once.
					if ("0000".equals(my_api.getCode().toString())) {
						// 设置过期计时为60s 注意这里单位是毫秒
						time = new TimeCount(60 * 1000, 1000);
						// 开始计时
						time.start();
					} else {
						Toast.makeText(ModifyMobileActivity.this, my_api.getMsg(), Toast.LENGTH_SHORT).show();
						btnSend.setClickable(true);
					}
					Log.i("login", my_api.getCode());
					Log.i("login", my_api.getMsg());

				}
			});
		}
	}

	// 修改手机信息
	private void modifyMobile() {
		mobileNum = mobileEdit.getText().toString();

		reqEditUserMobile = new RequestModifyMobile();
		reqDataParam = new RequestDataParam();
		LocalStore ls = new LocalStore();
		ls.setActivity(this);
		String theSessionkey = ls.getStringInfo("sessionkey");
		// A key of "none" leaves the request without a session key.
		if (!"none".equals(theSessionkey)) {
			reqEditUserMobile.setSessionkey(theSessionkey);

		}
		reqEditUserMobile.setCell_number(mobileNum);
		reqEditUserMobile.setSms_code(codeNUM.getText().toString());
		reqEditUserMobile.setSign();
		reqDataParam.setParam(reqEditUserMobile);
		// Only this request gets a request id from the application context; the code request does
		// not.
		reqDataParam.setRequest_id(getApplicationContext());
		GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();

		// 请求参数
		RequestParams post_param = new RequestParams();
		post_param.put("data", gson.toJson(reqDataParam));
		Log.i("request_url", reqEditUserMobile.getRequestUrl());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(reqEditUserMobile.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {

			// 请求失败
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				CommonApiHandler.httpBadNetwork(ModifyMobileActivity.this);

			}

			// 请求成功
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				String res = new String(responseBody);
				Log.i("gson", res);
				ResponseDataParam my_api = new ResponseDataParam();
				my_api = gson.fromJson(res, ResponseDataParam.class);
				System.out.println(my_api.getCode());
				if ("0000".equals(my_api.getCode().toString())) {

					Bundle theBundle = new Bundle();
					Intent intent = new Intent(ModifyMobileActivity.this, AccountSetupActivity.class);
					theBundle.putString("mobile", mobileNum);
					intent.putExtras(theBundle);
					// The same intent serves as the result for a caller that used
					// startActivityForResult and also starts a new AccountSetupActivity; finish
					// then closes this screen.
					setResult(RESULT_RETURN_MOBILE, intent);
					ModifyMobileActivity.this.startActivity(intent);
					ModifyMobileActivity.this.finish();
				} else {
					// Any code other than "0000" keeps the screen open with the entered values, so
					// the user can try again.
					Toast.makeText(ModifyMobileActivity.this, "修改失败，请重试", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown goes with the screen.
		if (time != null) {
			time.cancel();
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Drives the resend countdown on btnSend: onTick runs once per interval and onFinish runs
		 * once at the end.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button label and lets the user request a new code.
			btnSend.setText("获取验证码");
			btnSend.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnSend.setClickable(false);
			// Integer division shows whole seconds, so 45500 ms left reads "45s后重试".
			btnSend.setText(millisUntilFinished / 1000 + "s后重试");
		}
	}
}
