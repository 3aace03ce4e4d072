/*
 * Carries a string map in a public data field that setData replaces whole.
 */
package com.zenrotro.api;

import java.util.HashMap;

public class ResponseUserSendRegisterSms extends ResponseDataParam{
	public HashMap<String, String> data;
	

	public void setData(HashMap<String, String> data) {
		this.data = data;
	}
}
