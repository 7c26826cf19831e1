/*
 * Holds one auction item, with its values kept as strings exactly as received. Only the like count
 * can change after construction, through setGpracount. Equality and hashCode depend on gid alone,
 * so an updated like count never changes how the item is matched in a list or set.
 */
package com.mirevio.antique.bean;

/**
 * 拍卖的宝贝。市场和搜索页由 Gson 按 angoods_list.php 的 data 条目填充，宝主页按 uan_list.php 的键逐个构造。
 * 相同 gid 的宝贝视为同一件。
 */
public class AuctionBean {

	// 拍品编号
	private String gid;
	// 拍品名称
	private String gname;
	// 拍卖方式：1 即时拍卖，2 七日拍卖
	private String gsalemode;
	// 拍品图片
	private String gpicpath;
	// 当前价格
	private String gprice;
	// 点赞数
	private String gpracount;

	public AuctionBean(String gid, String gname, String gsalemode, String gpicpath, String gprice, String gpracount) {
		super();
		this.gid = gid;
		this.gname = gname;
		this.gsalemode = gsalemode;
		this.gpicpath = gpicpath;
		this.gprice = gprice;
		this.gpracount = gpracount;
	}

	public String getGid() {
		return gid;
	}

	public String getGname() {
		return gname;
	}

	public String getGsalemode() {
		return gsalemode;
	}

	public String getGpicpath() {
		return gpicpath;
	}

	public String getGprice() {
		return gprice;
	}

	public String getGpracount() {
		return gpracount;
	}

	/**
	 * Updates a displayed like count in place. Since gid alone defines equality, the object stays
	 * findable in any collection after this change.
	 */
	public void setGpracount(String gpracount) {
		this.gpracount = gpracount;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((gid == null) ? 0 : gid.hashCode());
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
		AuctionBean other = (AuctionBean) obj;
		if (gid == null) {
			if (other.gid != null)
				return false;
		} else if (!gid.equals(other.gid))
			return false;
		return true;
	}
}
