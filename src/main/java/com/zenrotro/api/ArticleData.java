/*
 * Wraps an article list response: the articles plus their total count as text.
 */
package com.zenrotro.api;

import java.util.List;

public class ArticleData {
	String total_count;
	List<Article> article_list;
	public List<Article>getArctile_list() {
		return article_list;
	}
	
	public String getTotal_count() {
		return total_count;
	}
}
