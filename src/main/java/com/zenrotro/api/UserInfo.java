package com.zenrotro.api;

/**
 * The user's profile and member cards. A card id of "0" means no card; time ends are Unix
 * seconds.
 */
public class UserInfo {
	private String nickname;
	private String sex;
	private String school_name;
	private String cell_number;
	private String head_image_url;
	private String vipcard_id;
	private String vip_time_end;
	private String scard_id;
	private String scard_time_end;

	public String getNickname() {
		return nickname;
	}
	public String getSex() {
		return sex;
	}
	public String getSchool_name() {
		return school_name;
	}
	public String getCell_number() {
		return cell_number;
	}
	public String getHead_image_url() {
		return head_image_url;
	}
	public String getVipcard_id() {
		return vipcard_id;
	}
	public String getVip_time_end() {
		return vip_time_end;
	}
	public String getScard_id() {
		return scard_id;
	}
	public String getScard_time_end() {
		return scard_time_end;
	}
}
