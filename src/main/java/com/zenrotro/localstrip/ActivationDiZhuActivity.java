/*
 * Collects a student's details and an activation code, requests an SMS verification code for the
 * entered phone number, and posts both requests with an async HTTP client as JSON in a "data" form
 * field. The send button is disabled while a code request is pending and, after a "0000" reply,
 * through a 60-second TimeCount countdown. Submitting sends a signed RequestActivationCard of type
 * "1". On a "0000" reply the cached user info for the session key is removed, MainActivity opens
 * on tab index 2, and this screen finishes.
 */
package com.zenrotro.localstrip;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestActivationCard;
import com.zenrotro.api.RequestActivationCardSms;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.ResponseDataParam;
import com.zenrotro.api.ResponseUserLogin;
import com.zenrotro.util.ACache;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.CustomProgressDialog;
import com.zenrotro.util.LocalStore;
import com.zenrotro.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class ActivationDiZhuActivity extends CommonActivity {

	Button btnOk, btnSend;
	CustomProgressDialog progressDialog;
	private EditText userNameEdit, idCardEdit, cellNumEdit, codeEdit, schoolNameEdit, idStudentEdit, rechargeCodeEdit;
	
	/**
	 * 验证码倒计时
	 */
	private TimeCount time;
	
	/**
	 * Holds the number used for the last code request; activationCard reads the phone field again
	 * instead of using this value.
	 */
	private String mobileNum;
	
	private ACache mCache;
	
	RequestDataParam reqDataParam;
	
	RequestActivationCard reqActivationCard;
	
	/**
	 * Set when the form is submitted and read again in the success callback to build the cache key
	 * that is removed.
	 */
	String theSessionkey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activation_di_zhu);

		super.commonBack();
		
		mCache  = ACache.get(this);
		//进度提示
		progressDialog = CustomProgressDialog.createDialog(this);
		
		userNameEdit = (EditText) findViewById(R.id.user_name);
		idCardEdit = (EditText) findViewById(R.id.idcard);
		cellNumEdit = (EditText) findViewById(R.id.cell_num);
		codeEdit = (EditText) findViewById(R.id.code);
		schoolNameEdit = (EditText) findViewById(R.id.school_name);
		idStudentEdit = (EditText) findViewById(R.id.id_student);
		rechargeCodeEdit = (EditText) findViewById(R.id.recharge_code);
		
		ImageView theImage = (ImageView) findViewById(R.id.buy_dizhu_card);
		theImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent theIntent = new Intent(ActivationDiZhuActivity.this,
						BuyCardActivity.class);
				Bundle theBundle = new Bundle();
				theBundle.putInt("card_type", 1);
				theIntent.putExtras(theBundle);
				startActivity(theIntent);
			}
		});
		btnSend = (Button) findViewById(R.id.sendsms_button);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
		
		btnOk = (Button) findViewById(R.id.submit_button);
		//submit_button
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activationCard();
			}
		});
		

	}

	/**
	 * Checks the seven fields in form order and toasts only the first empty one, so a form missing
	 * both name and phone reports just the name. A value made only of spaces is not empty and
	 * passes. The request is built and posted only when all seven are filled.
	 */
	private void activationCard() {
		String userName = userNameEdit.getText().toString();
		String idCard = idCardEdit.getText().toString();
		String cellNum = cellNumEdit.getText().toString();
		String code = codeEdit.getText().toString();
		String schoolName = schoolNameEdit.getText().toString();
		String idStudent = idStudentEdit.getText().toString();
		String rechargeCode = rechargeCodeEdit.getText().toString();
		if (userName.equals("")) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		}else if (idCard.equals("")) {
			Toast.makeText(this, "身份证号不能为空",Toast.LENGTH_SHORT).show();
		}else if (cellNum.equals("")) {
			Toast.makeText(this, "手机号码不能为空",Toast.LENGTH_SHORT).show();
		}else if (code.equals("")) {
			Toast.makeText(this, "验证码不能为空",Toast.LENGTH_SHORT).show();
		}else if (schoolName.equals("")) {
			Toast.makeText(this, "学校名称不能为空",Toast.LENGTH_SHORT).show();
		}else if (idStudent.equals("")) {
			Toast.makeText(this, "学号不能为空",Toast.LENGTH_SHORT).show();
		}else if (rechargeCode.equals("")) {
			Toast.makeText(this, "年票激活码不能为空",Toast.LENGTH_SHORT).show();
		}else{
			reqActivationCard = new RequestActivationCard();
			LocalStore ls = new LocalStore();
			ls.setActivity(ActivationDiZhuActivity.this);
			theSessionkey = ls.getStringInfo("sessionkey");
			// A stored key equal to "none" leaves the session key unset; any other value, null
			// included, is copied into the request.
			if (!("none".equals(theSessionkey))){
				reqActivationCard.setSessionkey(theSessionkey);
			}
			
			reqDataParam = new RequestDataParam();
			reqActivationCard.setType("1");
			reqActivationCard.setName(userName);
			reqActivationCard.setId_card(idCard);
			reqActivationCard.setCell_number(cellNum);
			reqActivationCard.setSms_code(code);
			reqActivationCard.setSchool_name(schoolName);
			reqActivationCard.setId_student(idStudent);
			reqActivationCard.setRecharge_code(rechargeCode);
			reqActivationCard.setSign();
			reqDataParam.setParam(reqActivationCard);
			reqDataParam.setRequest_id(this.getApplicationContext());
			
			// Only fields marked @Expose are serialized, so other fields of the request objects
			// stay out of the posted JSON.
			GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();

			RequestParams post_param = new RequestParams();
			post_param.put("data", gson.toJson(reqDataParam));
			Log.i("request_url", reqActivationCard.getRequestUrl());
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(reqActivationCard.getRequestUrl(), post_param,
					new AsyncHttpResponseHandler() {

						// Runs when the request starts, so further taps on submit are ignored
						// until onFailure or onSuccess makes the button clickable again.
						@Override
						public void onStart() {
							btnOk.setClickable(false);//设置不可点击
							progressDialog.show();  //开启旋转 圆圈
							super.onStart();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							btnOk.setClickable(true);
							progressDialog.dismiss();
							CommonApiHandler.httpBadNetwork(ActivationDiZhuActivity.this);
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							
							btnOk.setClickable(true);//恢复可点击
							progressDialog.dismiss();//关闭旋转 圆圈
							
							GsonBuilder builder = new GsonBuilder();
							Gson gson = builder.create();
							// Decodes the body with the platform default charset.
							String res = new String(responseBody);
							Log.i("gson", res);
							
							ResponseDataParam my_api = new ResponseDataParam();
							my_api = gson.fromJson(res,
									ResponseDataParam.class);
							System.out.println(my_api.getCode());

							// Only code "0000" counts as success; any other code shows the failure
							// text followed by the server's msg, and the form stays open for
							// another try.
							if ("0000".equals((my_api.getCode()).toString())) {
								// The cache key is the session key followed by "userInfo", so a
								// session key "abc" removes the entry "abcuserInfo".
								mCache.remove(theSessionkey + "userInfo");
								Toast.makeText(ActivationDiZhuActivity.this, "年卡激活成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(
										ActivationDiZhuActivity.this, MainActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("tabIndex", 2);
								// The tab index travels inside a nested Bundle under the "bundle"
								// extra, not as a top-level extra.
								intent.putExtra("bundle", bundle);
								startActivity(intent);
								//销毁自己
								ActivationDiZhuActivity.this.finish();
							} else {
								Toast.makeText(ActivationDiZhuActivity.this,
										"年卡激活失败，" + my_api.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
		}
	}
	/**
	 * 获取验证码
	 */
	private void sendCode() {
		// The number must pass Tools.isMobile; otherwise only a toast is shown and the send button
		// keeps its current state.
		mobileNum = cellNumEdit.getText().toString();
		if (!Tools.isMobile(mobileNum)) {
			Toast.makeText(ActivationDiZhuActivity.this, "请输入正确的手机 号码",
					Toast.LENGTH_SHORT).show();
		} else {
			// Unlike activation, this request carries just the phone number and its sign, with no
			// session key or request id.
			RequestActivationCardSms reqSendSms = new RequestActivationCardSms();
			reqSendSms.setCell_number(mobileNum);
			reqSendSms.setSign();
			RequestDataParam reqDataParam = new RequestDataParam();
			reqDataParam.setParam(reqSendSms);
			GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();
			System.out.println(gson.toJson(reqDataParam));

			RequestParams post_param = new RequestParams();
			post_param.put("data", gson.toJson(reqDataParam));
			Log.i("request_url", reqSendSms.getRequestUrl());
			// One code request at a time: the button waits for the reply, then for the countdown.
			btnSend.setClickable(false);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(reqSendSms.getRequestUrl(), post_param,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							CommonApiHandler.httpBadNetwork(ActivationDiZhuActivity.this);
							// A network failure frees the button at once, with no countdown.
							btnSend.setClickable(true);
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							GsonBuilder builder = new GsonBuilder();
							Gson gson = builder.create();
							String res = new String(responseBody);
							Log.i("reset", res);
							
							ResponseDataParam my_api = new ResponseDataParam();
							// The reply is parsed as ResponseUserLogin and used through the
							// ResponseDataParam type; only its code and msg are read.
							my_api = gson
									.fromJson(res, ResponseUserLogin.class);

							if ("0000".equals((my_api.getCode()).toString())) {
								// Counts 60000 ms down in 1000 ms steps, and the button stays
								// disabled from the tap until onFinish.
								time = new TimeCount(60000, 1000);
								time.start();
							}else{
								Toast.makeText(ActivationDiZhuActivity.this, my_api.getMsg(), Toast.LENGTH_SHORT).show();
								btnSend.setClickable(true);
							}
							Log.i("reset", my_api.getCode());
							Log.i("reset", my_api.getMsg());
						}
					});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown goes with the screen.
		if (time != null) {
			time.cancel();
		}
	}

	/**
	 * 验证码倒计时
	 * 
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Puts back the original label and re-enables the button once the 60 seconds have run
			// out.
			btnSend.setText("获取验证码");
			btnSend.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnSend.setClickable(false);
			// Integer division truncates, so 59 999 ms left shows as 59.
			btnSend.setText(millisUntilFinished / 1000 + "s后重试");
		}
	}
}
