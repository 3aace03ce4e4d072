package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 验证新手机验证码修改手机号码请求类
 */
public class RequestModifyMobile extends ApiRequstCommon {

	private String requestUrl = "user/editPhone";

	/**
	 * 种子Tocken 
	 */
	@Expose
	public String sessionkey;

	/**
	 * The class comments pair this with RequestModifyMobileSms, which sends the code to the new
	 * number.
	 */
	@Expose
	public String sms_code;

	/**
	 * 手机号码
	 */
	@Expose
	public String cell_number;

	@Expose
	public String appkey;

	public RequestModifyMobile() {

		// Initializers run first, so this adds the inherited API_URL in front of the path.
		requestUrl = API_URL + requestUrl;

		// The inherited app_key is copied into appkey.
		appkey = this.app_key;
	}

	/**
	 * @return the sessionkey
	 */
	public String getSessionkey() {
		return sessionkey;
	}

	/**
	 * @param sessionkey
	 *            the sessionkey to set
	 */
	public void setSessionkey(String sessionkey) {
		this.sessionkey = sessionkey;
	}

	/**
	 * @return the sms_code
	 */
	public String getSms_code() {
		return sms_code;
	}

	/**
	 * @param sms_code
	 *            the sms_code to set
	 */
	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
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
