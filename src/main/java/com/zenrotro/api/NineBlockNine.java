/*
 * Holds one text flag, is_show, read back through its getter.
 */
package com.zenrotro.api;

public class NineBlockNine {
	public String		is_show;

	public String getIs_show() {
		return is_show;
	}
}
