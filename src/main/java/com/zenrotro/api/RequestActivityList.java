package com.zenrotro.api;

import com.google.gson.annotations.Expose;

public class RequestActivityList extends ApiRequstCommon {
	@Expose
	public	String	page_num;		// 分页页码
	@Expose
	public	String	page_size;		// 页获取数量
	@Expose
	public	String	state;			// 活动状态
	@Expose
	public	String	is_hot;			// 是否热门
	@Expose
	public	String	activity_name;	// 活动名称
	@Expose
	public	String	activity_id;	// 分类id
	@Expose
	public	String	is_member_only;			// 活动类型，0：普通活动1：会员专享
	@Expose
	public	String	type;			// 活动类型，0：普通活动1：会员专享
	@Expose
	public	String	is_member_free;
	@Expose
	public String	appkey;

	private String	requestUrl	= "activity/getlist";

	public RequestActivityList() {
		super();
		requestUrl = API_URL + requestUrl;
		appkey = app_key;
	}



	/**
	 * @return the page_num
	 */
	public String getPage_num() {
		return page_num;
	}



	/**
	 * @param page_num the page_num to set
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
	 * @param page_size the page_size to set
	 */
	public void setPage_size(String page_size) {
		this.page_size = page_size;
	}



	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}



	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}



	/**
	 * @return the is_hot
	 */
	public String getIs_hot() {
		return is_hot;
	}



	/**
	 * @param is_hot the is_hot to set
	 */
	public void setIs_hot(String is_hot) {
		this.is_hot = is_hot;
	}



	/**
	 * @return the activity_name
	 */
	public String getActivity_name() {
		return activity_name;
	}



	/**
	 * @param activity_name the activity_name to set
	 */
	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}



	/**
	 * @return the activity_id
	 */
	public String getActivity_id() {
		return activity_id;
	}



	/**
	 * @param activity_id the activity_id to set
	 */
	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}



	/**
	 * @return the is_member_only
	 */
	public String getIs_member_only() {
		return is_member_only;
	}



	/**
	 * @param is_member_only the is_member_only to set
	 */
	public void setIs_member_only(String is_member_only) {
		this.is_member_only = is_member_only;
	}



	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}



	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}



	/**
	 * @return the is_member_free
	 */
	public String getIs_member_free() {
		return is_member_free;
	}



	/**
	 * @param is_member_free the is_member_free to set
	 */
	public void setIs_member_free(String is_member_free) {
		this.is_member_free = is_member_free;
	}



	public void setSign() {
		super.calcSign();
	}

	public String getRequestUrl() {
		return requestUrl;
	}
}
