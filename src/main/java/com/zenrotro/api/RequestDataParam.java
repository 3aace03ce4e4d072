/*
 * Wraps one request with an id and a signature; setRequest_id joins the device's push token and
 * the current time, and setParam copies the request's signature when it is called.
 */
package com.zenrotro.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.tencent.android.tpush.XGPushConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 请求数据基类的封装类
 */
public class RequestDataParam<T extends ApiRequstCommon> {

	@Expose
	private String request_id;

	@Expose
	private T param;

	@Expose
	private String sign;

	public void setRequest_id(Context mContext) {
		/* 推送通道 */
		request_id = XGPushConfig.getToken(mContext);

		// Ids take the form token-yyyyMMddHHmmss; a null token would show up as the text null.
		request_id += "-";
		// 获取当前时间
		Date now = new Date();

		// 日期格式
		DateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		try {

			String time = timeFormat.format(now);
			request_id += time;

			Log.i("request_id", time);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setParam(T request_instance) {
		this.param = request_instance;
		// The signature is read at this moment, so the request must be signed before it is passed
		// in.
		sign = request_instance.getSign();
	}

}
