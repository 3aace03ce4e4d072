/*
 * Holds the full view of one order. It adds contact, product, refund flags, ticket codes and
 * exchange time to the fields of an order list entry. Most getters return the stored text, while
 * getTotal_fee and getAdd_time_display derive display values the same way Order does.
 */
package com.zenrotro.api;

import com.zenrotro.util.Tools;

import java.util.List;

public class OrderDetail {
	private String		order_num;
	private String		activity_id;
	private String		product_id;
	private String		total_num;
	private String		total_fee;
	private String		add_time;
	private String		activity_name;
	private String		activity_pic;
	private String		begin_time;
	private String		end_time;
	private String		state;
	private String		cell_number;
	private String		contact_name;
	private String		product_name;
	private String		is_refund;
	private String		allow_refund;
	private List<TicketCode>		code_list;
	private String		exchange_time;
	
	public String getAllow_refund() {
		return allow_refund;
	}
	public String getExchange_time() {
		return exchange_time;
	}
	public String getProduct_name() {
		return product_name;
	}
	public String getIs_refund() {
		return is_refund;
	}
	public String getCell_number() {
		return cell_number;
	}
	public String getContact_name() {
		return contact_name;
	}
	public List<TicketCode> getCode_list() {
		return code_list;
	}
	public String getOrder_num() {
		return order_num;
	}
	public String getActivity_id() {
		return activity_id;
	}
	public String getProduct_id() {
		return product_id;
	}
	public String getTotal_num() {
		return total_num;
	}
	/**
	 * Treats total_fee as hundredths, so "250" becomes 2.5 and prints as "2.50". A null fee makes
	 * Double.valueOf throw NullPointerException, and String.format uses the default locale for the
	 * separator.
	 */
	public String getTotal_fee() {
		Double tmpTotalFee = Double.valueOf(total_fee);
		tmpTotalFee = tmpTotalFee / 100.0;
		return String.format("%.2f", tmpTotalFee);
	}
	public String getAdd_time() {
		return add_time;
	}
	/**
	 * Formats add_time through Tools.timeStamp2Date with a pattern down to seconds, while
	 * getAdd_time keeps the raw text.
	 */
	public String getAdd_time_display() {
		return Tools.timeStamp2Date(add_time, "yyyy/MM/dd HH:mm:ss");
	}
	public String getActivity_name() {
		return activity_name;
	}
	public String getActivity_pic() {
		return activity_pic;
	}
	public String getBegin_time() {
		return begin_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public String getState() {
		return state;
	}
	
}
