/*
 * Holds a seller's totals and profile, fixed at construction. The four counts are kept as strings
 * as received, so they can be shown directly but must be parsed before any arithmetic. There is no
 * equals, so two instances match only by identity.
 */
package com.mirevio.antique.bean;

/**
 * 宝主的累计数量和资料（ugoods_count.php）。
 */
public class BaoZhuBean {

	// 珍品数
	private String mtcount;
	// 拍卖数
	private String ancount;
	// 晒宝数
	private String swcount;
	// 交易数
	private String uocount;
	// 头像
	private String upic;
	// 名称
	private String uname;

	public BaoZhuBean(String mtcount, String ancount, String swcount, String uocount, String upic, String uname) {
		super();
		this.mtcount = mtcount;
		this.ancount = ancount;
		this.swcount = swcount;
		this.uocount = uocount;
		this.upic = upic;
		this.uname = uname;
	}

	public String getMtcount() {
		return mtcount;
	}

	public String getAncount() {
		return ancount;
	}

	public String getSwcount() {
		return swcount;
	}

	public String getUocount() {
		return uocount;
	}

	public String getUpic() {
		return upic;
	}

	public String getUname() {
		return uname;
	}
}
