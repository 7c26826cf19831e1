package com.mirevio.antique.bean;

/**
 * 演出（精彩推荐）广告位，由 Gson 按广告位列表（ad_list.php，type 为 1）的 data 条目填充。
 * 相同 id 的广告位视为同一条，列表用 contains 去重。
 */
public class AdvertiseBean {

	// 广告位编号，点击后作为 AdvertiaseListActivity 的 "id"
	private String id;
	// 广告图片
	private String pic;

	public String getId() {
		return id;
	}

	public String getPic() {
		return pic;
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
		AdvertiseBean other = (AdvertiseBean) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
