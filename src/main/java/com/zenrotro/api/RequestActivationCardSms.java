/*
 * Signed request to the "user/sendJihuoSms" path. Besides the timestamp it carries only the phone
 * number and app key, so call setSign after setting the number.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

public class RequestActivationCardSms extends ApiRequstCommon {
	@Expose
	public	String	cell_number;
	
	@Expose
	public String	appkey;

	private String	requestUrl	= "user/sendJihuoSms";

	public RequestActivationCardSms() {
		super();
		requestUrl = API_URL + requestUrl;
		appkey = app_key;
	}

	


	public String getCell_number() {
		return cell_number;
	}

	
	public void setCell_number(String cellphone_id) {
		this.cell_number = cellphone_id;
	}

	
	public void setSign() {
		super.calcSign();
	}


	public String getRequestUrl() {
		return requestUrl;
	}
}
