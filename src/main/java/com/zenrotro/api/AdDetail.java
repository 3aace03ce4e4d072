/*
 * Holds one carousel ad's picture, activity id, link and type; with no setters or constructor, its
 * fields are filled by reflection.
 */
package com.zenrotro.api;

/**
 * One ad of the home carousel.
 */
public class AdDetail {
	private String ad_pic;
	private String activity_id;
	private String ad_url;
	private String ad_type;

	public String getAd_pic() {
		return ad_pic;
	}
	public String getActivity_id() {
		return activity_id;
	}
	public String getAd_url() {
		return ad_url;
	}
	public String getAd_type() {
		return ad_type;
	}
}
