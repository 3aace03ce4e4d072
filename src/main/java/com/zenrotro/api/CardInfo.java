package com.zenrotro.api;

import com.zenrotro.util.Tools;

public class CardInfo {
	/*title: 卡身份信息.
	type: object.
	data:

	字段名	类型	说明
	name	string	姓名
	vipcard_id	string	卡号
	id_card	string	身份证号
	id_student	string	学生证号
	school_name	string	学校名称
	time_begin	string	激活时间
	time_end	string	到期时间*/
	public String name;
	
	public String vipcard_id;
	
	public String id_card;
	
	public String id_student;
	
	public String school_name;
	
	public String time_begin;
	
	public String time_end;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVipcard_id() {
		return vipcard_id;
	}

	public void setVipcard_id(String vipcard_id) {
		this.vipcard_id = vipcard_id;
	}

	public String getId_card() {
		return id_card;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}

	public String getId_student() {
		return id_student;
	}

	public void setId_student(String id_student) {
		this.id_student = id_student;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public String getTime_begin() {
		return Tools.timeStamp2Date(time_begin, "yyyy/MM/dd");
	}

	public void setTime_begin(String time_begin) {
		this.time_begin = time_begin;
	}

	public String getTime_end() {
		return time_end;
	}

	public void setTime_end(String time_end) {
		this.time_end = time_end;
	}
}
