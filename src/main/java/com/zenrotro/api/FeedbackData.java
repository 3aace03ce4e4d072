/*
 * Wraps a feedback list response: the entries plus their total count as text.
 */
package com.zenrotro.api;

import java.util.List;

public class FeedbackData {
	String total_count;
	List<Feedback> feedback_list;
	public List<Feedback>getFeedback_list() {
		return feedback_list;
	}
	
	public String getTotal_count() {
		return total_count;
	}
}
