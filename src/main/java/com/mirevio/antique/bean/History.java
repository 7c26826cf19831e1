/*
 * Wraps one immutable search keyword; without equals, equal keywords remain distinct objects.
 */
package com.mirevio.antique.bean;

/**
 * 一条搜索历史。
 */
public class History {

	// 搜索的关键字
	private String keyStr;

	public History(String keyStr) {
		super();
		this.keyStr = keyStr;
	}

	public String getKeyStr() {
		return keyStr;
	}
}
