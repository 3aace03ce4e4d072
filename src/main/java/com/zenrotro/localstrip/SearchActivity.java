/*
 * Searches activities by name and lists the results. A tap on the search view reads the keyword
 * and, if it is not empty, posts a signed RequestActivityList with page size 100 while a progress
 * dialog shows. On reply each returned activity becomes a string map in ActivityList, which backs
 * a new LazyActivityListAdapter. Tapping a row opens ActivityDetailActivity with that row's id and
 * title.
 */
package com.zenrotro.localstrip;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestActivityList;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.ResponseActivityList;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.CustomProgressDialog;
import com.zenrotro.util.LazyActivityListAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends CommonActivity {

	private ListView allList;
	/**
	 * Reused across searches: cleared and refilled by each reply that carries a list, so it holds
	 * only the latest results.
	 */
	List<HashMap<String, String>> ActivityList = new ArrayList<HashMap<String, String>>();
	LazyActivityListAdapter theAdapter;
	private static String hint_price = "";
	RequestDataParam reqDataParam;
	RequestParams post_param;
	/**
	 * One request object for the whole screen; each search overwrites its page size and name and
	 * signs it again.
	 */
	RequestActivityList reqActivityList = new RequestActivityList();
	private String keyword ;
	private EditText keywordEdit ;
	CustomProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		super.commonBack();
		progressDialog = CustomProgressDialog.createDialog(this);
		allList = (ListView)findViewById(R.id.result_list);
		keywordEdit = (EditText) findViewById(R.id.keyword);
		TextView btnSearch = (TextView)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Captured at click time into a field that searchResult then reads.
				keyword = keywordEdit.getText().toString();
				searchResult();
			}
		});
	}

	private void searchResult(){
		// Only the exact empty string is rejected; a keyword of spaces is sent as typed.
		if (keyword.equals("")) {
			Toast.makeText(this, "搜索内容不能为空",Toast.LENGTH_SHORT).show();
		}else{
			// Asks for one page of up to 100 results; no later page is requested.
			reqActivityList.setPage_size("100");
			reqActivityList.setActivity_name(keyword);
			reqActivityList.setSign();
			
			reqDataParam = new RequestDataParam();
			reqDataParam.setParam(reqActivityList);
			reqDataParam.setRequest_id(getApplicationContext());
			com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();
			Log.i("Gson", gson.toJson(reqDataParam));
			
			post_param = new RequestParams();
			post_param.put("data", gson.toJson(reqDataParam));
	
			AsyncHttpClient  client = new AsyncHttpClient();
			client.post(reqActivityList.getRequestUrl(), post_param,new AsyncHttpResponseHandler(){
				@Override
	            public void onStart() {
					progressDialog.show();
	                super.onStart();
	            }
				@Override            
		        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					progressDialog.dismiss();
					CommonApiHandler.httpBadNetwork(SearchActivity.this);
		        }
		          @Override         
		          public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {  
		        	progressDialog.dismiss();  
	       			GsonBuilder builder=new GsonBuilder();
	       			Gson gson=builder.create();
	       			String res = new String(responseBody);
	       			Log.i("gson",res);				
	       			ResponseActivityList retActivityList = new ResponseActivityList();
	       			retActivityList = gson.fromJson(res, ResponseActivityList.class) ;
					// A null list shows the no-results toast and leaves the previous results on
					// screen. A non-null list, even an empty one, replaces them.
					if(retActivityList.getData().getActivity_list()!=null){
						ActivityList.clear();
						for(int i=0;i<retActivityList.getData().getActivity_list().size();i++){
				            // The click handler below reads activity_id and title; the other keys
				            // are for LazyActivityListAdapter.
				            HashMap<String,String> currentActivity = new HashMap<String,String> ();
				            currentActivity.put("activity_id", retActivityList.getData().getActivity_list().get(i).getId());
				            currentActivity.put("title", retActivityList.getData().getActivity_list().get(i).getActivity_name());
				            currentActivity.put("view_count", retActivityList.getData().getActivity_list().get(i).getRead_count());
				            currentActivity.put("price", SearchActivity.hint_price+retActivityList.getData().getActivity_list().get(i).getPriceDisplay());
				            currentActivity.put("date", retActivityList.getData().getActivity_list().get(i).getTimespanDisplay());
				            currentActivity.put("pic_url", retActivityList.getData().getActivity_list().get(i).getSmall_pic());
				            currentActivity.put("dummy_read_count", retActivityList.getData().getActivity_list().get(i).getDummy_read_count());
				            ActivityList.add(currentActivity);
			        	}
						// Each reply sets a new adapter and listener instead of refreshing the old
						// adapter.
						theAdapter = new LazyActivityListAdapter(SearchActivity.this,ActivityList);

						allList.setAdapter(theAdapter);
						allList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					                // getItem returns the row's map, so the id and title sent on
					                // come from the tapped result.
					                HashMap<String,String> theActivity = (HashMap<String, String>) parent.getAdapter().getItem(position);
					                Log.i("listview", theActivity.get("activity_id"));
						            Intent theIntent = new Intent(SearchActivity.this,ActivityDetailActivity.class);
						            Bundle theBundle = new Bundle();
						            theBundle.putString("activity_id", theActivity.get("activity_id"));
						            theBundle.putString("activity_name", theActivity.get("title"));
						            theIntent.putExtras(theBundle);
						            startActivity(theIntent);

					        }
					    });
					}
					else{
						Toast.makeText(SearchActivity.this, "没有此搜索记录", Toast.LENGTH_SHORT).show();
					}
		          }
		        });
			      
		}
	}
}
