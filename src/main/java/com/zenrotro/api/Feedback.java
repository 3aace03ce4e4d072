/*
 * Holds one feedback entry's text, exposed only through its getter.
 */
package com.zenrotro.api;

public class Feedback {
	private String content;

	public String getContent() {
		return content;
	}
}
