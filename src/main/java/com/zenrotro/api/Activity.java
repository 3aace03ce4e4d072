/*
 * Holds one activity record as text fields and turns some of them into display strings: a date
 * range from the begin and end timestamps, a price label from the first linked product, and a read
 * count that adds a dummy count to the real one. Getters return the stored text unchanged. Only
 * the display methods parse numbers, so those fields must hold numeric text when they are called.
 */
package com.zenrotro.api;

import com.zenrotro.util.Tools;

import java.util.List;

public class Activity {
	private String id;
	private String category_id;
	private String activity_name;
	private String activity_pic;
	private String activity_address;
	private String product_id_list;
	private String buy_count;
	private String activity_detail;
	private String is_member_free;
	private String sign_end_time;
	private String begin_time;
	private String end_time;
	private String is_hot;
	private String hot_pic;
	private String article_title;
	private String article_url;
	private String state;
	private String add_time;
	private String read_count;
	private String dummy_read_count;
	private String small_pic;
	private String is_member_only;


	private String exchange_time;
	/**
	 * Linked products. getPriceDisplay reads only the first entry and treats null the same as an
	 * empty list.
	 */
	private List<Product> product_list = null;


	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCategory_id() {
		return category_id;
	}
	public String getActivity_name() {
		return activity_name;
	}
	public String getActivity_pic() {
		return activity_pic;
	}
	public String getProduct_id_list() {
		return product_id_list;
	}
	public String getBuy_count() {
		return buy_count;
	}
	public String getRead_count() {
		return read_count;
	}
	public String getActivity_detail() {
		return activity_detail;
	}
	public String getActivity_address() {
		return activity_address;
	}
	public String getIs_member_free() {
		return is_member_free;
	}
	public String getSign_end_time() {
		return sign_end_time;
	}
	public String getBegin_time() {
		return begin_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public String getIs_hot() {
		return is_hot;
	}
	public String getHot_pic() {
		return hot_pic;
	}
	public String getArticle_title() {
		return article_title;
	}
	public String getArticle_url() {
		return article_url;
	}
	public String getState() {
		return state;
	}
	public String getAdd_time() {
		return add_time;
	}
	public List<Product> getProduct_list() {
		return product_list;
	}
	/**
	 * Needs begin_time and end_time as whole-second integer strings, since Integer.parseInt throws
	 * NumberFormatException on null or non-numeric text. Example: begin "1000" and end "87400"
	 * differ by 86400, so the result is the begin date, a hyphen, then the end date. A gap of
	 * 86399 gives only the begin date.
	 */
	public String getTimespanDisplay(){
		int				tmpEndTime;
		int				tmpBeginTime;
		tmpEndTime = Integer.parseInt(end_time);
		tmpBeginTime = Integer.parseInt(begin_time);
		String ret = Tools.timeStamp2Date(begin_time, "MM/dd");
		String tmpEnd = Tools.timeStamp2Date(end_time, "MM/dd");
		// show a date range only when the activity spans at least one day
		if((tmpEndTime - tmpBeginTime) >= 24*60*60){
			ret += "-" + tmpEnd;
		}
		return ret;
	}
	/**
	 * Returns "未定" when no product is linked, and "免费" when the first product's price is exactly
	 * the text "0.00". Otherwise it returns that price text. A price of "0" or "0.0" is shown as
	 * given.
	 */
	public String getPriceDisplay(){
		String			ret;
		if(product_list == null || product_list.isEmpty()){
			ret = "未定";
		} else {
			ret = product_list.get(0).getPrice();
			if("0.00".equals(ret)){
				ret = "免费";
				
			}
		}
		return ret;
	}
	public String getExchange_time() {
		return exchange_time;
	}
	public String getSmall_pic() {
		return small_pic;
	}
	public void setSmall_pic(String small_pic) {
		this.small_pic = small_pic;
	}
	public String getIs_member_only() {
		return is_member_only;
	}
	public void setIs_member_only(String is_member_only) {
		this.is_member_only = is_member_only;
	}
	public String getDummy_read_count() {
		return dummy_read_count;
	}
	/**
	 * Adds the two counts as ints, so dummy "100" and read "23" give "123". Either value being
	 * null or non-numeric throws NumberFormatException.
	 */
	public String getDisplayReadCount() {
		int iDummyCount = Integer.valueOf(dummy_read_count);
		int iReadCount = Integer.valueOf(read_count);
		return String.valueOf(iDummyCount + iReadCount);
	}
	public void setDummy_read_count(String dummy_read_count) {
		this.dummy_read_count = dummy_read_count;
	}
	
}
