/*
 * Signed request to "other/addFeedback" carrying the feedback text and the session key. The
 * content is signed as is, so set it before calling setSign.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

public class RequestAddFeedback extends ApiRequstCommon {
	@Expose
	public	String	content;
	
	@Expose
	public	String	sessionkey;
	
	@Expose
	public String	appkey;

	private String	requestUrl	= "other/addFeedback";

	public RequestAddFeedback() {
		super();
		requestUrl = API_URL + requestUrl;
		appkey = app_key;
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSessionkey() {
		return sessionkey;
	}

	public void setSessionkey(String sessionkey) {
		this.sessionkey = sessionkey;
	}

	public void setSign() {
		super.calcSign();
	}


	public String getRequestUrl() {
		return requestUrl;
	}
}
