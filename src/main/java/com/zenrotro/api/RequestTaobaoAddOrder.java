/*
 * Carries the fields of an add-order request and the endpoint it is posted to. Callers fill the
 * @Expose fields through the setters, then call setSign, which hands off to the inherited
 * calcSign; both callers in this program sign last, after every setter.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

public class RequestTaobaoAddOrder extends ApiRequstCommon {
    @Expose
    public String appkey;

    @Expose
    public String taobao_order_num;
    @Expose
    public String sessionkey;
    @Expose
    public String pid;
    @Expose
    public String state;
    @Expose
    public String taobaoke_product_id;
    private String requestUrl = "taobao/addOrder";

    public RequestTaobaoAddOrder () {
        this.requestUrl = API_URL + requestUrl;
        this.appkey = app_key;
    }

    public void setTaobao_order_num (String input) {
        this.taobao_order_num = input;
    }

    public void setSessionkey(String key) {
        this.sessionkey = key;
    }

    public void setPid (String pid) {
        this.pid = pid;
    }

    public void setTaobaoke_product_id (String id) {
        this.taobaoke_product_id = id;
    }

    public void setState (String state) {
        this.state = state;
    }

    public void setSign () {
        super.calcSign();
    }

    public String getRequestUrl () {
        return this.requestUrl;
    }
}
