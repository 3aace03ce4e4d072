/*
 * Signs a user in by phone number and password, and also offers a WeChat authorization request, a
 * show/hide toggle for the password, and links to registration and password reset. The login
 * button checks the input and posts a signed JSON request. While the request is pending, it shows
 * progressDialog and blocks the button. On response code 0000 it stores user_id, sessionkey and
 * the number in LocalStore, registers the push account uid_<user_id> and closes the screen; any
 * other code shows an error dialog. The WeChat button only sends its request, and no answer to it
 * is handled in this class.
 */
package com.zenrotro.localstrip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.RequestUserLogin;
import com.zenrotro.api.ResponseUserLogin;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.CustomProgressDialog;
import com.zenrotro.util.LocalStore;
import com.zenrotro.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

//login page
public class LoginActivity extends CommonActivity {

	/**
	 * False while the password is masked; each tap on the toggle switches the transformation and
	 * then flips this flag.
	 */
	private boolean pwdDisplayFlg = false;

	private EditText userPasswordView;

	private TextView regTextView;

	private Button loginButton;
	
	private ImageButton wechatLoginButton;
	
	/**
	 * App id passed to registerApp before a WeChat request is sent.
	 */
	private static String appId = "YOUR_WECHAT_APP_ID";
	
	//显示进度的针
	CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		super.commonBack();
		// Created once and reused for every login attempt.
		progressDialog=CustomProgressDialog.createDialog(LoginActivity.this);
		userPasswordView = (EditText) findViewById(R.id.login_password);
		
		regTextView = (TextView) findViewById(R.id.textViewRegister);
		OnRegTextViewClickListener regTextListener = new OnRegTextViewClickListener();
		regTextView.setOnClickListener(regTextListener);
		
		 //登录
		loginButton = (Button) findViewById(R.id.login_button);
		OnLoginButtonClickListener loginListener = new OnLoginButtonClickListener();
		loginButton.setOnClickListener(loginListener);

