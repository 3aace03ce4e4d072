/*
 * Holds one order from a list as text, with two derived display values. The fee is the stored
 * amount divided by 100, and the creation time is formatted as a full date and time.
 */
package com.zenrotro.api;

import com.zenrotro.util.Tools;

import java.util.List;

public class Order {
	private String		order_num;
	private String		activity_id;
	private String		product_id;
	private String		activity_name;
	private String		activity_pic;
	private String		begin_time;
	private String		end_time;
	private String		state;
	private String		add_time;
	private String		total_fee;
	private String		is_member_free;
	private String		total_num;
	private List<TicketCode>	code_list;
	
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
	 * Parses total_fee as a double and divides it by 100, so "1999" gives "19.99" and "5" gives
	 * "0.05". Null throws NullPointerException, non-numeric text throws NumberFormatException, and
	 * the decimal separator follows the default locale.
	 */
	public String getTotal_fee() {
		Double tmpTotalFee = Double.valueOf(total_fee);
		tmpTotalFee = tmpTotalFee / 100.0;
		return String.format("%.2f", tmpTotalFee);
	}
	public String getAdd_time() {
		return add_time;
	}
	public String getAdd_time_display() {
		return Tools.timeStamp2Date(add_time, "yyyy/MM/dd HH:mm:ss");
	}
	public String getActivity_name() {
		return activity_name;
	}
	public String getIs_member_free() {
		return is_member_free;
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
