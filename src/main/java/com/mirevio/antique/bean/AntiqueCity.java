/*
 * Carries one nearby antique city entry with read-only getters and no setters, so its values come
 * only from reflective filling. lat and lng are boxed Doubles and stay null when the response
 * lacks them, so unboxing them directly would throw. toString lists every field for logging.
 */
package com.mirevio.antique.bean;

/**
 * 身边的古玩城，由 Gson 按 found_citystore.php 的 data 条目填充，字段名即接口的键名。
 */
public class AntiqueCity {

	// 古玩城主人的用户编号
	private String userid;
	// 古玩城名称
	private String name;
	// 古玩城图片
	private String pic;
	// 联系电话
	private String mobile;
	// 与本人的距离，按接口给出的文字显示
	private String distance;
	// 纬度
	private Double lat;
	// 经度
	private Double lng;

	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getMobile() {
		return mobile;
	}

	public String getDistance() {
		return distance;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}

	@Override
	public String toString() {
		return "AntiqueCity [userid=" + userid + ", name=" + name + ", pic=" + pic + ", mobile=" + mobile + ", distance=" + distance + ", lat=" + lat + ", lng=" + lng + "]";
	}
}
