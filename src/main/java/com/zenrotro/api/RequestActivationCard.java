/*
 * Builds the signed request sent to the "user/jihuo" path. It carries the phone number, SMS code,
 * identity and school details, a recharge code and the session key. The constructor joins API_URL
 * with that path and copies the shared app key into appkey; the caller then sets the fields and
 * calls setSign. Only non-null fields enter the signature, so an unset field is left out of the
 * signed string rather than signed as empty.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

public class RequestActivationCard extends ApiRequstCommon {
	@Expose
	public String type;
	@Expose
	public	String	cell_number;

	@Expose
	public	String	sms_code;

	@Expose
	public	String	name;

	@Expose
	public	String	id_card;

	@Expose
	public	String	school_name;

	@Expose
	public	String	id_student;

	@Expose
	public	String	recharge_code;

	@Expose
	public	String	sessionkey;

	@Expose
	public String	appkey;

	/**
	 * Relative path that the constructor replaces with the full URL. This works because field
	 * initializers run after the super call and before the constructor body.
	 */
	private String	requestUrl	= "user/jihuo";

	public RequestActivationCard() {
		super();
		requestUrl = API_URL + requestUrl;
		appkey = app_key;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public String getCell_number() {
		return cell_number;
	}

	public void setCell_number(String cell_number) {
		this.cell_number = cell_number;
	}

	public String getSms_code() {
		return sms_code;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId_card() {
		return id_card;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public String getId_student() {
		return id_student;
	}

	public void setId_student(String id_student) {
		this.id_student = id_student;
	}

	public String getRecharge_code() {
		return recharge_code;
	}

	public void setRecharge_code(String recharge_code) {
		this.recharge_code = recharge_code;
	}

	public String getSessionkey() {
		return sessionkey;
	}

	public void setSessionkey(String sessionkey) {
		this.sessionkey = sessionkey;
	}

	public void setSign() {
		super.calcSign();
	}

	public String getRequestUrl() {
		return requestUrl;
	}
}
