/*
 * Shows a paged list of system messages from the server, adds the next page as the user scrolls to
 * the bottom, and opens a tapped entry's link in WebViewActivity. loadMoreData posts one request
 * for page page_num of EACH_COUNT rows, and its callback appends the rows to allArticleData, the
 * list the adapter shows. onScroll calls loadMoreData again while the row count stays within
 * MAX_COUNT. The scroll handler and the asynchronous callbacks share page_num, MAX_COUNT,
 * isLoading and allArticleData. onResume and a broadcast with msg_type "1" restart from page 0,
 * and a reply with code "8888" goes to CommonApiHandler.apiBadSessionKey.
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
import com.zenrotro.api.RequestSysMessageList;
import com.zenrotro.api.ResponseArticleList;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LazyArctileListAdapter;
import com.zenrotro.util.LocalStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageSystemActivity extends Activity implements AbsListView.OnScrollListener {

	LazyArctileListAdapter adapter;
	RequestParams post_param;
	/**
	 * Set in onScroll before a load and cleared in the response callbacks, so one bottom-of-list
	 * event sends one request.
	 */
	boolean isLoading = false;
	/**
	 * Becomes true only on a touch scroll, so onScroll ignores the calls the list makes while
	 * laying out; onResume sets it back to false.
	 */
	boolean userScrolled = false;
	ListView allList;
	/**
	 * Starts at 1, which marks that no page has arrived yet; the first successful reply replaces
	 * it with the server's total_count, and onScroll compares the row count with it.
	 */
	int MAX_COUNT = 1;
	int EACH_COUNT = 6;
	/**
	 * Zero-based number of the next page to ask for; loadMoreData sends it and then adds one.
	 */
	int page_num = 0;
	int shownum = 0;
	boolean postion = false;
	RequestDataParam reqDataParam;
	RequestSysMessageList reqMessageList = new RequestSysMessageList();
	/**
	 * Rows shown by the adapter, each a map with the keys title, cover_img, desciption, link and
	 * add_time.
	 */
	ArrayList<HashMap<String, String>> allArticleData = new ArrayList<HashMap<String, String>>();
	private MsgReceiver redDotReceiver;
	/**
	 * True after a code-8888 reply is handed to CommonApiHandler, false after any other reply.
	 */
	boolean loginFlag=false;

	View mFooterView;// 上拉加载布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_system);

		// Registered here and unregistered in onDestroy, so broadcasts reach this screen for its
		// whole lifetime, even while it is paused.
		redDotReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zenrotro.localstrip.MainActivity.MSG");
		registerReceiver(redDotReceiver, intentFilter);

		postion = true;
		shownum = 0;
		LocalStore ls = new LocalStore();
		ls.setActivity(this);
		String theSessionkey = ls.getStringInfo("sessionkey");

		mFooterView = this.getLayoutInflater().inflate(R.layout.loadmore, null);

		allList = (ListView) findViewById(R.id.sys_list);

		allList.setOnScrollListener(this);
		// The footer is no row of the list: a tap on it opens no article.
		allList.addFooterView(mFooterView, null, false);

		adapter = new LazyArctileListAdapter(this, allArticleData);
		// A stored key of "none" sends the user through apiBadSessionKey before any list is shown;
		// loginFlag is still false in a fresh instance, so the key alone decides.
		if ("none".equals(theSessionkey)&&loginFlag==false) {
			System.out.println("none come in ");
			
			loginFlag=true;
			CommonApiHandler.apiBadSessionKey(this);
			
			
		} 

		allList.setAdapter(adapter);

		allList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes allArticleData directly, and its "link" becomes the
				// "openUrl" extra.
				String openUrl = allArticleData.get(position).get("link");
				Intent intent = new Intent(MessageSystemActivity.this,
						WebViewActivity.class);
				System.out.println(openUrl);
				intent.putExtra("openUrl", openUrl);
				startActivity(intent);
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(redDotReceiver);
	}

	/**
	 * Restarts paging at page 0 with an empty list; loadMoreData only sends the request, so the
	 * second clear runs before the reply and the rows the callback adds are kept.
	 */
	public void refreshMessage() {

		Log.i("XG", "refreshMessage");
		page_num = 0;
		allArticleData.clear();
		loadMoreData();
		allArticleData.clear();
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("XG", "on Receive in MessageSystemActivity");
			Bundle theBundle = intent.getExtras();
			// Only msg_type "1" refreshes; any other broadcast on this action is only logged.
			if (theBundle.getString("msg_type") != null
					&& theBundle.getString("msg_type").equals("1")) {
				refreshMessage();
			}
		}
	}

	@Override
	protected void onResume() {

		System.out.println("postion " + postion);

		// Every resume reloads from page 0, including the first resume after onCreate.
		postion = false;
		if (postion == false) {
			page_num = 0;
			allArticleData.clear();
			loadMoreData();
			System.out.println("ddddddddddddddddddddddddddddd");
			allArticleData.clear();
		}

		userScrolled = false;

		super.onResume();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		System.out.println(scrollState + "----" + AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			userScrolled = true;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		System.out.println("11110---  " + userScrolled);
		if (userScrolled && firstVisibleItem + visibleItemCount == totalItemCount) {
			if (!isLoading) {
				Log.e("onScroll", "enter onScroll");
				Log.i("onScroll", "firstVisibleItem" + firstVisibleItem + " visibleItemCount" + visibleItemCount + " totalItemCount" + totalItemCount);
				isLoading = true;
				// totalItemCount counts the footer as well. Example: with MAX_COUNT 20 after a
				// first page of 6 rows, totalItemCount is 7, and since 7 <= 20, page 1 is
				// requested.
				if (totalItemCount <= MAX_COUNT) {
					Log.e("onScroll", "加载更多。。。。。。MAX_COUNT" + MAX_COUNT + " pagenum" + page_num);
					loadMoreData();
				} else {
					// Past the total, no more pages are requested: the footer is dropped, and in
					// this branch isLoading stays set.
					if (allList.getFooterViewsCount() != 0)
						allList.removeFooterView(mFooterView);
				}
			}
		}

	}

	/**
	 * Builds a signed page request from reqMessageList (session key, page_size, page_num), wraps
	 * it in RequestDataParam, writes it as JSON with Gson and posts it as the form field "data";
	 * the reply arrives later in the callbacks below.
	 */
	private void loadMoreData() {

		int count = EACH_COUNT;

		// 获取session
		LocalStore ls = new LocalStore();
		ls.setActivity(this);
		String theSessionkey = ls.getStringInfo("sessionkey");
		// With the key "none", this call sets no session key on the request.
		if (!"none".equals(theSessionkey)) {
			reqMessageList.setSessionkey(theSessionkey);

		}
		reqMessageList.setPage_size(count + "");
		reqMessageList.setPage_num(page_num + "");
		reqMessageList.setSign();
		reqDataParam = new RequestDataParam();
		reqDataParam.setParam(reqMessageList);

		reqDataParam.setRequest_id(getApplicationContext());
		// Only fields marked @Expose are written to the JSON.
		GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();
		post_param = new RequestParams();
		post_param.put("data", gson.toJson(reqDataParam));

		Log.i("request_url", reqMessageList.getRequestUrl());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(reqMessageList.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {

			// 请求失败
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				CommonApiHandler.httpBadNetwork(MessageSystemActivity.this);
				// the page that failed is asked for again at the next scroll
				page_num = page_num - 1;
				isLoading = false;
			}

			// 请求成功
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				String res = new String(responseBody);
				Log.i("gson", res);

				ResponseArticleList my_api = new ResponseArticleList();
				my_api = gson.fromJson(res, ResponseArticleList.class);

				// sessionkey 异常
				if (!"0000".equals(my_api.getCode()) && "8888".equals(my_api.getCode())) {
					loginFlag=true;
					CommonApiHandler.apiBadSessionKey(MessageSystemActivity.this);
					isLoading = false;
				} else {
					loginFlag=false;
					// a reply without data, as an error brings, has no articles either
					if (my_api.getData() != null && my_api.getData().getArctile_list() != null) {
						// 根据返回数据 更新UI
						for (int i = 0; i < my_api.getData().getArctile_list().size(); i++) {
							HashMap<String, String> currentActivity = new HashMap<String, String>();
							currentActivity.put("title", my_api.getData().getArctile_list().get(i).getTitle());
							currentActivity.put("cover_img", my_api.getData().getArctile_list().get(i).getCover_img());
							currentActivity.put("desciption", my_api.getData().getArctile_list().get(i).getDesciption());
							currentActivity.put("link", my_api.getData().getArctile_list().get(i).getLink());
							currentActivity.put("add_time", my_api.getData().getArctile_list().get(i).getAdd_time());
							allArticleData.add(currentActivity);
						}

						// MAX_COUNT is still 1 only until the first successful reply since
						// onCreate, because neither onResume nor refreshMessage resets it. On that
						// reply the adapter is rebuilt, and a total under one page (for example 4
						// < 6) drops the footer.
						if (MAX_COUNT == 1) {
							MAX_COUNT = Integer.parseInt(my_api.getData().getTotal_count());

							adapter = new LazyArctileListAdapter(MessageSystemActivity.this, allArticleData);
							allList.setAdapter(adapter);
							if (MAX_COUNT < EACH_COUNT) {
								allList.removeFooterView(mFooterView);// 移出
							}
						}
						adapter.notifyDataSetChanged();

					} else {
						// A reply without an article list ends paging by removing the footer.
						allList.removeFooterView(mFooterView);
					}
					isLoading = false;
				}
			}
		});
		// Runs right after the request is queued, so the list redraws as it is now, which is empty
		// after a refresh.
		adapter.notifyDataSetChanged();
		// The page number advances when the request is sent, not when it answers; a failed request
		// steps it back. Two calls before a response therefore ask for consecutive pages.
		page_num = page_num + 1;
		System.out.println("pagenum is" + page_num);
	}
}
