package com.zenrotro.api;

public class Product {
	private String			id;
	private String			product_name;
	private String			price;
	private String			store;
	private String			fx_product_id;
	private String			state;
	private String			is_refund;
	private String			is_free;
	private String			add_time;
	private String			user_nums;
	private String			allow_change_number;
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @return the product_name
	 */
	public String getProduct_name() {
		return product_name;
	}
	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}
	/**
	 * @return the store
	 */
	public String getStore() {
		return store;
	}
	/**
	 * @return the fx_product_id
	 */
	public String getFx_product_id() {
		return fx_product_id;
	}
	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}
	/**
	 * @return the is_refund
	 */
	public String getIs_refund() {
		return is_refund;
	}
	/**
	 * @return the is_free
	 */
	public String getIs_free() {
		return is_free;
	}
	/**
	 * @return the add_time
	 */
	public String getAdd_time() {
		return add_time;
	}
	/**
	 * @return the user_nums
	 */
	public String getUser_nums() {
		return user_nums;
	}
	/**
	 * @return the allow_change_number
	 */
	public String getAllow_change_number() {
		return allow_change_number;
	}
}
