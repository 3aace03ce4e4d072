/*
 * Carries a login reply: the user id and the session key.
 */
package com.zenrotro.api;

public class LoginResult {
	private String user_id;
	private String sessionkey;
	public String getUser_id() {
		return user_id;
	}
	
	public String getSessionkey() {
		return sessionkey;
	}
}
