/*
 * Signed request for adding a card by product, count, phone and session key. Unlike the other
 * requests it has no fixed path, so the caller picks one through setRequestUrl.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

public class RequestAddCard extends ApiRequstCommon {

	@Expose
	public String	product_id;
	
	@Expose
	public String	count;
	



	@Expose
	public String	cell_number;
	

	@Expose
	public String	sessionkey;
	

	@Expose
	public String	appkey	= app_key;

	/**
	 * Stays empty until setRequestUrl runs, and getRequestUrl returns it unchanged.
	 */
	private String	requestUrl	= "";


	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
	public String getCell_number() {
		return cell_number;
	}

	public void setCell_number(String cell_number) {
		this.cell_number = cell_number;
	}
	public String getSessionkey() {
		return sessionkey;
	}

	public void setSessionkey(String sessionkey) {
		this.sessionkey = sessionkey;
	}

	/**
	 * Prefixes the given relative path with API_URL on each call, so pass only the path. "x"
	 * becomes API_URL followed by "x".
	 */
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = API_URL + requestUrl;
	}


	public void setSign() {
		super.calcSign();
	}

	public String getRequestUrl() {
		return requestUrl;
	}
}
