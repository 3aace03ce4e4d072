/*
 * Shows the user's profile and lets each field be changed. On creation it wires a click handler
 * for each row and asks the server for the user info, filling the text views and avatar from the
 * reply. Nickname, school and mobile are edited in other screens started for a result. Sex is
 * picked in a dialog and posted at once. The avatar goes from gallery or camera through a 320 by
 * 320 crop to a Base64 upload. Each request reads the session key from LocalStore, is signed, is
 * wrapped in a RequestDataParam and is posted as one JSON form field named data.
 */
package com.zenrotro.localstrip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.RequestEditUserInfo;
import com.zenrotro.api.RequestGetUserInfo;
import com.zenrotro.api.RequestImgUpload;
import com.zenrotro.api.ResponseActivityList;
import com.zenrotro.api.ResponseDataParam;
import com.zenrotro.api.ResponseGetUserInfo;
import com.zenrotro.util.AsyncImageLoader;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LocalStore;
import com.zenrotro.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class AccountSetupActivity extends CommonActivity {
	// 头像名称
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * Index order matters: showDialog treats choice 0 as the gallery and choice 1 as the camera.
	 */
	private String[] items = {
		"选择本地图片","拍照"
	};
	
	/**
	 * Indices 0, 1 and 2 are sent as sex codes "1", "2" and "3"; when labels are shown back, only
	 * "1" and "2" are mapped, and everything else reads as 保密.
	 */
	private String[] itemSex = {
		"男","女","保密"
	};
	
	/**
	 * Codes 0 to 2 drive the avatar flow: gallery or camera comes first, and both lead to the crop
	 * at 2, whose result is uploaded.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Codes for the edit screens; each matching case in onActivityResult reads one string extra
	 * from the returned intent.
	 */
	private static final int RESULT_RETURN_NICKNAME = 10;
	private static final int RESULT_RETURN_SEX = 11;
	private static final int RESULT_RETURN_SCHOOL = 12;
	private static final int RESULT_RETURN_MOBILE = 13;
	
	private ImageView topUserPic;
	TextView nickname_view;
	TextView sex_view;
	TextView school_view;
	TextView mobile_view;
	RequestEditUserInfo reqEditUser;
	/**
	 * Set by the sex dialog before changeSex runs, and read again in its success callback to
	 * choose the label, so a second pick made before the reply arrives changes which label is
	 * shown.
	 */
	String sexValue;
	/**
	 * Both are replaced with fresh objects in changeSex and sendImage before each request.
	 */
	RequestImgUpload reqImgUpload = new RequestImgUpload();
	RequestDataParam reqDataParam = new RequestDataParam();
	
	// 头像
	private ImageView faceImage;
	// 上传头像组件
	private RelativeLayout switchAvatar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_setup);


		getIntent();
		
		nickname_view = (TextView) findViewById(R.id.nickname_view);
		sex_view = (TextView) findViewById(R.id.sex_view);
		school_view = (TextView) findViewById(R.id.school_view);
		mobile_view = (TextView) findViewById(R.id.mobile_view);
		
		// The back row just closes the screen, as the back key does in onKeyDown.
		LinearLayout imgBack = (LinearLayout) findViewById(R.id.common_back_account);
		imgBack.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish();
			}
		});
		// 上传新照片
		RelativeLayout modify_user_photo = (RelativeLayout) findViewById(R.id.line_user_pic);
		modify_user_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			 
				showDialog();
			}
		});
		
		RelativeLayout modify_nickname = (RelativeLayout) findViewById(R.id.nickname);
		modify_nickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountSetupActivity.this,ModifyNicknameActivity.class);
				// The current nickname travels in a nested Bundle stored under the extra key
				// "bundle"; the edited value comes back under "nickname".
				Bundle bundle = new Bundle();
				bundle.putString("intent_nicke_name", nickname_view.getText().toString());						
				intent.putExtra("bundle", bundle);
				startActivityForResult(intent, RESULT_RETURN_NICKNAME);
			}
		});		
	
		RelativeLayout modify_school = (RelativeLayout) findViewById(R.id.schoolname);
		modify_school.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as the nickname row, with the current school under
				// "intent_school_name" and the new one returned as "schoolname".
				Intent intent = new Intent(AccountSetupActivity.this,ModifySchoolActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("intent_school_name", school_view.getText().toString());						
				intent.putExtra("bundle", bundle);
				startActivityForResult(intent, RESULT_RETURN_SCHOOL);
			}
		});
		
		RelativeLayout modify_mobile = (RelativeLayout) findViewById(R.id.mobile);
		modify_mobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other edit rows, the mobile screen is started with no current value.
				Intent intent = new Intent(AccountSetupActivity.this,ModifyMobileActivity.class);
				startActivityForResult(intent, RESULT_RETURN_MOBILE);
			}
		});
		
		
		RelativeLayout modify_sex = (RelativeLayout) findViewById(R.id.sex);
		modify_sex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			 
				showSexDialog();
			}
		});
		
		// Runs after every view is looked up, since the reply handler writes into those fields.
		getUser_2();
		
	}
	
	/**
	 * Back finishes the activity; every key, back included, returns false, so the event is
	 * reported as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Each choice toasts its label, sets sexValue and posts at once; for example, picking 女 at
	 * index 1 sends "2". Cancel only dismisses the dialog.
	 */
	private void showSexDialog() {
		new AlertDialog.Builder(this)
		.setTitle("选择性别")
		.setItems(itemSex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case 0:
					Toast.makeText(AccountSetupActivity.this,itemSex[0],Toast.LENGTH_LONG).show();
					sexValue = "1";
					changeSex();
					break;
				case 1:
					Toast.makeText(AccountSetupActivity.this,itemSex[1],Toast.LENGTH_LONG).show();
					sexValue = "2";
					changeSex();
					break;
				case 2:
					Toast.makeText(AccountSetupActivity.this,itemSex[2],Toast.LENGTH_LONG).show();
					sexValue = "3";
					changeSex();
					break;
				} 
			}
		}).setNegativeButton("取消",
		 new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Sends only the sex to the edit endpoint; the label on screen changes only after the server
	 * answers with code "0000".
	 */
	private void changeSex() {
		reqEditUser = new RequestEditUserInfo();
		reqDataParam = new RequestDataParam();
		
		LocalStore ls = new LocalStore();
		ls.setActivity(this);
		String theSessionkey = ls.getStringInfo("sessionkey");
	
		// When LocalStore gives "none", the session key stays unset and the request is still sent.
		if (!"none".equals(theSessionkey )) {
			reqEditUser.setSessionkey(theSessionkey);
		}

		reqEditUser.setSex(sexValue);
		reqEditUser.setSign();
	    
	    reqDataParam.setParam(reqEditUser);
	    reqDataParam.setRequest_id(getApplicationContext());
	   
		// Only fields marked @Expose go into the JSON, which is posted as the single form field
		// "data".
		GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();
		
	    RequestParams post_param = new RequestParams(); 
	    post_param.put("data",gson.toJson(reqDataParam));
	    Log.i("request_url", reqEditUser.getRequestUrl());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(reqEditUser.getRequestUrl(),post_param,new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// Any transport failure goes to the shared bad-network handler, and nothing on
				// screen changes.
				CommonApiHandler.httpBadNetwork(AccountSetupActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				// Replies are read with a plain Gson, so every matching field is filled regardless
				// of @Expose.
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				String res = new String(responseBody);
				Log.i("gson", res);
				
				ResponseDataParam my_api = new ResponseDataParam();
				my_api = gson.fromJson(res, ResponseDataParam.class);
				
				// Only "0000" counts as saved; the label is then rebuilt from sexValue, so "2"
				// shows 女 and any value other than "1" or "2" shows 保密.
				if (!"0000".equals(my_api.getCode().toString())) {
					Toast.makeText(AccountSetupActivity.this, "修改失败，请重试", Toast.LENGTH_SHORT).show();
				} else {
					String sex;
					if ("1".equals(sexValue)) {
						sex = "男";
					} else if ("2".equals(sexValue)) {
						sex = "女";
					} else {
						sex = "保密";
					}
					sex_view.setText(sex);
				}		
			}
		});
	}
	
	
	/**
	 * Offers the two avatar sources; both hand their image to startPhotoZoom later, through
	 * onActivityResult.
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
		.setTitle("设置头像")
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case 0:
					// 本地相册
					Intent intentFromGallery = new Intent();
					// Gallery pick: any image type, returned as a content Uri in the result
					// intent.
					intentFromGallery.setType("image/*");
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery,
							IMAGE_REQUEST_CODE);
					break;
				case 1:
					// Camera: when external storage is available, the photo is written to
					// IMAGE_FILE_NAME at its root, and the camera case of onActivityResult reads
					// it back from there.
					Intent intentFromCapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 判断存储卡是否可以用，可用进行存储
					if (Tools.hasSdcard()) {						
						intentFromCapture.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										IMAGE_FILE_NAME)));						
					}					
					startActivityForResult(intentFromCapture,
							CAMERA_REQUEST_CODE);
					break;
					
				}
			}
		}).setNegativeButton("取消",
		 new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}


    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	// Routing uses requestCode only. A null data intent skips each case except the camera,
    	// whose photo comes from the file once it was taken.
    	switch (requestCode) {
			// Gallery result: the chosen image's Uri is handed to the cropper, which reports back
			// under RESULT_REQUEST_CODE.
			case IMAGE_REQUEST_CODE:
				if (data != null) {
					startPhotoZoom(data.getData());
				}
			break;
			case CAMERA_REQUEST_CODE:
				// A cancelled or failed capture stops here, so no crop is started for a file that
				// was never written.
				if (resultCode != RESULT_OK) {
					break;
				}
				// Must name the same file given as EXTRA_OUTPUT in showDialog, because the photo
				// is read from disk, not from data.
				if (Tools.hasSdcard()) {
			
					File tempFile = new File(
							Environment.getExternalStorageDirectory() + "/"
							+ IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					
					Toast.makeText(this, "未找到存储卡，无法存储照片！",Toast.LENGTH_LONG).show();
				}
			break;
			case RESULT_REQUEST_CODE:
					// Crop result: it carries the bitmap inline because startPhotoZoom asked for
					// return-data.
					if (data != null) {
						getImageToView(data);
				}
			break;
			case RESULT_RETURN_NICKNAME:
				// The only case that returns early, so super.onActivityResult is not called for a
				// nickname result.
				if (data != null) {
					Bundle extras = data.getExtras();
					this.nickname_view.setText(extras.getString("nickname"));
					return;
				}
			break;
			case RESULT_RETURN_SEX:
				if (data != null) {
					Bundle extras = data.getExtras();
					this.sex_view.setText(extras.getString("sex"));
				}
			break;
			case RESULT_RETURN_SCHOOL:
				if (data != null) {
					Bundle extras = data.getExtras();
					this.school_view.setText(extras.getString("schoolname"));
				}
			break;
			
			case RESULT_RETURN_MOBILE:
				if (data != null) {
					Bundle extras = data.getExtras();
					this.mobile_view.setText(extras.getString("mobile"));
				}
			break;
		} 
    	
	  // Passes every other result on to the superclass, including codes this switch does not
	  // handle.
	  super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Asks a crop activity for a 1:1 selection scaled to 320 by 320 pixels, returned as a bitmap
	 * in the "data" extra that getImageToView reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	

		/**
		 * Shows the cropped bitmap in the avatar view before any upload, then uploads it only if
		 * the bitmap is present.
		 */
		private void getImageToView(Intent data) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
			
				Drawable drawable = new BitmapDrawable(photo);
				faceImage = (ImageView) findViewById(R.id.user_pic);
				faceImage.setImageDrawable(drawable);
		
				if (photo != null) {
					sendImage(photo);
				}
			}
		}
		

	
		/**
		 * Encodes the bitmap as PNG, a lossless format that ignores the quality value 60, then as
		 * Base64 with DEFAULT flags, which wrap lines, and posts it as upfile in the usual signed
		 * request.
		 */
		private void sendImage(Bitmap bm) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();		
			bm.compress(Bitmap.CompressFormat.PNG, 60, stream);
			byte[] bytes = stream.toByteArray();
			String img = new String(Base64.encodeToString(bytes, Base64.DEFAULT));
		
			reqImgUpload = new RequestImgUpload();
			reqDataParam = new RequestDataParam();
			
			LocalStore ls = new LocalStore();
			ls.setActivity(this);
			String theSessionkey = ls.getStringInfo("sessionkey");
		
			if (!"none".equals(theSessionkey )) {
				reqImgUpload.setSessionkey(theSessionkey);
			}
			
			reqImgUpload.setUpfile(img);
			reqImgUpload.setSign();
		    
		    reqDataParam.setParam(reqImgUpload);
		    reqDataParam.setRequest_id(getApplicationContext());
		   
			GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();
			
		    RequestParams post_param = new RequestParams(); 
		    post_param.put("data",gson.toJson(reqDataParam));
		    Log.i("request_url", reqImgUpload.getRequestUrl());
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(reqImgUpload.getRequestUrl(),post_param,new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					Log.i("http code", String.valueOf(statusCode));
					CommonApiHandler.httpBadNetwork(AccountSetupActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					GsonBuilder builder = new GsonBuilder();
					Gson gson = builder.create();
					String res = new String(responseBody);
					Log.i("gson", res);
					
					ResponseActivityList my_api = new ResponseActivityList();
					my_api = gson.fromJson(res, ResponseActivityList.class);
					
					// Success is judged only by data being present in the reply, not by its code;
					// the reply is parsed as ResponseActivityList.
					if (my_api.getData() != null) {
						Toast.makeText(AccountSetupActivity.this, "恭喜，上传成功", Toast.LENGTH_SHORT).show();
					}   else {
						Toast.makeText(AccountSetupActivity.this, "上传失败，请重试", Toast.LENGTH_SHORT).show();
					}		
					
				}
			});
	
			 
		}
		
		/**
		 * Loads the profile for the current session key and fills the four text views and the
		 * avatar from the reply.
		 */
		private void getUser_2() {
			RequestGetUserInfo reqUserInfo = new RequestGetUserInfo();
			LocalStore ls = new LocalStore();
			ls.setActivity(this);
			String theSessionkey = ls.getStringInfo("sessionkey");
			
			if (!"none".equals(theSessionkey )) {
				reqUserInfo.setSessionkey(theSessionkey);
			}  
			
			reqUserInfo.setSign();
		  
		    RequestDataParam reqDataParam = new RequestDataParam();
		    reqDataParam.setParam(reqUserInfo);
		    reqDataParam.setRequest_id(getApplicationContext());
		   
			GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();
			
		    RequestParams post_param = new RequestParams(); 
		    post_param.put("data",gson.toJson(reqDataParam));
		    Log.i("request_url", reqUserInfo.getRequestUrl());
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(reqUserInfo.getRequestUrl(),post_param,new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					CommonApiHandler.httpBadNetwork(AccountSetupActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Looked up here so the avatar callbacks below can write to it.
					topUserPic = (ImageView) findViewById(R.id.user_pic);

					GsonBuilder builder = new GsonBuilder();
					Gson gson = builder.create();
					String res = new String(responseBody);
					Log.i("gson", res);
					
					ResponseGetUserInfo my_api = new ResponseGetUserInfo();
					my_api = gson.fromJson(res, ResponseGetUserInfo.class);
					
					// "0000" shows the user info and "8888" is a bad session; any other code, which
					// brings no data, leaves the screen as it is
					if ("0000".equals(my_api.getCode())) {
						if (nickname_view != null) {	
							// A null nickname leaves the view's existing text; the other fields
							// are written as given, even when null.
							if (my_api.getData().getNickname() != null) {
								nickname_view.setText(my_api.getData().getNickname()); 
							} 
						}
						
						
						String sex;
						// Same sex-code mapping as changeSex: "1" is 男, "2" is 女, anything else is
						// 保密.
						if ("1".equals(my_api.getData().getSex())) {
							sex = "男";
						} else if ("2".equals(my_api.getData().getSex())) {
							sex = "女";
						} else {
							sex = "保密";
						}
						
						sex_view.setText(sex);
						school_view.setText(my_api.getData().getSchool_name());
						mobile_view.setText(my_api.getData().getCell_number());

						// A null or empty URL shows the bundled default avatar. Otherwise the
						// image is fetched with a file cache in the app cache dir, and a failed
						// load that returns a null bitmap also falls back to the default.
						String picUrl = my_api.getData().getHead_image_url();
				    	if ((picUrl != null) && !(picUrl.equals(""))) {
							AsyncImageLoader loader = new AsyncImageLoader(getApplicationContext());
							
							loader.setCache2File(true);
							loader.setCachedDir(getCacheDir().getAbsolutePath());
			
							loader.downloadImage(picUrl,true, new AsyncImageLoader.ImageCallback() {
								@Override
								public void onImageLoaded(Bitmap bitmap,String imageUrl) {
									if (bitmap != null) {
										topUserPic.setImageBitmap(bitmap);
									} else {
										Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.zhanghu_touxiang);
										topUserPic.setImageBitmap(b);
									
									}
								}
							});
				    	} else {
							Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.zhanghu_touxiang);
							topUserPic.setImageBitmap(b);
				    	}
					
					} else if ("8888".equals(my_api.getCode())) {
						CommonApiHandler.apiBadSessionKey(AccountSetupActivity.this);
					} 
					
				}
			});
			
		}
		
}
