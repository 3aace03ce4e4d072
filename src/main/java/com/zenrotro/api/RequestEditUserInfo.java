package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 编辑用户信息请求类
 */
public class RequestEditUserInfo extends ApiRequstCommon {

	private String requestUrl = "user/edituserinfo";

	/**
	 * 种子Tocken 
	 */
	@Expose
	public String sessionkey;

	@Expose
	public String realname;

	@Expose
	public String school_name;

	/**
	 * 前端上传图片成功，返回回来的图片URL地址 
	 */
	@Expose
	public String head_image_url;

	@Expose
	public String nickname;

	/**
	 * sex and is_bind_weixin are Strings, so they are sent as JSON strings, never as numbers or
	 * booleans.
	 */
	@Expose
	public String sex;

	@Expose
	public String appkey;

	/**
	 * 手机号码
	 */
	@Expose
	public String cell_number;

	@Expose
	public String weixin_openid;

	/**
	 * Gson uses the field name as the JSON key, so this goes out as "wexin_unionid" exactly as
	 * spelled. Renaming the field changes what the server receives.
	 */
	@Expose
	public String wexin_unionid;

	/**
	 * 微信授权是否有绑定过
	 */
	@Expose
	public String is_bind_weixin;

	public RequestEditUserInfo() {

		// Field initializers have already run, so this turns the relative path into the full URL.
		requestUrl = API_URL + requestUrl;

		// Copies the inherited app_key into the exposed appkey field.
		appkey = this.app_key;
	}

	/**
	 * @param head_image_url
	 *            the head_image_url to set
	 */
	public void setHead_image_url(String head_image_url) {
		this.head_image_url = head_image_url;
	}

	/**
	 * @param nickname
	 *            the nickname to set
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * @param realname
	 *            the realname to set
	 */
	public void setRealname(String realname) {
		this.realname = realname;
	}

	/**
	 * @param sex
	 *            the sex to set
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * @param school_name
	 *            the school_name to set
	 */
	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	/**
	 * @param weixin_openid
	 *            the weixin_openid to set
	 */
	public void setWeixin_openid(String weixin_openid) {
		this.weixin_openid = weixin_openid;
	}

	/**
	 * @param wexin_unionid
	 *            the wexin_unionid to set
	 */
	public void setWexin_unionid(String wexin_unionid) {
		this.wexin_unionid = wexin_unionid;
	}

	/**
	 * @param is_bind_weixin
	 *            the is_bind_weixin to set
	 */
	public void setIs_bind_weixin(String is_bind_weixin) {
		this.is_bind_weixin = is_bind_weixin;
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
