/*
 * Shows the user's feedback as a paged list and sends new feedback. Pages are fetched as the list
 * reaches its bottom: onScroll checks isLoading, loadMoreData posts a request for page_num, and
 * its callbacks append rows to allFeedbackData, learn the total from the first answer and clear
 * isLoading. Sending posts the typed text and, on success, appends it to the same allFeedbackData
 * list, so sent and loaded rows share one adapter source. Every row gets the one user picture URL
 * passed in the intent bundle.
 */
package com.zenrotro.localstrip;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.Feedback;
import com.zenrotro.api.RequestAddFeedback;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.RequestFeedbackList;
import com.zenrotro.api.ResponseDataParam;
import com.zenrotro.api.ResponseFeedbackList;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LazyFeedbackListAdapter;
import com.zenrotro.util.LocalStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedbackActivity extends CommonActivity implements AbsListView.OnScrollListener {
	
	EditText btn_sendContent;
	String sendContent;
	
	ListView allList;
	boolean isLoading = false;
	LazyFeedbackListAdapter adapter;
	View mFooterView;
	/**
	 * Starts at 1 as a marker that the total is not yet known; the first successful page replaces
	 * it with the server's total_count.
	 */
	int MAX_COUNT = 1; // 最大条数
	/**
	 * Page size sent to the server; when the total is above it, the load-more footer is attached.
	 */
	int EACH_COUNT = 6; // 每页显示6条内容
	/**
	 * Zero-based page to request next.
	 */
	int page_num = 0;

	RequestAddFeedback reqAdd;	
	RequestFeedbackList reqFeedBackList = new RequestFeedbackList();
	ArrayList<HashMap<String, String>> allFeedbackData = new ArrayList<HashMap<String, String>>();
	RequestDataParam reqDataParam;
	RequestParams post_param;
	String userPicUrl;
	
	/**
	 * Stays null when the stored session key is "none", and sendFeedBack then passes null to
	 * setSessionkey.
	 */
	String sessionKey;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_feedback);    
        super.commonBack();
        
        // 头像链接
        Bundle bundle = getIntent().getBundleExtra("bundle");
    	// Without the bundle, userPicUrl stays null and every row is stored with a null user_pic.
    	if (bundle != null) {
    		userPicUrl = bundle.getString("pic_url");
    	}
        // 获得加载更多显示footerview
		mFooterView = getLayoutInflater().inflate(R.layout.loadmore, null);
		
		allList = (ListView) findViewById(R.id.feedback_list);
		adapter = new LazyFeedbackListAdapter(this, allFeedbackData);
		allList.setAdapter(adapter);
		
		// At the first onScroll the empty list gives 0 + 0 == 0, and 0 is below MAX_COUNT 1, so
		// page 0 is requested without any user scroll.
		allList.setOnScrollListener(this);
		
		LocalStore ls = new LocalStore();
		ls.setActivity(this);
		// 有sessionkey时读取
		if(!"none".equals(ls.getStringInfo("sessionkey"))) {
			sessionKey = ls.getStringInfo("sessionkey");
		}		
		// 发送
		ImageButton btn_send = (ImageButton) findViewById(R.id.sendfeed_btn);
		btn_send.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			sendFeedBack();
    		}
    	});
	}
	
	private void sendFeedBack() {
		btn_sendContent = (EditText) findViewById(R.id.feedconent_edit);
		sendContent = btn_sendContent.getText().toString();
		// Only the empty string is rejected; text made only of spaces is sent.
		if (sendContent.equals("")) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {
		
			reqAdd = new RequestAddFeedback();
			reqAdd.setSessionkey(sessionKey);
			reqAdd.setContent(sendContent);
			reqAdd.setSign();
			reqDataParam= new RequestDataParam<RequestAddFeedback>();
			reqDataParam.setParam(reqAdd);
			reqDataParam.setRequest_id(getApplicationContext());    			
			GsonBuilder builder=new GsonBuilder().excludeFieldsWithoutExposeAnnotation();   
			final Gson gson = builder.create();
			Log.i("Gson", gson.toJson(reqDataParam));
			RequestParams post_param = new RequestParams();
			post_param.put("data", gson.toJson(reqDataParam));
			Log.i("request_url",reqAdd.getRequestUrl());
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(reqAdd.getRequestUrl(), post_param ,new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[]  responseBody, Throwable error) {
					CommonApiHandler.httpBadNetwork(FeedbackActivity.this);
				}		    				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[]  responseBody) {
					
					GsonBuilder builder=new GsonBuilder();
					final Gson gson=builder.create();				
					String res=new String(responseBody);
					Log.i("gson",res);
					
					new ResponseDataParam();
					final ResponseDataParam my_api = gson.fromJson(res, ResponseDataParam.class);
					System.out.println(my_api.getCode());
					// On "0000" the sent text is added locally rather than reloaded, the adapter
					// is rebuilt over the same list, and page_num is left alone.
					if ("0000".equals(my_api.getCode().toString())) {
						Toast.makeText(FeedbackActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
						btn_sendContent.setText("");
						
						HashMap<String, String> currentActivity = new HashMap<String, String>();
						currentActivity.put("content", sendContent);
						currentActivity.put("user_pic", userPicUrl);
						allFeedbackData.add(currentActivity);
						adapter = new LazyFeedbackListAdapter(FeedbackActivity.this,
								allFeedbackData);
						allList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
					}  else {
						Toast.makeText(FeedbackActivity.this, "发送失败，"+my_api.getMsg(), Toast.LENGTH_SHORT).show();
					}  
				}
			});
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 判断是否滚动到底部
		if (firstVisibleItem + visibleItemCount == totalItemCount && !isLoading) {
			// 加载更多功能的代码

			Log.i("onScroll", "firstVisibleItem" + firstVisibleItem
					+ " visibleItemCount" + visibleItemCount +
					" totalItemCount" + totalItemCount);

			isLoading = true;
			// The footer is not counted. Once the list holds MAX_COUNT items, no more pages are
			// requested; isLoading stays set, so this branch runs once.
			if (totalItemCount - allList.getFooterViewsCount() < MAX_COUNT) {
				System.out.println("加载更多。。。。。。MAX_COUNT" + MAX_COUNT
						+ " pagenum" + page_num);
				loadMoreData();
			} else {
				// removeFooterView is called only when a footer is attached, and one is attached
				// only when the total exceeded EACH_COUNT.
				if (allList.getFooterViewsCount() != 0) {
					allList.removeFooterView(mFooterView);
				}
			}
		}
		
	}
	
	private void loadMoreData() {
		
		LocalStore ls=new LocalStore();
		ls.setActivity(this);
		String theSessionkey = ls.getStringInfo("sessionkey");
		// reqFeedBackList is one object reused for every page, so with no session it keeps
		// whatever session key an earlier call gave it.
		if(!"none".equals(theSessionkey)) {
			reqFeedBackList.setSessionkey(theSessionkey);
		}
		reqFeedBackList.setPage_size(EACH_COUNT + "");
		reqFeedBackList.setPage_num(page_num + "");
		reqFeedBackList.setSign();
		reqDataParam= new RequestDataParam<RequestFeedbackList>();
		reqDataParam.setParam(reqFeedBackList);
		reqDataParam.setRequest_id(getApplicationContext());    			
		GsonBuilder builder=new GsonBuilder().excludeFieldsWithoutExposeAnnotation();   
		final Gson gson = builder.create();
		Log.i("Gson", gson.toJson(reqDataParam));
		post_param = new RequestParams();
		post_param.put("data", gson.toJson(reqDataParam));
		Log.i("request_url",reqFeedBackList.getRequestUrl());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(reqFeedBackList.getRequestUrl(), post_param ,new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[]  responseBody, Throwable error) {
				CommonApiHandler.httpBadNetwork(FeedbackActivity.this);
				// the page that failed is asked for again at the next scroll
				page_num--;
				isLoading = false;
			}		    				
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[]  responseBody) {
				
				GsonBuilder builder=new GsonBuilder();
				final Gson gson=builder.create();				
				String res=new String(responseBody);
				Log.i("gson",res);
				
				new ResponseFeedbackList();
				final ResponseFeedbackList my_api = gson.fromJson(res, ResponseFeedbackList.class);
				// A null feedback_list leaves the list unchanged but still clears isLoading, so
				// the next bottom scroll asks again using the already advanced page_num.
				if (my_api.getData().getFeedback_list() != null) {
					for (int i = 0; i < my_api.getData().getFeedback_list()
							.size(); i++) {
						
						HashMap<String, String> currentActivity = new HashMap<String, String>();
						currentActivity.put("content", ((Feedback) my_api.getData().getFeedback_list().get(i)).getContent());
						currentActivity.put("user_pic", userPicUrl);
						allFeedbackData.add(currentActivity);
					}
					System.out.println(allFeedbackData);
					
					// Only the first answer, while MAX_COUNT is still 1, sets the total, rebuilds
					// the adapter and decides on the footer; for example, total_count "20" with
					// EACH_COUNT 6 adds the footer. Later pages only notify the adapter, and a
					// non-numeric total makes parseInt throw NumberFormatException.
					if (MAX_COUNT == 1) {
						MAX_COUNT = Integer.parseInt(my_api.getData().getTotal_count());
						adapter = new LazyFeedbackListAdapter(FeedbackActivity.this,
								allFeedbackData);
						allList.setAdapter(adapter);
						
						if (MAX_COUNT > EACH_COUNT) {
							allList.addFooterView(mFooterView);
						}

					}
					adapter.notifyDataSetChanged();
				}
				isLoading = false;
			}
		});
		// page_num advances as soon as the request is sent, not when it answers, and a failed
		// request steps it back; the first request asks for page 0.
		page_num++;
		System.out.println("pagenum is" + page_num);
		
	}
}
