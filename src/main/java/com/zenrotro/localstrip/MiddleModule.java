/*
 * Exposes the trade SDK's pages to React Native JavaScript under the module name MiddleModule.
 * show and openOrdersOrCarts both need a current activity, start the trade SDK asynchronously, and
 * open a page only from the init success callback, passing the pid as the first taoke value and H5
 * as the open type. When a page opened by show reports at least one successfully paid order, the
 * first order is sent to the add-order endpoint through reportOrder, which signs and posts the
 * request much as MiddleActivity does. No result reaches JavaScript; every outcome is only logged.
 */
package com.zenrotro.localstrip;

import android.app.Activity;
import android.util.Log;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.RequestTaobaoAddOrder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class MiddleModule extends ReactContextBaseJavaModule {

    /**
     * Called only from show's trade callback, after a paid order is found; the request is signed
     * after every setter so all fields are in place first.
     */
    private void reportOrder(
            final String thePid,
            final String theSessionKey,
            final String state,
            final String theOrderNum,
            final String theItemId ) {

        RequestTaobaoAddOrder reqAddOrder = new RequestTaobaoAddOrder();
        reqAddOrder.setPid(thePid);
        reqAddOrder.setSessionkey(theSessionKey);
        reqAddOrder.setState("1");
        reqAddOrder.setTaobao_order_num(theOrderNum);
        reqAddOrder.setTaobaoke_product_id(theItemId);
        reqAddOrder.setSign();


        RequestDataParam reqDataParam = new RequestDataParam();
        reqDataParam.setParam(reqAddOrder);
        // The request id comes from the application context of whichever activity is current at
        // this moment.
        reqDataParam.setRequest_id(getCurrentActivity().getApplicationContext());

        // Excluding fields without @Expose keeps requestUrl out of the JSON sent in the data form
        // field.
        GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();
        RequestParams post_param = new RequestParams();
        post_param.put("data", gson.toJson(reqDataParam));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(reqAddOrder.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                String res_str = new String(response);
                // The server reply is only logged; nothing is passed back to JavaScript.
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


    /**
     * The React context passed here is what getCurrentActivity later reads from.
     */
    public MiddleModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this exact name, so renaming it breaks callers.
        return "MiddleModule";
    }


    /**
     * detailParamType picks the page: "url" opens url and "item_id" opens itemId's detail page, so
     * only one of the two is read per call; taobaokeProductId is kept only for reportOrder.
     */
    @ReactMethod
    public void show (
            final String itemId,
            final String pid,
            final String sessionKey,
            final String url,
            final String taobaokeProductId,
            final String detailParamType) {

        final String thePid = pid;
        final String theItemId = itemId;
        final String theSessionKey = sessionKey;
        final String theUrl = url;

        Activity currentActivity = getCurrentActivity();
        // With no current activity the call returns without doing anything or notifying
        // JavaScript.
        if (null != currentActivity) {

            // The SDK is initialised on every call, and the page is opened only once init reports
            // success.
            AlibcTradeSDK.asyncInit(currentActivity.getApplication(), new AlibcTradeInitCallback() {

                @Override
                public void onSuccess() {
                    Log.e("taobao","onSuccess");
                    AlibcBasePage detailPage = null;
                    // Any other detailParamType leaves detailPage null when it reaches
                    // AlibcTrade.show.
                    if (detailParamType.equals("url")) {
                        Log.e("taobao URL ->", theUrl);
                        detailPage = new AlibcPage(theUrl);
                    } else if (detailParamType.equals("item_id")) {
                        Log.e("taobao ITEM_ID ->", theItemId);
                        detailPage = new AlibcDetailPage(theItemId);
                    }


                    AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);


                    // Only the pid is set; the other two taoke values are empty strings.
                    AlibcTaokeParams taokeParams = new AlibcTaokeParams(thePid, "", "");

                    Log.e("taobao", thePid);
                    AlibcTrade.show(currentActivity, detailPage, showParams, taokeParams, null, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                            Log.d("taobao", alibcTradeResult.toString());

                            // Only the first paid order is reported: with two paid orders, get(0)
                            // is posted and the second is dropped; with none, nothing is sent.
                            if (!alibcTradeResult.payResult.paySuccessOrders.isEmpty()) {
                                // The order number is the first entry's toString, and state is
                                // passed as "1".
                                reportOrder(
                                        thePid,
                                        theSessionKey,
                                        "1",
                                        alibcTradeResult.payResult.paySuccessOrders.get(0).toString(),
                                        taobaokeProductId);
                            }
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            Log.d("taobao", s);
                        }
                    });
                }

                @Override
                public void onFailure(int i, String s) {
                    // An init failure is only logged, so the JavaScript caller gets no signal.
                    Log.d("taobao", s);
                }
            });
        }

    }


    /**
     * Same init-then-show path as show, for the cart page ("cart") or the orders page ("order").
     */
    @ReactMethod
    public void openOrdersOrCarts(final String pid, final String pageType) {

        Activity currentActivity = getCurrentActivity();
        if (null != currentActivity) {
            AlibcTradeSDK.asyncInit(currentActivity.getApplication(), new AlibcTradeInitCallback() {

                @Override
                public void onSuccess() {
                    Log.e("taobao","onSuccess");
                    AlibcBasePage detailPage = null;
                    // Other pageType values leave detailPage null.
                    if (pageType.equals("cart")) {
                        detailPage = new AlibcMyCartsPage();
                    } else if (pageType.equals("order")) {
                        detailPage = new AlibcMyOrdersPage(0, true);
                    }

                    AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);

                    AlibcTaokeParams taokeParams = new AlibcTaokeParams(pid, "", "");

                    Log.e("taobao", pid);
                    // Results from these pages are logged but never reported as orders.
                    AlibcTrade.show(currentActivity, detailPage, showParams, taokeParams, null, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                            Log.d("taobao", alibcTradeResult.toString());
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            Log.d("taobao", s);
                        }
                    });
                }

                @Override
                public void onFailure(int i, String s) {
                    Log.d("taobao", s);
                }
            });
        }

    }

}
