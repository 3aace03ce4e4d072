/*
 * Shows the user's collected activities as a list that loads six at a time as it is scrolled to
 * the bottom. onScroll decides when to fetch, and loadMoreData posts a signed RequestCollectList
 * for the current page_num. The response handler turns each returned activity into a string map
 * and appends it to allActivityData, which the adapter displays. The fields isLoading, page_num
 * and MAX_COUNT are shared between the scroll callback and the response handler; together they
 * keep one request in flight and stop loading once the server's total is reached. Tapping a row
 * opens ActivityDetailActivity with that row's id.
 */
package com.zenrotro.localstrip;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.Activity;
import com.zenrotro.api.RequestCollectList;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.ResponseActivityList;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LazyCollectListAdapter;
import com.zenrotro.util.LocalStore;
import com.zenrotro.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCollectActivity extends CommonActivity implements AbsListView.OnScrollListener {

	boolean isLoading = false;
	/**
	 * 1 means no total has been read yet. With an empty list, totalItemCount is 0, which is
	 * less than 1, so the first onScroll loads page 0.
	 */
	int MAX_COUNT=1;
	/**
	 * Page size sent with each request, and also the threshold above which the load-more footer is
	 * shown.
	 */
	int EACH_COUNT=6;
	/**
	 * Zero-based index of the next page to request.
	 */
	int page_num=0;

	View mFooterView;
	ListView allList;
	LazyCollectListAdapter adapter;
	
	RequestDataParam reqDataParam;
	RequestParams post_param;
	RequestCollectList reqOrderList = new RequestCollectList();
	
	ArrayList<HashMap<String, String>> allActivityData = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		
		super.commonBack();
		
		// Inflated once so the same view can be added as the footer and later removed.
		mFooterView = getLayoutInflater().inflate(R.layout.loadmore, null);

		allList = (ListView)findViewById(R.id.collect_list);
		
		// The adapter holds the same list that the response handler appends to, so
		// notifyDataSetChanged is enough to show new rows.
		adapter = new LazyCollectListAdapter(this, allActivityData);
		allList.setAdapter(adapter);
		allList.setOnScrollListener(this);
		
		allList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// No header views are added, so the clicked position indexes allActivityData
				// directly; the footer is added as not selectable.
				String activity_id = allActivityData.get(position).get("id");
				Intent intent = new Intent(MyCollectActivity.this, ActivityDetailActivity.class);
		    	intent.putExtra("activity_id", activity_id);
		    	startActivity(intent);


			}

		});

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i("onScrollStateChanged", scrollState+"");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// isLoading stops a second request while one is in flight. onSuccess and onFailure set it
		// back to false.
		if ((firstVisibleItem + visibleItemCount == totalItemCount)
				&& (!isLoading)) {
			Log.i("onscroll", "enter loading");
			Log.i("onScroll",
					"firstVisibleItem" + firstVisibleItem + " visibleItemCount"
							+ visibleItemCount + " totalItemCount"
							+ totalItemCount);
			isLoading = true;

			// The footer is not counted. With a total of 20 the row counts after each load are 6,
			// 12, 18 and then 20. At 20 the footer is removed and isLoading stays true, so loading
			// stops; a total of one page or less stops after the first.
			if (totalItemCount - allList.getFooterViewsCount() < MAX_COUNT) {
				System.out.println("加载更多。。。。。。MAX_COUNT" + MAX_COUNT + " pagenum"
						+ page_num);
				loadMoreData();

			} else {
				// 隐藏footerview
				if (allList.getFooterViewsCount() != 0)
					allList.removeFooterView(mFooterView);
			}
		}
	}

	private void loadMoreData() {
		//提交的参数
		LocalStore ls = new LocalStore();
		ls.setActivity(MyCollectActivity.this);
		String theSessionkey = ls.getStringInfo("sessionkey");
		
		// A stored value of "none" means this call sets no session key.
		if (!"none".equals(theSessionkey)) {
			reqOrderList.setSessionkey(theSessionkey);
		}
		// reqOrderList is one object reused for every page; each call overwrites its page size and
		// page number and signs it again.
		reqOrderList.setPage_size(EACH_COUNT+"");
		reqOrderList.setPage_num(page_num+"");
		reqOrderList.setSign();
		
		reqDataParam = new RequestDataParam();
		reqDataParam.setParam(reqOrderList);
		reqDataParam.setRequest_id(getApplicationContext());
		
		// Only @Expose fields are serialized into the "data" form field.
		GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
		
		Gson gson = builder.create();
		
		post_param = new RequestParams();
		post_param.put("data", gson.toJson(reqDataParam));
		Log.i("request_url", reqOrderList.getRequestUrl());
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(reqOrderList.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int code, Header[] headers, byte[] responseBody,
					Throwable error) {
				CommonApiHandler.httpBadNetwork(MyCollectActivity.this);
				// the page that failed is asked for again at the next scroll
				page_num--;
				MyCollectActivity.this.isLoading = false;
			}

			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				GsonBuilder builder = new GsonBuilder();
		        Gson gson =builder.create();
		        
		        String res = new String(responseBody);
		        Log.i("gson", res);
		        
		        ResponseActivityList my_api = new ResponseActivityList();
		        my_api = gson.fromJson(res, ResponseActivityList.class);
		        
		        // A null list adds no rows and leaves MAX_COUNT unchanged, yet page_num has
		        // already advanced and isLoading is still cleared below.
		        if (my_api.getData().getActivity_list() != null) {
			        for (int i = 0; i < my_api.getData().getActivity_list().size(); i++) {
			        	HashMap<String, String> currentActivity = new HashMap<String, String>();
			            currentActivity.put("id", ((Activity) my_api.getData().getActivity_list().get(i)).getId());
		                currentActivity.put("title", ((Activity) my_api.getData().getActivity_list().get(i)).getActivity_name());
		                currentActivity.put("view_count", ((Activity) my_api.getData().getActivity_list().get(i)).getRead_count());
		                // The sign end time is formatted with the pattern MM/dd for the date
		                // entry.
		                currentActivity.put("date", Tools.timeStamp2Date(((Activity) my_api.getData().getActivity_list().get(i)).getSign_end_time(), "MM/dd"));
		                currentActivity.put("price", ((Activity) my_api.getData().getActivity_list().get(i)).getPriceDisplay());
		                currentActivity.put("item_image", ((Activity) my_api.getData().getActivity_list().get(i)).getSmall_pic());
		                currentActivity.put("is_member_free", ((Activity) my_api.getData().getActivity_list().get(i)).getIs_member_free());
		                //增加一个虚拟的浏览数量
		                currentActivity.put("dummy_read_count", ((Activity) my_api.getData().getActivity_list().get(i)).getDummy_read_count());
		                allActivityData.add(currentActivity);
		            }
			        
				    // MAX_COUNT is still 1 only until the first non-null response, whose
				    // total_count replaces it; a total that is not a whole number makes parseInt
				    // throw.
				    if (MAX_COUNT == 1) {
				    	MAX_COUNT = Integer.parseInt(my_api.getData().getTotal_count());
				    	// On that first response the adapter is rebuilt over the same
				    	// allActivityData and set on the list again.
				    	adapter = new LazyCollectListAdapter(MyCollectActivity.this, allActivityData);
				    	allList.setAdapter(adapter); 
					    // The footer appears only when there is more than one page: a total of 14
					    // adds it after the first 6 rows, while a total of 5 does not.
					    if (MAX_COUNT > EACH_COUNT) {
					    	allList.addFooterView(mFooterView, null, false);
					    }
				    } 
				    adapter.notifyDataSetChanged();   
		        }
		        
		        // Cleared after the rows are added so that the next onScroll at the bottom can
		        // request the following page.
		        MyCollectActivity.this.isLoading = false;  
			}
		});
		// The page number advances as soon as the request is queued, not when the response
		// arrives; a failed request steps it back.
		page_num++;			
		System.out.println("pagenum is" + page_num);
	}

}
