/*
 * Holds three public strings, check_result, new_version and download_url, with getters returning
 * them unchanged.
 */
package com.zenrotro.api;

public class UpdateInfo {
	public String check_result;
	public String new_version;
	public String download_url;
	
	public String getCheck_result() {
		return check_result;
	}
	
	public String getNew_version() {
		return new_version;
	}
	
	public String getDownload_url() {
		return download_url;
	}
}
