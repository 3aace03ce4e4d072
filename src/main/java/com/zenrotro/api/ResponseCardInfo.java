/*
 * Holds a reply whose data is a flat string-to-string map; it offers a setter for it but no
 * getter.
 */
package com.zenrotro.api;

import java.util.HashMap;

/**
 * 值币卡的信息
 */
public class ResponseCardInfo extends ResponseDataParam {

	public ResponseCardInfo() {

	}

	public HashMap<String, String> data;

	public void setData(HashMap<String, String> data) {
		this.data = data;
	}
}
