/*
 * Shows a paged list of activities that loads one more page each time the user scrolls to the end.
 * A scroll to the bottom sends a signed POST for page page_num with EACH_COUNT rows. The response
 * rows become string maps in allActivityData, which the adapter reads, and tapping a row opens
 * ActivityDetailActivity with that row's id. isLoading, page_num and MAX_COUNT are shared between
 * onScroll and the response callbacks. A loading footer stays on the list until the rows reach the
 * server's total.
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
import com.zenrotro.api.RequestActivityList;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.ResponseActivityList;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LazyFreeListAdapter;
import com.zenrotro.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

public class FreeActivity extends CommonActivity implements AbsListView.OnScrollListener {

	ListView allList;
	View mFooterView;
	LazyFreeListAdapter adapter;
	boolean isLoading = false;
	/**
	 * Starts at 1 so that the first check in onScroll (0 rows < 1) lets the first page load. The
	 * first response with rows replaces it with the server's total_count, and the test MAX_COUNT
	 * == 1 in onSuccess is how that first response is recognised.
	 */
	int MAX_COUNT = 1;
	/**
	 * Sent as page_size. With a server total of 20, successive pages bring the list to 6, 12, 18
	 * and then 20 rows.
	 */
	int EACH_COUNT = 6;
	/**
	 * Zero-based number of the page the next request asks for.
	 */
	int page_num = 0;

	RequestActivityList reqOrderList = new RequestActivityList();//rest api 请求的参数
	/**
	 * Holds one map per row, keyed id, title, view_count, date, price, item_image, is_member_only
	 * and dummy_read_count; the adapter and the click handler both read this same list.
	 */
	ArrayList<HashMap<String, String>> allActivityData = new ArrayList<HashMap<String, String>>();

	RequestDataParam reqDataParam;
	RequestParams post_param;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free);
		mFooterView = getLayoutInflater().inflate(R.layout.loadmore, null);

		allList = (ListView) findViewById(R.id.collect_list);
		adapter = new LazyFreeListAdapter(this, allActivityData);

		allList.setAdapter(adapter);
		allList.setOnScrollListener(this);

		allList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list has no header view, so a row position indexes allActivityData directly;
				// the footer is no row that can be tapped.
				String activity_id = allActivityData.get(position).get("id");
				Intent intent = new Intent(FreeActivity.this,
						ActivityDetailActivity.class);
				intent.putExtra("activity_id", activity_id);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i("onScrollStateChanged", scrollState + "");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This is true once the last row or the footer is on screen. It is also true right at
		// start, when an empty list gives 0 + 0 == 0, and that loads the first page.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& isLoading == false) {

			Log.i("onscroll", "enter loading");
			Log.i("onScroll", "firstVisibleItem" + firstVisibleItem
					+ " visibleItemCount" + visibleItemCount
					+ " totalItemCount" + totalItemCount);
			// Set before the request so the repeated onScroll calls made while the list settles do
			// not send the same page twice. Cleared in onSuccess and onFailure.
			isLoading = true;
			// The footer row is not counted. Once the data rows reach the server total, nothing
			// more is requested.
			if (totalItemCount - allList.getFooterViewsCount() < MAX_COUNT) {
				System.out.println("加载更多。。。。。。MAX_COUNT"+MAX_COUNT+" pagenum"+page_num);
				
				loadMoreData();
			} else {
				// Reached once the data rows reach MAX_COUNT. isLoading is left true on this path,
				// so later scrolls skip this whole block.
				if (allList.getFooterViewsCount() != 0) {
					allList.removeFooterView(mFooterView);
				}
			}

		}

	}

	private void loadMoreData() {

		reqOrderList.setPage_size(EACH_COUNT + "");//每页的数据量
		reqOrderList.setPage_num(page_num + "");
		reqOrderList.setIs_member_only("1,2,3");
		
		reqOrderList.setState("2");
		reqOrderList.setSign();//初始化接口签名

		reqDataParam = new RequestDataParam(); // 把请求参数放在data里
		reqDataParam.setParam(reqOrderList);
		reqDataParam.setRequest_id(getApplicationContext());

		// Only fields marked @Expose are serialized; the JSON is posted as the single form field
		// data.
		GsonBuilder builder = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();
		Log.i("Gson", gson.toJson(reqDataParam));

		post_param = new RequestParams();
		post_param.put("data", gson.toJson(reqDataParam));

		Log.i("request_url", reqOrderList.getRequestUrl());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(reqOrderList.getRequestUrl(), post_param,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						CommonApiHandler.httpBadNetwork(FreeActivity.this);
						// the page that failed is asked for again at the next scroll
						page_num--;
						isLoading = false;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						GsonBuilder builder = new GsonBuilder();
						Gson gson = builder.create();
						// Decoded with the platform default charset.
						String res = (new String(responseBody));
						Log.i("gson", res);

						ResponseActivityList my_api = new ResponseActivityList();
						// A body that is not valid JSON makes fromJson throw here, so none of the
						// lines below run.
						my_api = gson.fromJson(res,
								ResponseActivityList.class);

						// Rows are appended only when activity_list is non-null. A null list
						// leaves the rows, MAX_COUNT and the adapter unchanged, and only isLoading
						// is reset.
						Log.i("get total count", my_api.getData()
								.getTotal_count());
						// 遍历去后台返回回来的数据
						// 把数据添加到allActivityData中，在adpter里使用
						if (my_api.getData().getActivity_list() != null) {
							for (int i = 0; i < my_api.getData()
									.getActivity_list().size();
									i++) {
								HashMap<String, String> currentActivity = new HashMap<String, String>();
								currentActivity.put("id", my_api.getData()
										.getActivity_list().get(i).getId());
								currentActivity
										.put("title",my_api.getData()
												.getActivity_list()
												.get(i).getActivity_name());
								currentActivity.put("view_count",
										my_api.getData().getActivity_list()
												.get(i).getRead_count());
								// Sign-up end time, formatted as MM/dd through
								// Tools.timeStamp2Date.
								currentActivity.put("date",Tools.timeStamp2Date(
										my_api	.getData().getActivity_list().get(i).getSign_end_time(), "MM/dd"));
										 
								currentActivity.put("price",my_api.getData()
												.getActivity_list().get(i)
												.getPriceDisplay());
								currentActivity.put("item_image", my_api
										.getData().getActivity_list().get(i)
										.getSmall_pic());
								currentActivity
										.put("is_member_only", my_api.getData()
												.getActivity_list().get(i)
												.getIs_member_only());
								// 增加的点击数
								currentActivity.put("dummy_read_count", my_api
										.getData().getActivity_list().get(i)
										.getDummy_read_count());

								allActivityData.add(currentActivity);

							}
							// MAX_COUNT still holds its start value only on the first page that
							// has rows, so the total is read and the footer decided there.
							if (MAX_COUNT == 1) {

								// Integer.parseInt throws NumberFormatException if total_count is
								// null or not a whole number.
								MAX_COUNT = Integer.parseInt((my_api.getData()
										.getTotal_count()));//总的数据量
								adapter = new LazyFreeListAdapter(
										FreeActivity.this, allActivityData);
								allList.setAdapter(adapter);
								// A footer is added only when the total is more than one page
								// holds, and it is not selectable. With a total of 5 no footer is
								// added; otherwise onScroll removes it once the rows reach the
								// total.
								if (MAX_COUNT > EACH_COUNT) {
									allList.addFooterView(mFooterView, null, false);
								}
							}

							// Redraws the list with the rows just appended.
							adapter.notifyDataSetChanged();
						}

						isLoading = false;
					}

				});

		// Advanced as soon as the request is queued, before any response arrives; a failed
		// request steps it back.
		page_num++;
		System.out.println("pagenum is" + page_num);

	}

}
