/*
 * Lists activities in pages of EACH_COUNT and loads the next page when the list is scrolled to its
 * end. onScroll gates loading with isLoading and compares the rows loaded against MAX_COUNT, which
 * is 1 until the first response replaces it with the server's total count. loadMoreData posts a
 * signed list request for page_num and advances page_num at once; its response handler appends one
 * map per activity to allActivityData, the list the adapter shows. Tapping a row opens
 * ActivityDetailActivity with that row's id.
 */
package com.zenrotro.localstrip;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.Activity;
import com.zenrotro.api.RequestActivityList;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.ResponseActivityList;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LazyCollectListAdapter;
import com.zenrotro.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

public class SpecialActivity extends CommonActivity implements AbsListView.OnScrollListener{
	ListView allList;
	RequestParams post_param;
	RequestDataParam reqDataParam;
	/**
	 * True from the moment a load starts until its response or failure arrives; onScroll starts no
	 * load while it is set.
	 */
	boolean isLoading=false;
	LazyCollectListAdapter adapter;
	
	View mFooterView;
	/**
	 * 1 means the total is not yet known; the first response carrying a list replaces it with
	 * total_count and also resets the adapter and adds the footer.
	 */
	int MAX_COUNT=1;
	int EACH_COUNT=6;
	/**
	 * Page number to request next, starting at 0.
	 */
	int page_num=0;
	RequestActivityList reqOrderList =new RequestActivityList();
	/**
	 * Rows shown by the adapter, one map per activity with the keys id, title, view_count, date,
	 * price, item_image, is_member_free and dummy_read_count.
	 */
	ArrayList<HashMap<String, String>> allActivityData = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		
		LinearLayout imgBack=(LinearLayout)findViewById(R.id.common_back);
		imgBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}
			
		});
		
		// Inflated without a parent; it is added only when the total exceeds one page and removed
		// once every row is loaded.
		mFooterView=getLayoutInflater().inflate(R.layout.loadmore, null);
		allList=(ListView)findViewById(R.id.collect_list);
		adapter=new LazyCollectListAdapter(SpecialActivity.this,allActivityData );
		allList.setAdapter(adapter);
		// No data is requested here; AbsListView calls onScroll when the listener is set, and for
		// the empty list 0 + 0 == 0 and 0 < MAX_COUNT start the first load.
		allList.setOnScrollListener(this);
		
		allList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes allActivityData directly; the footer is added as not
				// selectable, so it raises no item clicks here.
				String activity_id=(String) (allActivityData.get(position).get("id"));
				Intent intent=new Intent(SpecialActivity.this,ActivityDetailActivity.class);
				intent.putExtra("activity_id", activity_id);
				intent.putExtra("type", "1");
				startActivity(intent);
				
			}
			
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.special, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onScrollStateChanged(AbsListView scrollview, int scrollState) {
	
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last row, footer included, is visible, and also when the list is empty.
		if(firstVisibleItem + visibleItemCount == totalItemCount)
	        {
	            if(!isLoading)
	            {
	                Log.i("onscroll", "enter loading");
	                Log.i("onScroll","firstVisibleItem"+firstVisibleItem+" visibleItemCount"+visibleItemCount+" totalItemCount"+totalItemCount);
	                //判断一下是否大于最大页，如果大于则不载入更多
	                isLoading=true;
	                // The footer is not counted. With a total of 20 and pages of 6, counts of 6,
	                // 12 and 18 each load again; 20 items remove the footer instead.
	                if(totalItemCount-allList.getFooterViewsCount()<MAX_COUNT)
	                {
	                    System.out.println("加载更多。。。。。。MAX_COUNT"+MAX_COUNT+" pagenum"+page_num);
	                    loadMoreData();
	                }
	                else
	                {
	                    // isLoading stays true in this branch, so once every row is loaded no
	                    // further load starts.
	                    if(allList.getFooterViewsCount()!=0){
	                        allList.removeFooterView(mFooterView);
	                    }
	                }
	            }
	        }
	}
	
	private void loadMoreData(){
		// Page size and number are sent as strings, e.g. EACH_COUNT 6 and page_num 0 for the first
		// request.
		reqOrderList.setPage_size(new StringBuilder(String.valueOf(EACH_COUNT)).toString());
		reqOrderList.setPage_num(new StringBuilder(String.valueOf(page_num)).toString());
		// Type "1" and state "2" go with every page; setSign is called only after all four fields
		// are set.
		reqOrderList.setType("1");
		reqOrderList.setState("2");
		reqOrderList.setSign();
		reqDataParam = new RequestDataParam<RequestActivityList>();
		reqDataParam.setParam(reqOrderList);
		reqDataParam.setRequest_id(getApplicationContext());
		// Only fields marked @Expose are serialised into the data parameter.
		GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
		
		Gson gson = builder.create();
		
		Log.i("Gson", gson.toJson(reqDataParam));
		
		post_param=new RequestParams();
		post_param.put("data", gson.toJson(reqDataParam));
		Log.i("request_url", reqOrderList.getRequestUrl());
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.post(reqOrderList.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				String res=new String(responseBody);
				Log.i("gson", res);
				ResponseActivityList my_api = new ResponseActivityList();
				
				my_api=gson.fromJson(res, ResponseActivityList.class);
				
				Log.i("get total count", my_api.getData().getTotal_count());	
				
				
				// A null list adds nothing, but isLoading is still cleared below, so the next
				// scroll to the end asks for the already advanced page_num.
				if(my_api.getData().getActivity_list()!=null)
				{
					for(int i=0;i<my_api.getData().getActivity_list().size();i++)
					{
						HashMap<String, String> currentActivity=new HashMap<String, String>();
						
						// Each activity becomes one map; the date is sign_end_time passed through
						// Tools.timeStamp2Date with the pattern MM/dd.
						currentActivity.put("id",((Activity) my_api.getData().getActivity_list().get(i)).getId());
						currentActivity.put("title", ((Activity) my_api.getData().getActivity_list().get(i)).getActivity_name());
						currentActivity.put("view_count", ((Activity) my_api.getData().getActivity_list().get(i)).getRead_count());
						
						
						currentActivity.put("date", Tools.timeStamp2Date(((Activity) my_api.getData().getActivity_list().get(i)).getSign_end_time(),"MM/dd"));
						
						currentActivity.put("price", ((Activity) my_api.getData().getActivity_list().get(i)).getPriceDisplay());
						
						currentActivity.put("item_image", ((Activity) my_api.getData().getActivity_list().get(i)).getSmall_pic());
						
						currentActivity.put("is_member_free", ((Activity) my_api.getData().getActivity_list().get(i)).getIs_member_free());
						
						currentActivity.put("dummy_read_count", ((Activity) my_api.getData().getActivity_list().get(i)).getDummy_read_count());
						
						
						allActivityData.add(currentActivity);
					}
					
					// Runs on the first response that carries a list, e.g. total_count 20 sets
					// MAX_COUNT to 20 and adds the footer since 20 > 6; a total of 5 adds none.
					if(MAX_COUNT==1)
					{
						MAX_COUNT=Integer.parseInt(my_api.getData().getTotal_count());
						
						adapter=new LazyCollectListAdapter(SpecialActivity.this,allActivityData );
						allList.setAdapter(adapter);
						
						if(MAX_COUNT>EACH_COUNT)
						{
							allList.addFooterView(mFooterView, null, false);
						}
					}
					
					// Refreshes the rows after every appended page.
					adapter.notifyDataSetChanged();
					
				}
			
			// Cleared whether or not the response carried a list.
			isLoading=false;
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				CommonApiHandler.httpBadNetwork(SpecialActivity.this);
				// the page that failed is asked for again at the next scroll
				page_num=page_num-1;
				isLoading=false;
			}
		});
		
		// Advanced when the request is sent, not when it answers; a failed request steps it back.
		page_num=page_num+1;
		System.out.println("pagenum is"+page_num);
		
	}
	
}
