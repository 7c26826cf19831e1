package com.mirevio.antique.bean;

/**
 * 一条公告，由 Gson 按 common_list.php 的 data 条目填充。
 */
public class GongGaoBean {

	// 公告标题
	private String title;
	// 公告详情页地址
	private String url;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
