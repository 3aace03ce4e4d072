/*
 * Resets a password from a phone number, an SMS code and a new password typed twice. sendCode
 * checks the number with Tools.isMobile and posts a signed RequestResetPasswordSms. On a "0000"
 * reply it starts a 60-second TimeCount that locks btnSend and shows the seconds left.
 * resetPassword checks the fields in order and requires both password entries to match. It then
 * posts a signed RequestResetPassword with a request id; "0000" opens LoginActivity and "8888"
 * goes to CommonApiHandler.apiBadSessionKey. Requests are turned into JSON with only @Expose
 * fields and sent as the form field "data".
 */
package com.zenrotro.localstrip;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.RequestResetPassword;
import com.zenrotro.api.RequestResetPasswordSms;
import com.zenrotro.api.ResponseDataParam;
import com.zenrotro.api.ResponseUserLogin;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class ResetPasswordActivity extends CommonActivity {

	/**
	 * Kept as fields, but both are rebuilt on each submit that passes the checks.
	 */
	RequestResetPassword reqResetPassword;
	RequestDataParam reqDataParam;
	/**
	 * Shared by sendCode and resetPassword; each overwrites it from the field when it runs.
	 */
	private String mobileNum;
	EditText mobileEdit;
	EditText codeNUM;
	EditText newPass;
	EditText againPass;
	private String newPassVal;
	private String againPassVal;
	Button btnSend;
	/**
	 * Stays null until a send-code reply of "0000", hence the null check in onDestroy.
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		super.commonBack();
		
		// Views are looked up once here; both handlers read their text only at click time.
		mobileEdit=(EditText)findViewById(R.id.reg_cell_number);
		codeNUM=(EditText)findViewById(R.id.reg_sms_code);
		againPass=(EditText)findViewById(R.id.again_password);
		newPass=(EditText)findViewById(R.id.reg_password);
		btnSend = (Button)findViewById(R.id.sendsms_button);
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendCode();
				
			}
		});
		Button btnOk=(Button)findViewById(R.id.submit_button);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
		
	}
	
	/**
	 * Stops at the first failed check: number, code, empty passwords, then mismatch. For example
	 * "abc" and "abd" pass the empty check but fail equals, so the mismatch toast shows and
	 * nothing is sent.
	 */
	private void resetPassword(){
		mobileNum=mobileEdit.getText().toString();
		newPassVal=newPass.getText().toString();
		againPassVal=againPass.getText().toString();
		
		if (mobileNum.equals("")) {
			Toast.makeText(this, "手机号码不能为空",Toast.LENGTH_SHORT).show();
		}
		else if (codeNUM.getText().toString().equals("")) {
			Toast.makeText(this, "验证码不能为空",Toast.LENGTH_SHORT).show();
		}
		else if(newPassVal.isEmpty() || againPassVal.isEmpty()){
			Toast.makeText(this, "请输入密码",Toast.LENGTH_SHORT).show();
		}
		else if(!newPassVal.equals(againPassVal)){
			Toast.makeText(this, "两次密码必须一致",Toast.LENGTH_SHORT).show();
		}
		else{
			reqResetPassword = new RequestResetPassword();
			reqDataParam = new RequestDataParam();
			reqResetPassword.setCell_number(mobileNum);
			reqResetPassword.setPassword(newPassVal);
			reqResetPassword.setSms_code(codeNUM.getText().toString());
			reqResetPassword.setSign();
			reqDataParam.setParam(reqResetPassword);	
			
			// Unlike the send-code request, this one also carries a request id built from the
			// application context.
			reqDataParam.setRequest_id(getApplicationContext());
			
			GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();
				
			RequestParams post_param = new RequestParams();
			post_param.put("data", gson.toJson(reqDataParam));
			
			Log.i("request_url",reqResetPassword.getRequestUrl());
			
			AsyncHttpClient client = new AsyncHttpClient();
			// No progress dialog or button lock is set here, so each tap that passes the checks
			// sends its own request.
			client.post(reqResetPassword.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {
	            @Override
	            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	            	CommonApiHandler.httpBadNetwork(ResetPasswordActivity.this);
	            }
	            
	           @Override            
	           public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {  
         			GsonBuilder builder=new GsonBuilder();
         			Gson gson=builder.create();
         			String res = new String(responseBody);
					Log.i("gson",res);				
					ResponseDataParam my_api = new ResponseDataParam();
                  my_api= gson.fromJson(res, ResponseDataParam.class) ;
                  System.out.println(my_api.getCode());
                  // Only the exact code "0000" is treated as success.
                  if ("0000".equals(my_api.getCode().toString())) {
						Toast.makeText(ResetPasswordActivity.this, "密码重置成功",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ResetPasswordActivity.this,
								LoginActivity.class);
						// This screen is not finished, so it stays on the back stack under the
						// login screen.
						ResetPasswordActivity.this.startActivity(intent);
					} else if("8888".equals(my_api.getCode())){
						CommonApiHandler.apiBadSessionKey(ResetPasswordActivity.this);
					}
					else {
						Toast.makeText(ResetPasswordActivity.this, "修改失败，"+my_api.getMsg(),Toast.LENGTH_SHORT).show();
					}
	            }                 
	        });
			
			
		}
		
	}

	/**
	 * Same flow as registration's send-code, but with the reset-password SMS request.
	 */
	private void sendCode(){
		mobileNum=mobileEdit.getText().toString();
		if(Tools.isMobile(mobileNum)){
			RequestResetPasswordSms reqSendSms = new RequestResetPasswordSms();
			reqSendSms.setCell_number(mobileNum);
			reqSendSms.setSign();
			
			RequestDataParam reqDataParam = new RequestDataParam();
			reqDataParam.setParam(reqSendSms);
			com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation();
				final Gson gson = builder.create();
			System.out.println(gson.toJson(reqDataParam));
				
			RequestParams post_param = new RequestParams();
			post_param.put("data", gson.toJson(reqDataParam));
			
			Log.i("request_url",reqSendSms.getRequestUrl());
			
			// One code request at a time: the button waits for the reply, then for the countdown.
			btnSend.setClickable(false);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(reqSendSms.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {
	            @Override
	            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	            	CommonApiHandler.httpBadNetwork(ResetPasswordActivity.this);
	            	btnSend.setClickable(true);
	            }
	            
	           @Override            
	           public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {  
         			GsonBuilder builder=new GsonBuilder();
         			Gson gson=builder.create();
         			String res = new String(responseBody);
         			Log.i("reset",res);

         			ResponseDataParam my_api=new ResponseDataParam();
                  // The assignment compiles only because ResponseUserLogin is a ResponseDataParam;
                  // only the code and message are read.
                  my_api= gson.fromJson(res, ResponseUserLogin.class) ;
                  if("0000".equals(my_api.getCode().toString())){
						time = new TimeCount(60000, 1000);
						time.start();
          			 }
          			 else{
          				 Toast.makeText(ResetPasswordActivity.this, my_api.getMsg(), Toast.LENGTH_SHORT).show();
          				 btnSend.setClickable(true);
          			 }
                  Log.i("reset", my_api.getCode());
                  Log.i("reset", my_api.getMsg());
	            }                 
	        });
			
			
		}
		
		else {
			Toast.makeText(ResetPasswordActivity.this, "请输入正确的手机 号码", Toast.LENGTH_SHORT).show();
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
	 * The same 60-second lock as registration uses, applied to btnSend.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnSend.setText("获取验证码");
			btnSend.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnSend.setClickable(false);
			// Integer division: 15999 ms left gives 15, so the label shows 15 with the retry
			// suffix.
			btnSend.setText(millisUntilFinished / 1000 + "s后重试");
		}
	}
}
