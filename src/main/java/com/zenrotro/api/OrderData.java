/*
 * Wraps an order list response: the orders and their total count, both public.
 */
package com.zenrotro.api;

import java.util.List;

public class OrderData {
	public String		total_count;
	public List<Order>	order_list;
	public List<Order> getOrder_list() {
		return order_list;
	}
	public String getTotal_count() {
		return total_count;
	}
}
