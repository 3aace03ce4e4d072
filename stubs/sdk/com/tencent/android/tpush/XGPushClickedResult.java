// Stand-in for the XG push SDK: the result of a tap on a push notification.
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	/**
	 * The notification's custom content, a JSON object.
	 */
	public String getCustomContent() {
		return customContent;
	}
}