		//微信登录
		wechatLoginButton = (ImageButton) findViewById(R.id.login_by_wechat);
		wechatLoginButton.setOnClickListener(new  View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.i("click","wechat clicked");
				
				// Created with no app id, which registerApp supplies on the next lines. A failed
				// registration ends the click without sending anything.
				IWXAPI payApi= WXAPIFactory.createWXAPI(LoginActivity.this,null);
				 
				if(  payApi!=null){
					 Boolean regRes=payApi.registerApp(appId);
	 
					 if(regRes==false){
						  Log.e("wxpay","reg app faild");
						 return ;
					}
				}
				final SendAuth.Req req = new SendAuth.Req();
					/*SendAuth - Wechat Open API 之 Authorization Request*/
				req.scope = "snsapi_userinfo";
	            // Random state from Tools.RandomString(16), sent with the authorization request.
	            req.state = Tools.RandomString(16);
	           
	            payApi.sendReq(req);
				
				
			}
			
		});
		//显示密码
		ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleBtn);
		toggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Shows the text as typed when it is masked, and masks it again otherwise.
				if (pwdDisplayFlg == false) {
					
					userPasswordView
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					userPasswordView
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				pwdDisplayFlg = !pwdDisplayFlg;
				// Asks for a redraw so the new transformation is shown.
				userPasswordView.postInvalidate();
			}
		});

		//忘记密码
		TextView forgotPwd = (TextView) findViewById(R.id.login_forgot_password);
		forgotPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent theIntent = new Intent(LoginActivity.this,ResetPasswordActivity.class);
				startActivity(theIntent);
				
			}
		});
	}

	//注册监听跳入注册页面activity 
	class OnRegTextViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Reuses the intent that started this screen, so its extras travel to
			// RegisterActivity. Because setClass changes that same object, getIntent() here now
			// names RegisterActivity too.
			Intent launchIntent = getIntent();

			launchIntent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(launchIntent);

		}
	}
	
	//登录监听

	class OnLoginButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			EditText userNameView = (EditText) findViewById(R.id.login_username);
			// Looked up again and stored in the field that the show/hide toggle also uses.
			userPasswordView = (EditText) findViewById(R.id.login_password);
			// The number is checked only for length: any entry of exactly 11 characters passes and
			// a 10-character entry is refused. The password only has to be non-empty.
			String userNameInput = userNameView.getText().toString();
			String userPasswordInput = userPasswordView.getText().toString();

			//检查用户名和手机号码
			if (userNameInput.isEmpty()
					|| userNameInput.length() != 11) {
				Toast.makeText(LoginActivity.this, "手机号码格式不正确",
						Toast.LENGTH_SHORT).show();
			} else {
				if (userPasswordInput.isEmpty()) {
					Toast.makeText(LoginActivity.this, "密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {

					RequestUserLogin reqUserlogin = new RequestUserLogin();
					reqUserlogin.setUsername(userNameInput);
					reqUserlogin.setPassword(userPasswordInput);
					reqUserlogin.setSign();

					RequestDataParam reqDataParam = new RequestDataParam(); // 把请求参数放在data里面
					reqDataParam.setParam(reqUserlogin);
					reqDataParam.setRequest_id(getApplicationContext());
					// Only @Expose fields are serialized, and the JSON is posted as the form field
					// data.
					GsonBuilder builder = new GsonBuilder()
							.excludeFieldsWithoutExposeAnnotation();
					Gson gson = builder.create();

					RequestParams post_param = new RequestParams();
					post_param.put("data", gson.toJson(reqDataParam));

					Log.i("request_url", reqUserlogin.getRequestUrl());
					AsyncHttpClient client = new AsyncHttpClient();
					// The request is asynchronous: onClick returns at once and the callbacks below
					// run later.
					client.post(reqUserlogin.getRequestUrl(), post_param,
							new AsyncHttpResponseHandler() {
								
								@Override
								public void onStart(){
									
									// The dialog is shown and the button disabled so a second tap
									// cannot send another login while one is pending. Both are
									// undone in onSuccess and onFailure.
									progressDialog.show();
									loginButton.setClickable(false);
									super.onStart();
									
								}
								
								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									// The button and dialog are restored first, so after a network
									// error the form can be used again.
									loginButton.setClickable(true);
									progressDialog.dismiss();
									CommonApiHandler.httpBadNetwork(LoginActivity.this);
								
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									loginButton.setClickable(true);
									progressDialog.dismiss();
									GsonBuilder builder = new GsonBuilder();
									Gson gson = builder.create();
									// Decoded with the platform default charset.
									String res = (new String(responseBody));

									ResponseUserLogin loginResult = new ResponseUserLogin();

									// If the body is not valid JSON, fromJson throws here, after
									// the button and dialog have already been restored.
									loginResult = gson.fromJson(res,
											ResponseUserLogin.class);

									// 检查登录结果。正确就继续，错误就提示用户
									if ("0000".equals(loginResult.getCode())) {
										LocalStore ls=new LocalStore();
										ls.setActivity(	LoginActivity.this);
										// This class writes the keys user_id, sessionkey and
										// cell_number; cell_number is the number exactly as typed.
										ls.setInfo("user_id", loginResult.getData().getUser_id());
										ls.setInfo("sessionkey", loginResult.getData().getSessionkey());
										ls.setInfo("cell_number", userNameInput);
										Log.i("localstore",ls.getStringInfo("user_id"));
										
										Context context = getApplicationContext(); 
										// The push account is uid_ plus the stored user id, for
										// example uid_42 for id 42. The id is read back from
										// LocalStore rather than from loginResult.
										XGPushManager.registerPush(context, "uid_"+ls.getStringInfo("user_id")); 

										// Closing returns to whichever screen opened the login.
										LoginActivity.this.finish();
									} else {
										// Every code other than 0000 gets the same
										// wrong-credentials dialog, whatever the server meant by
										// it.
										new AlertDialog.Builder(LoginActivity.this)
										.setTitle("提示")
										.setMessage("用户名或密码错误")
										.setPositiveButton("朕知道了", null)
										.show();

									}
								}

							});
				}

			}

		}

	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	

}
