package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 通知消息列表请求类
 */
public class RequestNoticeMessageList extends ApiRequstCommon {

	private String requestUrl = "other/myNotice";

	/**
	 * 种子Tocken 
	 */
	@Expose
	public String sessionkey;

	/**
	 * Paging values are Strings, so they are sent as JSON strings like "1" and "20".
	 */
	@Expose
	public String page_size;

	@Expose
	public String appkey;

	@Expose
	public String page_num;

	public RequestNoticeMessageList() {

		// Initializers run first, so this adds the inherited API_URL in front of the relative
		// path.
		requestUrl = API_URL + requestUrl;

		// Copies the inherited app_key into the exposed appkey field.
		appkey = this.app_key;
	}

	/**
	 * @return the page_num
	 */
	public String getPage_num() {
		return page_num;
	}

	/**
	 * @param page_num
	 *            the page_num to set
	 */
	public void setPage_num(String page_num) {
		this.page_num = page_num;
	}

	/**
	 * @return the page_size
	 */
	public String getPage_size() {
		return page_size;
	}

	/**
	 * @param page_size
	 *            the page_size to set
	 */
	public void setPage_size(String page_size) {
		this.page_size = page_size;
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

	@Override
	public void setSign() {
		super.calcSign();
	}

	@Override
	public String getRequestUrl() {
		return requestUrl;
	}

}
