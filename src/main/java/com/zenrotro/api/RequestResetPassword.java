package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 用户重设登录密码请求类
 */
public class RequestResetPassword extends ApiRequstCommon {

	private String requestUrl = "user/resetpassword";

	/**
	 * 新设的密码
	 */
	@Expose
	public String password;

	/**
	 * 忘记密码，发送的验证码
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

	public RequestResetPassword() {

		// Initializers run first, so this builds the full URL.
		requestUrl = API_URL + requestUrl;

		// The inherited app_key is copied into appkey.
		appkey = this.app_key;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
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
