/*
 * Holds a reply whose data payload is an ArticleData, alongside the inherited code and msg.
 */
package com.zenrotro.api;

/**
 * 获取文章列表返回类
 */

public class ResponseArticleList extends ResponseDataParam {

	public ResponseArticleList() {

	}

	public ArticleData data;

	public ArticleData getData() {
		return data;
	}

}
