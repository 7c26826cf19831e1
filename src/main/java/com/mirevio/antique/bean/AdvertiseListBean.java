/*
 * Holds one antique listed under an advertising slot, with read-only getters for fields filled by
 * reflection. Equality and hashCode use only mtgid, so two objects with the same id count as one
 * in contains or a HashSet even if their name or price differ. Two null ids are equal.
 */
package com.mirevio.antique.bean;

/**
 * 广告位下的古玩，由 Gson 按 special_showlist.php 的 rs 条目填充，字段名即接口的键名。
 * 相同 mtgid 的古玩视为同一件，翻页时用 contains 去重。
 */
public class AdvertiseListBean {

	// 古玩编号
	private String mtgid;
	// 古玩名称
	private String mtgname;
	// 古玩价格
	private String mtgprice;
	// 古玩图片
	private String mtgpicpath;

	public String getMtgid() {
		return mtgid;
	}

	public String getMtgname() {
		return mtgname;
	}

	public String getMtgprice() {
		return mtgprice;
	}

	public String getMtgpicpath() {
		return mtgpicpath;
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
		AdvertiseListBean other = (AdvertiseListBean) obj;
		if (mtgid == null) {
			if (other.mtgid != null)
				return false;
		} else if (!mtgid.equals(other.mtgid))
			return false;
		return true;
	}
}
