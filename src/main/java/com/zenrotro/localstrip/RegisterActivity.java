/*
 * Lets a user sign up with a phone number, an SMS code and a password. The send-code listener
 * checks the number with Tools.isMobile and posts a signed RequestUserSendRegisterSms. On a "0000"
 * reply it starts a 60-second TimeCount that locks sendSmsButton and relabels it until the count
 * ends. The register listener checks that the three fields are non-empty and posts a signed
 * RequestUserRegister; on "0000" it opens LoginActivity and finishes. Both requests are wrapped in
 * RequestDataParam, turned into JSON keeping only @Expose fields, and sent as one form field,
 * "data"; replies are parsed with a plain Gson.
 */
package com.zenrotro.localstrip;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.RequestUserRegister;
import com.zenrotro.api.RequestUserSendRegisterSms;
import com.zenrotro.api.ResponseUserLogin;
import com.zenrotro.api.ResponseUserRegister;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.CustomProgressDialog;
import com.zenrotro.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class RegisterActivity extends CommonActivity {
    /**
     * Assigned only after a "0000" send-code reply and null until then, which is why onDestroy
     * checks it before cancelling.
     */
    private TimeCount time;
    private Button sendSmsButton;
    private Button regButton;
    private EditText reqCellNumber;
    private EditText reqPassword;
    private EditText reqSmsCode;
    CustomProgressDialog progressDialog;
    /**
     * False while the password field masks its text. The toggle listener inverts it after each
     * switch, so it follows the field's display mode, not the ToggleButton's checked state.
     */
    private boolean pwdDisplayFlg=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		super.commonBack();
		// Built once per screen; only the register request's callbacks show and dismiss it.
		progressDialog = CustomProgressDialog.createDialog(this);
		regButton = (Button)findViewById(R.id.reg_button);
        regButton.setOnClickListener(new OnRegisterClickListener());
        sendSmsButton = (Button)findViewById(R.id.sendsms_button);
        sendSmsButton.setOnClickListener(new OnSendSmsCodeClickListener());
        ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleBtn);
        // The flag's value before the switch picks the mode: false unmasks the password, true
        // masks it again.
        toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText reqPassword = (EditText)findViewById(R.id.reg_password);
				if(!pwdDisplayFlg){
					reqPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					reqPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				pwdDisplayFlg = !pwdDisplayFlg;
				// Requests a redraw so the field shows the new transformation.
				reqPassword.postInvalidate();
			}
        	
        });
	}
	
	/**
	 * Reads the fields on every click, so later edits are always used. Checks run as number, SMS
	 * code, password, and only the first empty one is reported. Nothing is trimmed, so a field
	 * holding only spaces passes.
	 */
	class OnRegisterClickListener implements  View.OnClickListener {

		@Override
		public void onClick(final View v) {
			reqCellNumber = (EditText)findViewById(R.id.reg_cell_number);
            final String cellNumber = reqCellNumber.getText().toString();
            reqPassword = (EditText)findViewById(R.id.reg_password);
            String password = reqPassword.getText().toString();
            reqSmsCode = (EditText)findViewById(R.id.reg_sms_code);
            String smscode = reqSmsCode.getText().toString();
            
            if(cellNumber.equals("")){
	           	Toast.makeText(RegisterActivity.this, "手机号码不能为空",Toast.LENGTH_SHORT).show();
           	}else if(smscode.equals("")){
	           	Toast.makeText(RegisterActivity.this, "短信验证码不能为空",Toast.LENGTH_SHORT).show();
           	}else if (password.equals("")) {
	        	Toast.makeText(RegisterActivity.this, "登录密码不能为空",Toast.LENGTH_SHORT).show();
			}else{
				RequestUserRegister reqRegister = new RequestUserRegister();
				reqRegister.setUserName(cellNumber);
				reqRegister.setPassword(password);
				reqRegister.setSms_code(smscode);
				// Called after all three setters, so it runs once every field has its final value.
				reqRegister.setSign();
				
			    RequestDataParam reqDataParam = new RequestDataParam();
			    reqDataParam.setParam(reqRegister);
			    // With this filter only fields marked @Expose reach the JSON; any other field of
			    // the request is left out.
			    com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation();
				final Gson gson = builder.create();
				
				RequestParams post_param = new RequestParams();
				// The whole request travels as JSON text inside a single form field named data.
				post_param.put("data", gson.toJson(reqDataParam));
				
				Log.i("request_url",reqRegister.getRequestUrl());
				
				AsyncHttpClient  client = new AsyncHttpClient();
				// The handler is created on the UI thread, so its callbacks run there and can
				// change views directly.
				client.post(reqRegister.getRequestUrl(), post_param,new AsyncHttpResponseHandler(){
					@Override
		            public void onStart() {
						// The register button stays unclickable while the request runs, which
						// blocks duplicate submissions. It is clickable again once the reply or a
						// network failure comes; on success the activity finishes.
						regButton.setClickable(false);
						progressDialog.show();
		                super.onStart();
		            }
		            @Override
		            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		            	progressDialog.dismiss();
		            	CommonApiHandler.httpBadNetwork(RegisterActivity.this);
		            	regButton.setClickable(true);
		            }
		            
		           @Override            
		           public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {  
		        	   		regButton.setClickable(true);
		        		   	progressDialog.dismiss();
	            			GsonBuilder builder=new GsonBuilder();
	            			Gson gson=builder.create();
	            			// Decodes the body with the platform's default charset.
	            			String res = new String(responseBody);
	            			Log.i("login",res);

	            			ResponseUserRegister my_api=new ResponseUserRegister();
	            			// This Gson has no @Expose filter, so any reply field matching
	            			// ResponseUserRegister is filled. The object built on the line above
	            			// is replaced by the parsed one.
	            			my_api= gson.fromJson(res, ResponseUserRegister.class) ;
	            			
	            			  // Only the exact code "0000" counts as success; any other code shows
	            			  // the server's message after the failure prefix.
	            			  if(my_api.getCode().equals("0000")){
	            				  Toast.makeText(RegisterActivity.this, "恭喜，注册成功",Toast.LENGTH_SHORT).show();
	            				  Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
	    							startActivity(intent);
	    							// Finishing removes this screen, so Back from the login screen
	    							// does not return here.
	    							RegisterActivity.this.finish();
                              }else{
                            	  Toast.makeText(RegisterActivity.this, "注册失败，"+my_api.getMsg(),Toast.LENGTH_SHORT).show();
                            	  regButton.setClickable(true);
                            	  
                              }
	                  }     
		        
		
		        });
		    }
			
			
		}

	}	
	
	/**
	 * Checks the number with Tools.isMobile rather than for emptiness alone, so no request is sent
	 * for a number it rejects.
	 */
	class OnSendSmsCodeClickListener implements  View.OnClickListener {

		@Override
		public void onClick(final View v) {
			reqCellNumber = (EditText)findViewById(R.id.reg_cell_number);
            final String cellNumber = reqCellNumber.getText().toString();
            
            if(Tools.isMobile(cellNumber)){
				RequestUserSendRegisterSms reqSendSms = new RequestUserSendRegisterSms();
				reqSendSms.setCell_number(cellNumber);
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
				sendSmsButton.setClickable(false);
				AsyncHttpClient  client = new AsyncHttpClient();
				client.post(reqSendSms.getRequestUrl(), post_param,new AsyncHttpResponseHandler(){
		           @Override
		        	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		        	   	CommonApiHandler.httpBadNetwork(RegisterActivity.this);
		        	   	sendSmsButton.setClickable(true);
	                }
		            
		           @Override            
		           public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {  
	            			GsonBuilder builder=new GsonBuilder();
	            			Gson gson=builder.create();
	            			String res = new String(responseBody);
	            			Log.i("login",res);

	            			ResponseUserLogin my_api=new ResponseUserLogin();
	            			my_api= gson.fromJson(res, ResponseUserLogin.class) ;
	            			// The reply is parsed as ResponseUserLogin; only its code and message
	            			// are read.
	            			if("0000".equals(my_api.getCode().toString())){
								// 60000 ms in all with a tick every 1000 ms, so the label counts
								// down about once a second until onFinish.
								time = new TimeCount(60000, 1000);
								time.start();
	            			 }
	            			 else{
	            				 Toast.makeText(RegisterActivity.this, my_api.getMsg(), Toast.LENGTH_SHORT).show();
	            				 sendSmsButton.setClickable(true);
	            			 }
	            			Log.i("login", my_api.getCode());
	            			Log.i("login", my_api.getMsg());
	                  }     
		        
		
		        });
		    }
            else {
            	Toast.makeText(RegisterActivity.this, "请输入正确的手机 号码", Toast.LENGTH_SHORT).show();
            }
			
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
	 * Drives the send button's countdown. Each successful send creates a new instance and stores
	 * it in time.
	 */
	class TimeCount extends CountDownTimer {
		

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the first label and unlocks the button, ending the lock set before the
			// request went out.
			sendSmsButton.setText("获取验证码");
			sendSmsButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Sets the button unclickable again on every tick. Integer division gives the label:
			// 42800 ms left becomes 42800 / 1000 = 42, so it shows 42 with the retry suffix.
			sendSmsButton.setClickable(false);
			sendSmsButton.setText(millisUntilFinished / 1000 + "s后重试");
		}
	}
}
