/*
 * Holds a notice's add time, type and list of keyword/value rows; the nested Detail class is one
 * such row, and both expose getters only.
 */
package com.zenrotro.api;

import java.util.List;

/**
 * A notice message: its type, time and keyword/value detail rows.
 */
public class Notice {
	private String add_time;
	private String type;
	private List<Detail> detail_list;

	public String getAdd_time() {
		return add_time;
	}
	public String getType() {
		return type;
	}
	public List<Detail> getDetail_list() {
		return detail_list;
	}

	public static class Detail {
		private String keyword;
		private String value;

		public String getKeyword() {
			return keyword;
		}
		public String getValue() {
			return value;
		}
	}
}
