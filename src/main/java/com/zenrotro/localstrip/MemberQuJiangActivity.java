/*
 * Shows one member card of type "2". The card id from the "bundle" extra keys a disk cache of raw
 * JSON response bodies: a cache hit is rendered straight away, and a miss posts a signed request
 * whose reply is cached and then rendered. cardShow parses whichever body it is given, so cached
 * and fresh data take the same path to the views.
 */
package com.zenrotro.localstrip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.RequestMemberCardInfo;
import com.zenrotro.api.ResponseMemberCardInfo;
import com.zenrotro.util.ACache;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LocalStore;
import com.zenrotro.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class MemberQuJiangActivity extends CommonActivity {

	private String cell_num;
	/**
	 * Holds the card id that keys the cache entry, is sent in the request and is shown both as
	 * text and as QR content.
	 */
	private String vipcard_id;
	private ACache mCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_qu_jiang);
		super.commonBack();
		
		mCache = ACache.get(this);		
		Intent intent = getIntent();
		// onCreate needs a "bundle" extra carrying "vipcard_id"; a missing bundle throws here.
		Bundle mBundle = intent.getBundleExtra("bundle");	
		vipcard_id = mBundle.getString("vipcard_id");
		// Bodies are stored only after a reply carried data, so cardShow can read getData on a hit
		// without a null check.
		String res = mCache.getAsString(vipcard_id);
		if (res!=null) {
			cardShow(res);
		} else {
			getCardInfo();
		}
	}
	
	private void getCardInfo() {
		LocalStore ls = new LocalStore();
		ls.setActivity(this);
		String theSessionkey = ls.getStringInfo("sessionkey");
		RequestMemberCardInfo reqCardInfo = new RequestMemberCardInfo();
		// The session key comes from LocalStore, and setSign runs only once the type, card id and
		// key are all set.
		reqCardInfo.setType("2");
		reqCardInfo.setCard_id(vipcard_id);	
		reqCardInfo.setSessionkey(theSessionkey);
		reqCardInfo.setSign();
		
		RequestDataParam reqDataParam = new RequestDataParam<>();
		reqDataParam.setParam(reqCardInfo);
		reqDataParam.setRequest_id(getApplicationContext());
		
		// This Gson writes only Expose-annotated fields; the fresh Gson in onSuccess parses the
		// reply without that filter.
		GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();		
		Log.i("Gson", gson.toJson(reqDataParam));
		
		RequestParams post_param = new RequestParams();			
		post_param.put("data", gson.toJson(reqDataParam));
		Log.i("request_url",reqCardInfo.getRequestUrl());				
		AsyncHttpClient client = new AsyncHttpClient();
		// AsyncHttpClient posts in the background and by default calls the handler on the thread
		// that created it, which is why onSuccess can update views.
		client.post(reqCardInfo.getRequestUrl(), post_param,
			new AsyncHttpResponseHandler() {
	    	@Override
	    	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) { 
	    		// A network failure only hands off to the shared handler; nothing is cached and
	    		// the card views stay empty.
	    		CommonApiHandler.httpBadNetwork(MemberQuJiangActivity.this);
	   	    	
	 	        }
	
	    	@Override
	    	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) { 
	    		GsonBuilder builder = new GsonBuilder();
	    		Gson gson = builder.create();
	    		String res = new String(responseBody);
		    	Log.i("gson",res);		    	
		    	ResponseMemberCardInfo my_api = new ResponseMemberCardInfo();
		    	my_api = gson.fromJson(res, ResponseMemberCardInfo.class);
		    	// Only code "8888" takes this branch. Every other response with data is cached for
		    	// 2592000 s (30 days) and rendered.
		    	if (!"0000".equals(my_api.getCode()) && "8888".equals(my_api.getCode())) {
		            CommonApiHandler.apiBadSessionKey(MemberQuJiangActivity.this);
		    	} else if (my_api.getData() == null) {
		    		// A response without data only shows its msg and is not cached.
		    		Toast.makeText(MemberQuJiangActivity.this, my_api.getMsg(), Toast.LENGTH_SHORT).show();
		    	} else {
		    		// cache the card info for 30 days
		    		mCache.put(vipcard_id, res, 2592000);
		    		cardShow(res);
		    	}
	    		    	
	        } 
		});			 
	}	
	
	/**
	 * Parses the body again on every call. The five text fields come from the body's data, while
	 * the card number and the QR image come from vipcard_id.
	 */
	public void cardShow(String res) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		ResponseMemberCardInfo my_api = new ResponseMemberCardInfo();
		my_api = gson.fromJson(res, ResponseMemberCardInfo.class);
		TextView userName = (TextView) findViewById(R.id.username);
		userName.setText(my_api.getData().getName());
		TextView schoolName = (TextView) findViewById(R.id.schoolname);
		schoolName.setText(my_api.getData().getSchool_name());
		TextView studentId = (TextView) findViewById(R.id.student_id);
		studentId.setText(my_api.getData().getId_student());
		TextView idCard = (TextView) findViewById(R.id.idcard);
		idCard.setText(my_api.getData().getId_card());
		TextView addTime = (TextView) findViewById(R.id.add_time);
		addTime.setText(my_api.getData().getTime_begin());
		TextView vipCard = (TextView) findViewById(R.id.vip_card);
		vipCard.setText(vipcard_id);
		Bitmap bitmap = Tools.createQRImage(vipcard_id, 280, 280);
		if (bitmap != null) {
	        ImageView qrcode = (ImageView) findViewById(R.id.qrcode);
	        qrcode.setImageBitmap(bitmap);
	    } 		
	}

}
