/*
 * Builds one add-order request from hard-coded values as soon as the activity is created, and
 * sends it. The request is signed, wrapped in a RequestDataParam with a request id taken from the
 * application context, serialized with Gson and posted asynchronously to the request's own URL.
 * The outcome is only logged.
 */
package com.zenrotro.localstrip;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.RequestTaobaoAddOrder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class MiddleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_middle);
        RequestTaobaoAddOrder reqAddOrder = new RequestTaobaoAddOrder();
        reqAddOrder.setPid("YOUR_TAOBAOKE_PID");
        reqAddOrder.setSessionkey("YOUR_SESSION_KEY");
        reqAddOrder.setState("1");
        reqAddOrder.setTaobao_order_num("123456777");
        reqAddOrder.setTaobaoke_product_id("5");
        // Signing is the last step on the request, after every field has been assigned.
        reqAddOrder.setSign();

        RequestDataParam reqDataParam = new RequestDataParam();
        reqDataParam.setParam(reqAddOrder);
        reqDataParam.setRequest_id(getApplicationContext());

        // Only @Expose fields are written, which keeps requestUrl out of the body.
        GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();
        RequestParams post_param = new RequestParams(  );
        // The whole envelope is sent as one form field named data holding the JSON string.
        post_param.put("data", gson.toJson(reqDataParam));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(reqAddOrder.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                String res_str = new String(response);
                // Decoded with the platform default charset and only logged at error level.
                Log.e("===gson===", res_str);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // no body when the request failed before a response arrived
                String res_str = errorResponse == null ? "" : new String(errorResponse);
                Log.e("===gson===", res_str);
            }
        });
    }

}
