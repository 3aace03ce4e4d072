/*
 * Shows a paged list of notices. onCreate wires the list, a load-more footer and a receiver for
 * the app's message broadcast. onResume and a broadcast with msg_type "2" both restart from page
 * 0, and scrolling to the end asks for the next page. loadMoreData posts a signed request for
 * EACH_COUNT notices, and the reply flattens each notice into a list of maps appended to
 * allNoticeData. page_num, isLoading and MAX_COUNT are shared by the scroll listener and the HTTP
 * callbacks, and together they decide when the next page is fetched and when the footer is
 * removed.
 */
package com.zenrotro.localstrip;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.RequestNoticeMessageList;
import com.zenrotro.api.ResponseNoticeList;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LazyNoticeListAdapter;
import com.zenrotro.util.LocalStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageNoticeActivity extends Activity implements AbsListView.OnScrollListener{				
	
	/**
	 * True from the moment onScroll starts a load until a reply or a failure arrives, so reaching
	 * the end of the list triggers one request at a time.
	 */
	boolean isLoading = false;
	/**
	 * Set only by a finger drag and reset in onResume, so onScroll calls caused by layout alone
	 * never load a page.
	 */
	boolean userScrolled = false;;
	boolean postion = false;
	LazyNoticeListAdapter adapter;
	/**
	 * Stays 1 until the first reply with notices, which replaces it with total_count; onScroll
	 * compares the list's item count against it.
	 */
	int MAX_COUNT = 1;
	int EACH_COUNT = 6;	
	ListView allList;		
	/**
	 * Index of the next page to request, counting from 0.
	 */
	int page_num = 0;
	boolean isFirstLoading = false;
	RequestDataParam reqDataParam;
	RequestParams post_param;
	View mFooterView;
	/**
	 * One request object is reused for every page, so a session key set once stays in it even when
	 * a later call reads "none".
	 */
	RequestNoticeMessageList reqMessageList = new RequestNoticeMessageList();
	/**
	 * One entry per notice, each a list of maps with one map per detail line; this is the list
	 * handed to every adapter created here.
	 */
	ArrayList<ArrayList<HashMap<String, String>>> allNoticeData = new ArrayList< ArrayList<HashMap<String, String>>>();
	
	private MsgReceiver redDotReceiver;
	boolean loginFlag = false;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notice);		
		LocalStore ls = new LocalStore();
	    ls.setActivity(this);	
		String theSessionkey = ls.getStringInfo("sessionkey");		
		
		redDotReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter(); 
		intentFilter.addAction("com.zenrotro.localstrip.MainActivity.MSG"); 		
        // Paired with the unregisterReceiver in onDestroy.
        this.registerReceiver(redDotReceiver, intentFilter);
		
        mFooterView = getLayoutInflater().inflate(R.layout.loadmore, null);			
		allList = (ListView)findViewById(R.id.notice_list);						
		allList.addFooterView(mFooterView);	
		allList.setOnScrollListener(this);		
		
		adapter = new LazyNoticeListAdapter(this, allNoticeData);
	    allList.setAdapter(adapter);	    
	    if("none".equals(theSessionkey)){	   
	    	System.out.println("1111  "+loginFlag);
	    	if(!loginFlag){
	    		System.out.println("none come in ");
	    		loginFlag = true;
	    		CommonApiHandler.apiBadSessionKey(MessageNoticeActivity.this);
	    	}
	    }
        allList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
			}
        });
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(redDotReceiver);
	}

	public void refreshMessage() {
		page_num = 0;        
        allNoticeData.clear();
        loadMoreData();
        // The list is cleared again because loadMoreData only posts and returns: both clears run
        // before the reply arrives, and the reply then fills an empty list, leaving page_num at 1.
        allNoticeData.clear();
	}
	
	@Override
	protected void onResume() {
		postion = false;		
		if (!postion) {
			// Same reset as refreshMessage, run each time the screen comes back to the front.
			page_num = 0;    	        
	    	allNoticeData.clear();
			loadMoreData();
	    	allNoticeData.clear();	    	
		}  
		userScrolled = false;		
		super.onResume();
	}	
		
	
	public class MsgReceiver extends BroadcastReceiver{				
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("XG","on Receive in MessageNoticeActivity");
			Bundle theBundle = intent.getExtras();	
			if(theBundle.getString("msg_type") != null){						
				// Only msg_type "2" reloads this list.
				if (theBundle.getString("msg_type").equals("2")) refreshMessage();
			}
		}						
	} 
		
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {						
		if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
			userScrolled = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {				
		// The end is reached when the last visible row is the last item, and totalItemCount counts
		// the footer too.
		if (userScrolled && (firstVisibleItem + visibleItemCount)==totalItemCount){				
			if(isLoading==false){				
				Log.i("onScroll", "firstVisibleItem" + firstVisibleItem + " visibleItemCount" + visibleItemCount
                        + " totalItemCount" + totalItemCount);
				isLoading = true;				
				// Example with total_count 14 and 6 notices per page: 6 rows plus the footer give
				// 7, so a page loads; 12 plus the footer give 13, so another loads; 14 plus the
				// footer give 15, which is above 14, so the footer goes and isLoading stays true,
				// ending further loads.
				if(totalItemCount<=MAX_COUNT){
					System.out.println("加载更多。。。。。。MAX_COUNT"+MAX_COUNT+" pagenum"+page_num);
					loadMoreData();
				}else{
					if(allList.getFooterViewsCount() != 0){
						allList.removeFooterView(mFooterView);
					}
				}
			}
		}
	}
	
	private void loadMoreData() {		
		LocalStore ls = new LocalStore();
        ls.setActivity(this);	
		String theSessionkey = ls.getStringInfo("sessionkey");
		// With "none", the field keeps any key set earlier instead of being cleared.
		if (!"none".equals(theSessionkey)) {
			reqMessageList.setSessionkey(theSessionkey);
		}			
		reqMessageList.setPage_size(EACH_COUNT+"");
		reqMessageList.setPage_num(page_num+"");		
		reqMessageList.setSign();
		reqDataParam = new RequestDataParam<>();
	    reqDataParam.setParam(reqMessageList);
	    reqDataParam.setRequest_id(getApplicationContext());
	    		
	    GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
	    Gson gson = builder.create();		
	    post_param = new RequestParams();			
	    post_param.put("data", gson.toJson(reqDataParam));
	    AsyncHttpClient client = new AsyncHttpClient();			 
	    client.post(reqMessageList.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {
	    	@Override
	    	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) { 
	    		CommonApiHandler.httpBadNetwork(MessageNoticeActivity.this);	   	    	
	    		// the page that failed is asked for again at the next scroll
	    		page_num = page_num-1;
	    		isLoading = false;
	 	    }

	    	@Override
	    	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) { 
	    		GsonBuilder builder = new GsonBuilder();
	    		Gson gson = builder.create();
	    		String res = new String(responseBody);
		    	Log.i("gson", res);		    	
		    	ResponseNoticeList my_api = new ResponseNoticeList();
		    	my_api = gson.fromJson(res, ResponseNoticeList.class);
		    	// Only code "8888" takes this branch; a later scroll may ask again.
		    	if (!"0000".equals(my_api.getCode()) && "8888".equals(my_api.getCode())) {
	    	        loginFlag = true;
		            CommonApiHandler.apiBadSessionKey(MessageNoticeActivity.this);
		            isLoading = false;
		    	} else {
		    		loginFlag = false;		    		
		    		// a reply without data, as an error brings, has no notices either
		    		if(my_api.getData()!=null && my_api.getData().getNotice_list()!=null){		    			
		    			// A notice whose detail list is null still adds an empty inner list.
		    			// Details a, b and c make three maps, and only the first carries add_time
		    			// and type.
		    			for(int i=0; i<my_api.getData().getNotice_list().size(); i++){
				    		HashMap<String, String> temp = new HashMap<String, String>();
				    		ArrayList<HashMap<String, String>> innerNoticeData = new ArrayList<HashMap<String,String>>();				    		
				    		if(my_api.getData().getNotice_list().get(i).getDetail_list()!=null){
				    		for(int j=0; j<my_api.getData().getNotice_list().get(i).getDetail_list().size(); j++){
				    			HashMap<String, String> innerNotice = new HashMap<String, String>(); 
				    			if(j==0){
				    				innerNotice.put("add_time", my_api.getData().getNotice_list().get(i).getAdd_time());				    			
				    				innerNotice.put("type", my_api.getData().getNotice_list().get(i).getType());
				    			}
				    			innerNotice.put("keyword", my_api.getData().getNotice_list().get(i).getDetail_list().get(j).getKeyword());
				    			innerNotice.put("value", my_api.getData().getNotice_list().get(i).getDetail_list().get(j).getValue());
				    			innerNoticeData.add(innerNotice);
					    	}}				    		
				    		allNoticeData.add(innerNoticeData);
		    			}		    			
		    			// Runs for the first page with notices: it stores the real total, binds a
		    			// new adapter on the same list and drops the footer when the total is
		    			// under one page. With total_count "1", MAX_COUNT stays 1 and this block
		    			// runs on every reply.
		    			if(MAX_COUNT==1){	
			    			// parseInt throws if total_count is not a whole number.
			    			MAX_COUNT = Integer.parseInt(my_api.getData().getTotal_count());
			    			adapter = new LazyNoticeListAdapter(MessageNoticeActivity.this, allNoticeData);
						    allList.setAdapter(adapter);
						    if(MAX_COUNT<EACH_COUNT){
						    	allList.removeFooterView(mFooterView);
						    }
		    			}
			    		adapter.notifyDataSetChanged();				    		
		    		}else{
				    	// Removing the footer means that reaching the end of the list no longer
				    	// shows the load-more row.
				    	allList.removeFooterView(mFooterView);			    				    	
		    		}
		    		isLoading = false;
		    	}		    	    		    	
	        } 
	    	});	 
	    // Incremented right after posting, not in the callback; a failed request steps it back.
	    page_num = page_num+1;
	    System.out.println("pagenum is"+page_num);	    	    
	}	
}
