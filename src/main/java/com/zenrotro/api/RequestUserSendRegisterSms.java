/*
 * Builds the call that sends a registration code to cell_number; the constructor turns the
 * relative path into a full URL with API_URL and fills appkey from app_key, and setSign delegates
 * to calcSign.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 用户下发手机验证码请求类
 */
public class RequestUserSendRegisterSms extends ApiRequstCommon {

	private String requestUrl = "user/sendRegisterSms";

	/**
	 * 手机号码
	 */
	@Expose
	public String cell_number;

	@Expose
	public String appkey;

	public RequestUserSendRegisterSms() {

		requestUrl = API_URL + requestUrl;

		appkey = this.app_key;
	}

	/**
	 * @return the cell_number
	 */
	public String getCell_number() {
		return cell_number;
	}

	/**
	 * @param cell_number
	 *            the cell_number to set
	 */
	public void setCell_number(String cell_number) {
		this.cell_number = cell_number;
	}

	@Override
	public void setSign() {
		super.calcSign();
	}

	@Override
	public String getRequestUrl() {
		return requestUrl;
	}
}
