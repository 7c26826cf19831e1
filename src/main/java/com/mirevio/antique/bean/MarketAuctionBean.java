/*
 * Holds another lot from the same seller, with getters only for name and picture. id has no getter
 * and is used only by equals and hashCode, so list contains checks treat two lots with the same id
 * as one.
 */
package com.mirevio.antique.bean;

/**
 * 拍卖者的其他拍品，由 Gson 按 user_uanlist.php 的 data 条目填充，相同 id 视为同一件。
 */
public class MarketAuctionBean {

	// 拍品编号
	private String id;
	// 拍品名称
	private String goodsname;
	// 拍品图片
	private String picpath;

	public String getGoodsname() {
		return goodsname;
	}

	public String getPicpath() {
		return picpath;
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
		MarketAuctionBean other = (MarketAuctionBean) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
