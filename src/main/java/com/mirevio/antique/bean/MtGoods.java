/*
 * Holds one antique. Each constructor fills a different subset of fields, leaving unset strings
 * null and count at 0. Only the like count can change afterwards, through setMtgpraise. Equality
 * and hashCode use mtgid alone, so a paged list can skip items it already holds with contains, and
 * an updated like count does not affect matching.
 */
package com.mirevio.antique.bean;

/**
 * 市场上的古玩（秀宝）。各页面读到的键不同，所以有几种构造方法；
 * 相同 mtgid 的古玩视为同一件，翻页时用 contains 去重。
 */
public class MtGoods {

	// 古玩编号
	private String mtgid;
	// 古玩名称
	private String mtgname;
	// 点赞数
	private String mtgpraise;
	// 价格
	private String mtgprice;
	// 图片
	private String mtgpicpath;
	// 剩余数量，0 表示已卖出
	private int count;
	// 是否视频展示：0 图片，1 视频
	private String isvideo;

	/**
	 * 市场和搜索列表中的古玩，count 为 0，不表示已卖出。
	 */
	public MtGoods(String mtgid, String mtgname, String mtgpraise, String mtgprice, String mtgpicpath) {
		super();
		this.mtgid = mtgid;
		this.mtgname = mtgname;
		this.mtgpraise = mtgpraise;
		this.mtgprice = mtgprice;
		this.mtgpicpath = mtgpicpath;
	}

	/**
	 * 宝主页的古玩，带剩余数量。
	 */
	public MtGoods(String mtgid, String mtgname, String mtgpraise, String mtgprice, String mtgpicpath, int count) {
		super();
		this.mtgid = mtgid;
		this.mtgname = mtgname;
		this.mtgpraise = mtgpraise;
		this.mtgprice = mtgprice;
		this.mtgpicpath = mtgpicpath;
		this.count = count;
	}

	/**
	 * 我的秀宝列表中的古玩，带展示方式和剩余数量。
	 */
	public MtGoods(String mtgid, String mtgname, String mtgpicpath, String isvideo, int count) {
		super();
		this.mtgid = mtgid;
		this.mtgname = mtgname;
		this.mtgpicpath = mtgpicpath;
		this.isvideo = isvideo;
		this.count = count;
	}

	/**
	 * 古玩详情页中同一主人的其他古玩。
	 */
	public MtGoods(String mtgid, String mtgname, String mtgpicpath) {
		super();
		this.mtgid = mtgid;
		this.mtgname = mtgname;
		this.mtgpicpath = mtgpicpath;
	}

	public String getMtgid() {
		return mtgid;
	}

	public String getMtgname() {
		return mtgname;
	}

	public String getMtgpraise() {
		return mtgpraise;
	}

	public void setMtgpraise(String mtgpraise) {
		this.mtgpraise = mtgpraise;
	}

	public String getMtgprice() {
		return mtgprice;
	}

	public String getMtgpicpath() {
		return mtgpicpath;
	}

	/**
	 * Only meaningful for objects built by the constructors that take count; any other object
	 * returns the default 0.
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Null unless the object was built by the constructor that takes isvideo, so compare with
	 * "1".equals(...) rather than calling equals on the result.
	 */
	public String getIsvideo() {
		return isvideo;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mtgid == null) ? 0 : mtgid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MtGoods other = (MtGoods) obj;
		if (mtgid == null) {
			if (other.mtgid != null)
				return false;
		} else if (!mtgid.equals(other.mtgid))
			return false;
		return true;
	}
}
