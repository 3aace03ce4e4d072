/*
 * Loads the user's orders in state "2" and lists them with the fixed state label hint_running.
 * onCreate checks the stored session key, then signs and posts a RequestOrderList wrapped in
 * RequestDataParam as JSON. The success callback turns each order into a string map in
 * allActivityData and binds that list to a LazySignedUpListAdapter. A click on a row opens
 * OrderDetailActivity with the row's order number. A missing session or a "8888" reply goes to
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

public class SignedUpInActivity extends Activity {

	// hint 
	static String hint_total_num = "数量";
	static String hint_total_fee = "总价";
	static String hint_already_signed_up = "已报名";
	static String hint_detail = "详情";
	static String hint_not_start = "未开始";
	static String hint_running = "进行中";
	/**
	 * hint_running is the text written into every row's state on this screen, whatever state the
	 * server reports.
	 */
	static String hint_end = "已结束";

	
    // 列表
    List <HashMap<String, String> > allActivityData = new ArrayList <HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signed_up_in);
		
		Toast.makeText(this, "加载中", Toast.LENGTH_LONG).show();
		
		
		 // 实例化请求类并设置请求参数
	    RequestOrderList reqOrderList = new RequestOrderList();
	    
	    // 获取sessionkey
	    LocalStore ls = new LocalStore();
	    ls.setActivity(this);
	    // "none" is the value treated as no stored key, and the method returns before any request
	    // object is posted.
	    String theSessionkey = ls.getStringInfo("sessionkey");
	    
	    // 若检查不到sessionkey，交由apiBadSessionKey()处理
    	if("none".equals(theSessionkey)){
    		CommonApiHandler.apiBadSessionKey(this);
    		return;
    	}else{
    		reqOrderList.setSessionkey(theSessionkey);
    	}
	    
    	// 进行中：2
		reqOrderList.setState("2");
		
		reqOrderList.setSign();
		
		RequestDataParam <RequestOrderList> reqDataParam = new RequestDataParam<RequestOrderList>();
		reqDataParam.setParam(reqOrderList);
		
		// 赋值request_id
		reqDataParam.setRequest_id(getApplicationContext());
	    
	    // json encode
		GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
		// The request JSON contains only fields marked with @Expose.
		Gson gson = builder.create();
	    
		// 有post内容地post提交
		RequestParams post_param = new RequestParams();        
		// All request data travels in one form field called "data".
		post_param.put("data", gson.toJson(reqDataParam));
		
	    // 请求接口地址
		Log.i("request_url", reqOrderList.getRequestUrl());
		AsyncHttpClient client = new AsyncHttpClient();
		// The post runs asynchronously. onFailure handles network errors and non-2xx status codes,
		// and onSuccess handles the rest.
		client.post(reqOrderList.getRequestUrl(),post_param, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// wrong with http request, stay it there
				CommonApiHandler.httpBadNetwork(SignedUpInActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody){
				
				// 获取请求
	    		GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				// The body is decoded with the platform default charset and parsed with an
				// unfiltered Gson, so every matching field is read.
				String res = new String(responseBody);
				Log.i("gson", res);
				ResponseOrderList my_api = new ResponseOrderList();
				my_api = gson.fromJson(res, ResponseOrderList.class);
				
				// "8888" is treated as an expired session. With an empty body, no data or a null
				// order list, no rows or adapter are set.
				if(my_api != null && "8888".equals(my_api.getCode())){
					// sessionkey失效
					CommonApiHandler.apiBadSessionKey(SignedUpInActivity.this);
				}else if(my_api != null && my_api.getData() != null && my_api.getData().getOrder_list() != null){

					//查询成功
					List <Order> order_list = new ArrayList<Order>();
					List <TicketCode> code_list = new ArrayList<TicketCode>();
	            	
					// 填充列表
	            	// 动态盛放内容
		            for(int i = 0; i < my_api.getData().getOrder_list().size(); i++){
		            	
		            	// 活动页面下的listview
		            	HashMap <String, String>  currentActivity = new HashMap<String, String>();
		            	
		            	// Rows are appended in server order, so list position and index in
		            	// allActivityData stay equal.
		            	currentActivity.put("title", my_api.getData().getOrder_list().get(i).getActivity_name());
		            	currentActivity.put("count", my_api.getData().getOrder_list().get(i).getTotal_num());
		            	currentActivity.put("price", my_api.getData().getOrder_list().get(i).getTotal_fee());	
		            	currentActivity.put("date", my_api.getData().getOrder_list().get(i).getAdd_time_display());
		            	currentActivity.put("activity_id", my_api.getData().getOrder_list().get(i).getActivity_id());
		            	
		            	// order_num is what the click listener forwards to the detail screen.
		            	currentActivity.put("order_num", my_api.getData().getOrder_list().get(i).getOrder_num());
		            	
		            	// 往列表的活动item中放入state：进行中
		            	currentActivity.put("state", SignedUpInActivity.hint_running);
		            	
		            	// 电子票码处理
		            	String allDisplayCode = new String();
		            	
		            	// Orders with a null code list show a fixed text, and an empty list yields
		            	// an empty display text.
		            	if(my_api.getData().getOrder_list().get(i).getCode_list() == null){
		            		allDisplayCode = "无需电子票码";
		            	}else{
		            		for(int j = 0; j < my_api.getData().getOrder_list().get(i).getCode_list().size(); j++){
		            			String tmpCode = my_api.getData().getOrder_list().get(i).getCode_list().get(j).getTicket_code();
		            			
		            			// The code is grouped 4-4-rest with dashes, so "1234567890AB"
		            			// turns into "1234-5678-90AB". Codes must have at least eight
		            			// characters.
		            			String tmpDisplayCode = tmpCode.substring(0, 4) + "-" + tmpCode.substring(4,8) + "-" + tmpCode.substring(8);
		            			
		            			// A single code appears without punctuation. Multiple codes each
		            			// get a trailing full-width comma.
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
					// The adapter shows the same list that the click listener indexes by position.
					LazySignedUpListAdapter theAdapter = new LazySignedUpListAdapter(SignedUpInActivity.this, allActivityData);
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
			
			// Position indexes allActivityData directly, relying on the display order matching
			// insertion order.
			theActivity = allActivityData.get(position);
			
			// 进入订单详情
			Intent theIntent = new Intent(SignedUpInActivity.this, OrderDetailActivity.class);
			
			// Only the order number is handed on, keyed "order_num".
			Bundle theBundle = new Bundle();
			// 传递订单号
			theBundle.putString("order_num", theActivity.get("order_num"));

			theIntent.putExtras(theBundle);
			SignedUpInActivity.this.startActivity(theIntent);
		}
	}
}
