/*
 * Carries one nearby shop, seller or collector with read-only getters and no setters, so its
 * values are set only by reflective filling. NearAntiqueAdapter reads the photo, name, distance
 * and mname from it. lat and lng are boxed and stay null when absent.
 */
package com.mirevio.antique.bean;

/**
 * 身边的文玩店、微商和玩友，由 Gson 按 found_nearuser.php 的 data 条目填充，字段名即接口的键名。
 */
public class AntiqueWeiFriendShop {

	// 用户编号
	private String userid;
	// 用户头像
	private String userphoto;
	// 店铺或玩友的名称
	private String foundname;
	// 联系电话
	private String usermobile;
	// 主营的材质
	private String mname;
	// 与本人的距离，按接口给出的文字显示
	private String distance;
	// 纬度
	private Double lat;
	// 经度
	private Double lng;

	public String getUserid() {
		return userid;
	}

	public String getUserphoto() {
		return userphoto;
	}

	public String getFoundname() {
		return foundname;
	}

	public String getUsermobile() {
		return usermobile;
	}

	public String getMname() {
		return mname;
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
}
