// Stand-in for the XG push SDK: a message that the push service delivered.
package com.tencent.android.tpush;

public class XGPushTextMessage {

	private String title;
	private String content;
	private String customContent;

	XGPushTextMessage(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The message's custom content, a JSON object.
	 */
	public String getCustomContent() {
		return customContent;
	}
}
