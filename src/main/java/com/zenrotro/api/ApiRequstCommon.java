/*
 * Base for signed API requests. Subclasses add public fields and a URL; the caller fills the
 * fields, calls setSign (which runs calcSign), then reads getSign and getRequestUrl. The signature
 * covers whichever public fields are non-null at that moment, so changing a field after signing
 * leaves the sign stale.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class ApiRequstCommon {
	private String	sign;
	/**
	 * Seconds since the epoch. It is set when the object is built and refreshed by calcSign, and
	 * as a public field it is part of every signature.
	 */
	@Expose
	public String timestamp = Long.toString(System.currentTimeMillis() / 1000);
	static String	app_secret = "APP_SECRET_PLACEHOLDER";
	
	@Expose
	static String app_key = "APP_KEY_PLACEHOLDER";

	// The backend base URL; the system property "localstrip.api_url" points it elsewhere.
	static String	API_URL			= System.getProperty("localstrip.api_url", "http://api.service.example/V1/");

	/**
	 * Masks each byte with 0xff to make it unsigned and pads it to two hex digits. Byte -1 gives
	 * "ff" and byte 10 gives "0a", so a 16-byte MD5 digest becomes 32 characters.
	 */
	private static String byte2HexStr(byte[] b) {
		String stmp = "";
		StringBuilder sb = new StringBuilder("");
		for (int n = 0; n < b.length; n++) {
			stmp = Integer.toHexString(b[n] & 0xff);
			sb.append((stmp.length() == 1) ? "0" + stmp : stmp);

		}
		return sb.toString().toLowerCase().trim();
	}

	// Signs the request: MD5 of all non-null public fields sorted by name
	// (name + value concatenated), followed by the app secret.
	public void calcSign() {
		timestamp = Long.toString(System.currentTimeMillis() / 1000);
		// getFields includes the inherited public timestamp but not the private sign or
		// requestUrl. Example: appkey "k" and timestamp "100" give "appkeyktimestamp100" before
		// the secret is appended.
		Field my_field[] = this.getClass().getFields();

		List<String> field_name_list = new ArrayList<String>();
		HashMap<String, String> field_value_map = new HashMap<String, String>();
		for (Field iter_field : my_field) {
			try {
				if (iter_field.get(this) != null) {
					field_name_list.add(iter_field.getName());
					field_value_map.put(iter_field.getName(), (String) iter_field.get(this));
				}
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

		}

		Collections.sort(field_name_list);

		String sign_str = new String();
		for (String field_name : field_name_list) {
			sign_str = sign_str + field_name + field_value_map.get(field_name);
		}
		sign_str = sign_str + app_secret;
		// getBytes uses the platform default charset, which decides how any non-ASCII field value
		// is hashed.
		byte[] sign_bytes = sign_str.getBytes();

		String md5_sign_str = new String();
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] md5_sign_bytes = md.digest(sign_bytes);
			md5_sign_str = byte2HexStr(md5_sign_bytes);
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		System.out.println(md5_sign_str);

		sign = md5_sign_str;
	}

	public String getSign() {
		return sign;
	}

	public abstract void setSign();

	public abstract String getRequestUrl();
}
