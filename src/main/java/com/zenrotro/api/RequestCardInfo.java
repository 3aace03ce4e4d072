/*
 * Signed request to "user/mycardinfo" asking for card details by phone number and a type value.
 * The type is held as an Integer rather than as text.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

public class RequestCardInfo extends ApiRequstCommon {
	@Expose
	public	String	cell_number;
	
	@Expose
	public	Integer	type;
	
	@Expose
	public String	appkey;

	private String	requestUrl	= "user/mycardinfo";

	public RequestCardInfo() {
		super();
		requestUrl = API_URL + requestUrl;
		appkey = app_key;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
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
