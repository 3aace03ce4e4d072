/*
 * Wraps one list response: the activities and their total count, kept as text.
 */
package com.zenrotro.api;

import java.util.List;

public class ActivityData {
	String total_count;
	List<Activity> activity_list;
	public List<Activity>getActivity_list() {
		return activity_list;
	}
	
	public String getTotal_count() {
		return total_count;
	}
}
