/*
 * Wraps the ad list response: the ad entries and their total count as text.
 */
package com.zenrotro.api;

import java.util.List;

public class AdData {
	String total_count;
	List<AdDetail> ad_list;
	public List<AdDetail>getAdList() {
		return ad_list;
	}
	
	public String getTotalCount() {
		return total_count;
	}
	
	
}
