/*
 * Signed request to "order/addorder" that places an order for one product of an activity, with the
 * count, contact name, phone number and session key. The constructor builds the full URL from
 * API_URL and sets appkey. The caller fills the fields and then calls setSign, which also
 * refreshes the timestamp.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

public class RequestAddOrder extends ApiRequstCommon {
	@Expose
	public	String	activity_id;
	
	@Expose
	public	String	cell_number;
	
	@Expose
	public	String	contact_name;
	
	/**
	 * Quantity as text. It is signed and sent exactly as set, with no parsing here.
	 */
	@Expose
	public	String	count;
	
	@Expose
	public	String	product_id;
	
	@Expose
	public	String	sessionkey;

	@Expose
	public String	appkey;

	private String	requestUrl	= "order/addorder";

	public RequestAddOrder() {
		super();
		requestUrl = API_URL + requestUrl;
		appkey = app_key;
	}


	public String getActivity_id() {
		return activity_id;
	}


	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}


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


	public String getContact_name() {
		return contact_name;
	}


	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}


	public String getSessionkey() {
		return sessionkey;
	}


	public void setSessionkey(String sessionkey) {
		this.sessionkey = sessionkey;
	}


	/**
	 * Call this after the last field is set, since calcSign reads the current values of all public
	 * fields.
	 */
	public void setSign() {
		super.calcSign();
	}


	public String getRequestUrl() {
		return requestUrl;
	}
}
