/*
 * Loads the user's orders in state "3" and lists each one with the fixed state label hint_end.
 * onCreate checks the stored session key, then signs and posts a RequestOrderList wrapped in
 * RequestDataParam as JSON. The success callback fills allActivityData with one string map per
 * order and binds it to a LazySignedUpListAdapter. A click on a row opens OrderDetailActivity with
 * that row's order number. A missing session or a "8888" reply goes to
 * CommonApiHandler.apiBadSessionKey, and a failed request goes to httpBadNetwork.
 */
package com.zenrotro.localstrip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.Order;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.RequestOrderList;
import com.zenrotro.api.ResponseOrderList;
import com.zenrotro.api.TicketCode;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LazySignedUpListAdapter;
import com.zenrotro.util.LocalStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignedUpEndActivity extends Activity {
	
	// hint 
	static String hint_total_num = "数量";
	static String hint_total_fee = "总价";
	static String hint_already_signed_up = "已报名";
	static String hint_detail = "详情";
	static String hint_not_start = "未开始";
	static String hint_running = "进行中";
	/**
	 * hint_end is the text this screen writes into every row's state, whatever the server sends
	 * for that order.
	 */
	static String hint_end = "已结束";

	
    // 列表
    List <HashMap<String, String> > allActivityData = new ArrayList <HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signed_up_end);
		
		Toast.makeText(this, "加载中", Toast.LENGTH_LONG).show();
		
		
		 // 实例化请求类并设置请求参数
	    RequestOrderList reqOrderList = new RequestOrderList();
	    
	    // 获取sessionkey
	    LocalStore ls = new LocalStore();
	    ls.setActivity(this);
	    // The check below tests for the string "none" and returns before any request object is
	    // posted.
	    String theSessionkey = ls.getStringInfo("sessionkey");
	    
	    // 若检查不到sessionkey，交由apiBadSessionKey()处理
    	if("none".equals(theSessionkey)){
    		CommonApiHandler.apiBadSessionKey(this);
    		return;
    	}else{
    		reqOrderList.setSessionkey(theSessionkey);
    	}
	    
    	// 已结束：3
		reqOrderList.setState("3");
		
		reqOrderList.setSign();
		
		RequestDataParam <RequestOrderList> reqDataParam = new RequestDataParam<RequestOrderList>();
		reqDataParam.setParam(reqOrderList);
		
		// 赋值request_id
		reqDataParam.setRequest_id(getApplicationContext());
	    
	    // json encode
		GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
		// Only @Expose-annotated fields are serialised into the posted JSON.
		Gson gson = builder.create();
	    
		// 有post内容地post提交
		RequestParams post_param = new RequestParams();        
		// The JSON goes out as the single form field "data".
		post_param.put("data", gson.toJson(reqDataParam));
		
	    // 请求接口地址
		Log.i("request_url", reqOrderList.getRequestUrl());
		AsyncHttpClient client = new AsyncHttpClient();
		// The request runs in the background. Network errors and non-2xx replies land in
		// onFailure, and everything else lands in onSuccess.
		client.post(reqOrderList.getRequestUrl(),post_param, new AsyncHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// wrong with http request, stay it there
				CommonApiHandler.httpBadNetwork(SignedUpEndActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody){
				
				// 获取请求
	    		GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				// The body is decoded with the platform default charset and parsed by a Gson
				// without the @Expose filter, so all matching fields are read.
				String res = new String(responseBody);
				Log.i("gson", res);
				ResponseOrderList my_api = new ResponseOrderList();
				my_api = gson.fromJson(res, ResponseOrderList.class);
				
				// "8888" goes to the expired-session handler. An empty body, no data or a null
				// order list shows nothing.
				if(my_api != null && "8888".equals(my_api.getCode())){
					// sessionkey失效
					CommonApiHandler.apiBadSessionKey(SignedUpEndActivity.this);
				}else if(my_api != null && my_api.getData() != null && my_api.getData().getOrder_list() != null){

					//查询成功
					List <Order> order_list = new ArrayList<Order>();
					List <TicketCode> code_list = new ArrayList<TicketCode>();
	            	
					// 填充列表
	            	// 动态盛放内容
		            for(int i = 0; i < my_api.getData().getOrder_list().size(); i++){
		            	
		            	// 活动页面下的listview
		            	HashMap <String, String>  currentActivity = new HashMap<String, String>();
		            	
		            	// Rows are string maps added in server order, which keeps each list
		            	// position equal to its index in allActivityData.
		            	currentActivity.put("title", my_api.getData().getOrder_list().get(i).getActivity_name());
		            	currentActivity.put("count", my_api.getData().getOrder_list().get(i).getTotal_num());
		            	currentActivity.put("price", my_api.getData().getOrder_list().get(i).getTotal_fee());	
		            	currentActivity.put("date", my_api.getData().getOrder_list().get(i).getAdd_time_display());
		            	currentActivity.put("activity_id", my_api.getData().getOrder_list().get(i).getActivity_id());
		            	
		            	// order_num is the key the click listener reads to open the detail screen.
		            	currentActivity.put("order_num", my_api.getData().getOrder_list().get(i).getOrder_num());
		            	
		            	// 往列表的活动item中放入state：已结束
		            	currentActivity.put("state", SignedUpEndActivity.hint_end);
		            	
		            	
		            	// 电子票码处理
		            	String allDisplayCode = new String();
		            	
		            	// A null code list gets a fixed text, and an empty one leaves the display
		            	// text empty.
		            	if(my_api.getData().getOrder_list().get(i).getCode_list() == null){
		            		allDisplayCode = "无需电子票码";
		            	}else{
		            		for(int j = 0; j < my_api.getData().getOrder_list().get(i).getCode_list().size(); j++){
		            			String tmpCode = my_api.getData().getOrder_list().get(i).getCode_list().get(j).getTicket_code();
		            			
		            			// The code is split as four characters, four characters and the
		            			// remainder, for example "1234567890AB" becomes "1234-5678-90AB".
		            			// The code must be at least eight characters long.
		            			String tmpDisplayCode = tmpCode.substring(0, 4) + "-" + tmpCode.substring(4,8) + "-" + tmpCode.substring(8);
		            			
		            			// One code is shown alone. Several codes are each followed by a
		            			// full-width comma, the last one included.
		            			if(my_api.getData().getOrder_list().get(i).getCode_list().size() == 1){
		            				allDisplayCode = tmpDisplayCode;
		            			}else{
		            				allDisplayCode += tmpDisplayCode + "，";
		            			}
		            		}	
		            	}
		            	
		            	currentActivity.put("all_display_code", allDisplayCode);
		            	Log.e("ticket code", allDisplayCode);

		            	// 已报名列表
		            	allActivityData.add(currentActivity);
		            }
	              					
					// 已报名活动展示列表
					final ListView allList = (ListView)findViewById(R.id.all_activity_list);
					// The adapter holds the same list that the click listener indexes, so a
					// clicked position maps to the right order.
					LazySignedUpListAdapter theAdapter = new LazySignedUpListAdapter(SignedUpEndActivity.this, allActivityData);
	            	allList.setAdapter(theAdapter);
	            	allList.setOnItemClickListener(new onActivityItemClickListener());
				
				}

			}

		});
	}
	
	// 监听活动数据列表的点击事件
	class onActivityItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			HashMap <String, String> theActivity = new HashMap<String, String>();
			
			// The position is used as an index into allActivityData and relies on rows being added
			// in display order.
			theActivity = allActivityData.get(position);
			
			// 进入订单详情
			Intent theIntent = new Intent(SignedUpEndActivity.this, OrderDetailActivity.class);
			
			// The detail screen receives only the order number, under "order_num".
			Bundle theBundle = new Bundle();
			// 传递订单号
			theBundle.putString("order_num", theActivity.get("order_num"));

			theIntent.putExtras(theBundle);
			SignedUpEndActivity.this.startActivity(theIntent);
		}
	}
}
