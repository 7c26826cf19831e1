/*
 * Holds one carousel advertisement: its image, target address and the type that groups it, all
 * fixed at construction. Equality and hashCode use only id, so reloading with a contains check
 * skips ads already present even if their image or address changed. Two ads with null ids compare
 * equal.
 */
package com.mirevio.antique.bean;

/**
 * 顶部轮播的广告（ad_list.php）。type 决定它属于哪一组轮播，
 * 相同 id 的广告视为同一条，重新加载时用 contains 去重。
 */
public class MarketAdvertiseBean {

	// 广告编号
	private String id;
	// 广告图片
	private String pic;
	// 点击后打开的地址
	private String ad_url;
	// 广告位置
	private String type;

	public MarketAdvertiseBean(String id, String pic, String ad_url, String type) {
		super();
		this.id = id;
		this.pic = pic;
		this.ad_url = ad_url;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getPic() {
		return pic;
	}

	public String getAd_url() {
		return ad_url;
	}

	public String getType() {
		return type;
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
		MarketAdvertiseBean other = (MarketAdvertiseBean) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
