/*
 * Loads one order and lists its ticket codes. onCreate reads the order number and session key and
 * calls getOrderDetail, whose reply fills the header texts and a list; each row shows a code's
 * state and, where allowed, a refund button. A refund posts the ticket code with state "3" and, on
 * "0000", reloads the order so the list is rebuilt. Every request goes through post, and Handler
 * gives them all one reaction to network failure.
 */
package com.zenrotro.localstrip;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.ApiRequstCommon;
import com.zenrotro.api.OrderDetail;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.RequestOrderDetail;
import com.zenrotro.api.RequestOrderRefund;
import com.zenrotro.api.ResponseOrderDetail;
import com.zenrotro.api.ResponseOrderRefund;
import com.zenrotro.api.TicketCode;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.LocalStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * One order, by the "order_num" extra: product, number, exchange time, count, total and its
 * ticket codes. Ticket states are "1" unused, "2" used and "3" refunded; an unused code of an
 * order that allows refunds ("allow_refund" "1") can be refunded.
 */
public class OrderDetailActivity extends CommonActivity {

	/**
	 * Indexed by the numeric ticket state, so "2" reads 已使用; index 0 is blank.
	 */
	private static final String[] STATES = { "", "未使用", "已使用", "已退款" };

	private String orderNum;
	private String sessionkey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		super.commonBack();

		// The starting intent must carry extras, or this line throws.
		orderNum = getIntent().getExtras().getString("order_num");
		LocalStore ls = new LocalStore();
		ls.setActivity(this);
		sessionkey = ls.getStringInfo("sessionkey");
		getOrderDetail();
	}

	private void post(ApiRequstCommon request, AsyncHttpResponseHandler handler) {
		request.setSign();
		RequestDataParam reqDataParam = new RequestDataParam();
		reqDataParam.setParam(request);
		reqDataParam.setRequest_id(getApplicationContext());
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		RequestParams post_param = new RequestParams();
		post_param.put("data", gson.toJson(reqDataParam));
		new AsyncHttpClient().post(request.getRequestUrl(), post_param, handler);
	}

	/**
	 * Subclasses supply onSuccess; every failure gets the same bad-network handling.
	 */
	private abstract class Handler extends AsyncHttpResponseHandler {
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			CommonApiHandler.httpBadNetwork(OrderDetailActivity.this);
		}
	}

	private void getOrderDetail() {
		RequestOrderDetail reqDetail = new RequestOrderDetail();
		reqDetail.setSessionkey(sessionkey);
		reqDetail.setOrder_num(orderNum);
		post(reqDetail, new Handler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResponseOrderDetail my_api = new Gson().fromJson(new String(responseBody), ResponseOrderDetail.class);
				if ("8888".equals(my_api.getCode())) {
					CommonApiHandler.apiBadSessionKey(OrderDetailActivity.this);
				} else if (my_api.getData() == null) {
					CommonApiHandler.apiBadResponse(OrderDetailActivity.this, my_api.getMsg());
				} else {
					show(my_api.getData());
				}
			}
		});
	}

	private void show(final OrderDetail order) {
		((TextView) findViewById(R.id.product_name)).setText(order.getActivity_name() + " " + order.getProduct_name());
		((TextView) findViewById(R.id.order_num)).setText("订单号：" + order.getOrder_num());
		((TextView) findViewById(R.id.exchange_time)).setText("兑换时间：" + order.getExchange_time());
		((TextView) findViewById(R.id.total_num)).setText("数量：" + order.getTotal_num());
		((TextView) findViewById(R.id.total_fee)).setText("总价：￥" + order.getTotal_fee());

		ListView codes = (ListView) findViewById(R.id.ticket_code_list);
		// The adapter works on the order's code list directly; R.id.title is the text view the
		// base class fills.
		codes.setAdapter(new ArrayAdapter<TicketCode>(this, R.layout.ticket_code_list_item, R.id.title, order.getCode_list()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				final TicketCode code = getItem(position);
				((TextView) row.findViewById(R.id.title)).setText(code.getTicket_code());
				((TextView) row.findViewById(R.id.state)).setText(STATES[Integer.parseInt(code.getState())]);
				View refund = row.findViewById(R.id.refund_button);
				// Example: allow_refund "1" with state "1" shows the button; state "2" or
				// allow_refund "0" hides it.
				boolean refundable = "1".equals(order.getAllow_refund()) && "1".equals(code.getState());
				refund.setVisibility(refundable ? View.VISIBLE : View.GONE);
				// Set on every getView because rows are reused, so each call binds the button to
				// the code now in that row.
				refund.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refund(code.getTicket_code());
					}
				});
				return row;
			}
		});
	}

	private void refund(String ticketCode) {
		RequestOrderRefund reqRefund = new RequestOrderRefund();
		reqRefund.setSessionkey(sessionkey);
		reqRefund.setOrder_num(orderNum);
		reqRefund.setTicket_code(ticketCode);
		// "3" is the refunded state, as in STATES.
		reqRefund.setState("3");
		post(reqRefund, new Handler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResponseOrderRefund my_api = new Gson().fromJson(new String(responseBody), ResponseOrderRefund.class);
				if ("0000".equals(my_api.getCode())) {
					Toast.makeText(OrderDetailActivity.this, "退款成功", Toast.LENGTH_SHORT).show();
					// Reloading rebuilds the adapter, so the refunded code shows 已退款 and loses its
					// button.
					getOrderDetail();
				} else if ("8888".equals(my_api.getCode())) {
					CommonApiHandler.apiBadSessionKey(OrderDetailActivity.this);
				} else {
					CommonApiHandler.apiBadResponse(OrderDetailActivity.this, my_api.getMsg());
				}
			}
		});
	}
}
