/*
 * Holds one favourite entry, with all fields fixed at construction and kept as strings. selecttype
 * says which kind of item gid refers to, and salemode only matters when that kind is an auction.
 * Equality and hashCode use the favourite id, not gid, so the same item favourited under two ids
 * counts as two entries.
 */
package com.mirevio.antique.bean;

/**
 * 用户收藏的宝贝（user_clist.php），相同收藏编号视为同一条。
 */
public class CollectionBean {

	// 收藏编号
	private String id;
	// 宝贝名称
	private String name;
	// 宝贝图片
	private String picpath;
	// 人气
	private String pracount;
	// 分类
	private String material;
	// 宝贝种类：1 古玩，2 拍卖，3 秀场
	private String selecttype;
	// 宝贝编号
	private String gid;
	// 拍卖方式：1 即时拍卖，2 七日拍卖
	private String salemode;

	/**
	 * Arguments are taken in field order. Swapping id and gid still compiles, but it would change
	 * which value equality keys on.
	 */
	public CollectionBean(String id, String name, String picpath, String pracount, String material, String selecttype, String gid, String salemode) {
		super();
		this.id = id;
		this.name = name;
		this.picpath = picpath;
		this.pracount = pracount;
		this.material = material;
		this.selecttype = selecttype;
		this.gid = gid;
		this.salemode = salemode;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPicpath() {
		return picpath;
	}

	public String getPracount() {
		return pracount;
	}

	public String getMaterial() {
		return material;
	}

	public String getSelecttype() {
		return selecttype;
	}

	public String getGid() {
		return gid;
	}

	public String getSalemode() {
		return salemode;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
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
		CollectionBean other = (CollectionBean) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
