/*
 * Holds one bid as three immutable strings; the constructor's time argument is stored as bidTime,
 * and the price stays text as received.
 */
package com.mirevio.antique.bean;

/**
 * 一条出价记录。
 */
public class BidRecord {

	// 出价人
	private String uaccount;
	// 出价
	private String oprice;
	// 出价时间，日期和时间之间用空格分开
	private String bidTime;

	public BidRecord(String uaccount, String oprice, String time) {
		super();
		this.uaccount = uaccount;
		this.oprice = oprice;
		this.bidTime = time;
	}

	public String getUaccount() {
		return uaccount;
	}

	public String getOprice() {
		return oprice;
	}

	public String getBidTime() {
		return bidTime;
	}
}
