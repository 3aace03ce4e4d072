package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 用户头像更换上传请求类
 */
public class RequestImgUpload extends ApiRequstCommon {

	private String requestUrl = "user/uploadImg";

	/**
	 * 种子Tocken 
	 */
	@Expose
	public String sessionkey;

	/**
	 * upfile is a String and is serialized into the body like the other exposed fields.
	 */
	@Expose
	public String upfile;

	@Expose
	public String appkey;

	public RequestImgUpload() {

		// Initializers run first, so this adds the inherited API_URL in front of the path.
		requestUrl = API_URL + requestUrl;

		// The inherited app_key is copied into appkey.
		appkey = this.app_key;

	}

	/**
	 * @return the upfile
	 */
	public String getUpfile() {
		return upfile;
	}

	/**
	 * @param upfile
	 *            the upfile to set
	 */
	public void setUpfile(String upfile) {
		this.upfile = upfile;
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
