/*
 * Carries a string map in a public data field, replaced whole by setData.
 */
package com.zenrotro.api;

import java.util.HashMap;

public class ResponseUserRegister extends ResponseDataParam{
	public HashMap<String, String> data;
   
	public void setData(HashMap<String, String> data) {
		this.data = data;
	}
}
