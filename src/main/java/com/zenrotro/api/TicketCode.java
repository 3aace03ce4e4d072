/*
 * Holds three private strings that are only read through getters; nothing here assigns them.
 */
package com.zenrotro.api;

public class TicketCode {
	private String state;
	private String ticket_code;
	private String verify_time ;
	
	public String getTicket_code() {
		return ticket_code;
	}
	public String getState() {
		return state;
	}
	public String getVerify_time() {
		return verify_time;
	}
}
