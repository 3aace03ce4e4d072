/*
 * Lets the user edit a school name and save it to the server. onCreate fills the field from the
 * "intent_school_name" string in the intent's "bundle" extra. The OK button's listener reads the
 * field, builds a signed RequestEditUserInfo wrapped in a RequestDataParam, and posts it as JSON
 * in a "data" form field. A response code of "0000" passes the new name on under "schoolname",
 * opens AccountSetupActivity and closes this screen. Any other code shows a failure toast, and a
 * network failure is handed to CommonApiHandler.httpBadNetwork.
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
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LocalStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class ModifySchoolActivity extends CommonActivity {

	EditText schoolNameEdit;
	/**
	 * Result code passed to setResult when the save succeeds.
	 */
	private static final int RESULT_RETURN_SCHOOL = 12;

	private String schoolName;
	RequestEditUserInfo reqEditUser;
	RequestDataParam reqDataParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_school);

		super.commonBack();

		Bundle bundle = getIntent().getBundleExtra("bundle");

		schoolNameEdit = (EditText) findViewById(R.id.schoolNameEdit);

		// Without the bundle extra the field starts empty.
		if (bundle != null) {
			schoolNameEdit.setText(bundle.getString("intent_school_name"));
		}

		TextView btnOk = (TextView) findViewById(R.id.btn_ok);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				schoolName = schoolNameEdit.getText().toString();

				reqEditUser = new RequestEditUserInfo();
				reqDataParam = new RequestDataParam();

				// Only an exact empty string is rejected; the text is not trimmed, so a name made
				// only of spaces is sent.
				if ("".equals(schoolName)) {
					Toast.makeText(ModifySchoolActivity.this, "学校名称不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					LocalStore ls = new LocalStore();
					ls.setActivity(ModifySchoolActivity.this);
					String theSessionkey = ls.getStringInfo("sessionkey");

					// A stored value of "none" leaves the request without a session key; any other
					// stored value is sent as the key.
					if (!"none".equals(theSessionkey)) {
						reqEditUser.setSessionkey(theSessionkey);
					}
					reqEditUser.setSchool_name(schoolName);
					// Called after the session key and school name are set, so signing sees the
					// fields as they will be sent.
					reqEditUser.setSign();

					reqDataParam.setParam(reqEditUser);
					reqDataParam.setRequest_id(getApplicationContext());

					// Only fields marked @Expose go into the JSON; the response below is parsed
					// with a plain Gson that reads every matching field.
					GsonBuilder builder = new GsonBuilder()
							.excludeFieldsWithoutExposeAnnotation();
					Gson gson = builder.create();

					RequestParams post_param = new RequestParams();
					post_param.put("data", gson.toJson(reqDataParam));
					Log.i("request_url", reqEditUser.getRequestUrl());

					AsyncHttpClient client = new AsyncHttpClient();
					client.post(reqEditUser.getRequestUrl(), post_param,
							new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody, Throwable error) {
									CommonApiHandler.httpBadNetwork(ModifySchoolActivity.this);
								}

								@Override
								public void onSuccess(int code,
										Header[] headers, byte[] responseBody) {
									GsonBuilder builder = new GsonBuilder();
									Gson gson = builder.create();

									String res = new String(responseBody);
									Log.i("gson", res);

									ResponseDataParam my_api = new ResponseDataParam();
									my_api = gson.fromJson(res,
											ResponseDataParam.class);

									System.out.println(my_api.getCode());

									// Only the exact code "0000" counts as success; every other
									// code falls to the failure toast.
									if ("0000".equals(my_api.getCode()
											.toString())) {
										Bundle theBundle = new Bundle();
										Intent intent = new Intent(
												ModifySchoolActivity.this,
												AccountSetupActivity.class);

										theBundle
												.putString("schoolname",
														schoolName);
										intent.putExtras(theBundle);
										// The same intent is both returned as the result and
										// started, so the new name reaches AccountSetupActivity
										// either way before this screen finishes.
										setResult(RESULT_RETURN_SCHOOL,
												intent);

										startActivity(intent);
										finish();
									} else {
										Toast.makeText(
												ModifySchoolActivity.this,
												"修改失败，请重试",
												Toast.LENGTH_SHORT).show();
									}

								}

							});

				}

			}

		});

	}
}
