/*
 * Builds the call that sends a verification code to the new phone number in cell_number; the
 * constructor joins API_URL with the relative path and fills appkey from app_key, and setSign uses
 * the base class's calcSign.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 验证新手机发送验证码修改手机号码请求类
 */
public class RequestModifyMobileSms extends ApiRequstCommon {

	private String requestUrl = "user/sendEditPhoneSms";

	/**
	 * 发送验证码到新手机
	 */
	@Expose
	public String cell_number;

	@Expose
	public String appkey;

	public RequestModifyMobileSms() {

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
