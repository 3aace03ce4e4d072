/*
 * Wraps a notice list response: the notices and their total count.
 */
package com.zenrotro.api;

import java.util.List;

public class NoticeData {
	String total_count;
	List<Notice> notice_list;
	public List<Notice>getNotice_list() {
		return notice_list;
	}
	
	public String getTotal_count() {
		return total_count;
	}
}
