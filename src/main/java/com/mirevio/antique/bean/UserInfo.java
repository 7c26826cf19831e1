/*
 * Holds the logged-in user's profile: name, identity details, mobile, address, avatar url, three
 * money amounts, email, popularity, fans, flower count and the checkpay flag. It can be built
 * empty and filled through setters, or built from 13 values at once. checkpay is left out of that
 * constructor and out of toString, and stays 0 until setCheckpay is called. It implements
 * Serializable with no declared serialVersionUID, so the runtime derives one from the class shape,
 * and adding or removing a field stops older serialized copies from reading back.
 */
package com.mirevio.antique.bean;

import java.io.Serializable;

/**
 * 登陆用户信息
 * 
 * */
public class UserInfo implements Serializable{

	// 用户是否已完善信息
	private int    checkpay;
	// 用户名
	private String username;
	// 身份证姓名
	private String identityname;
	// 身份证号码
	private String identitycode;
	// 收款手机号
	private String mobile;
	// 头像url
	private String photourl;
	// 收货地址
	private String address;
	// 累计收益
	private String totalfee;
	// 可用金额
	private String availfee;
	// 冻结金额
	private String frozenfee;
	// 邮箱
	private String email;
	// 人气
	private int popular;
//	粉丝
	private String fans;
//	花朵
	private  String flowercount;
	
	
	/**
	 * checkpay is an int flag, and this class places no limit on its values.
	 */
	public int getCheckpay() {
		return checkpay;
	}
	public void setCheckpay(int checkpay) {
		this.checkpay = checkpay;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getPopular() {
		return popular;
	}
	public void setPopular(int popular) {
		this.popular = popular;
	}
	public String getFans() {
		return fans;
	}
	public void setFans(String fans) {
		this.fans = fans;
	}
	public String getFlowercount() {
		return flowercount;
	}
	public void setFlowercount(String flowercount) {
		this.flowercount = flowercount;
	}
	public String getIdentityname() {
		return identityname;
	}
	public void setIdentityname(String identityname) {
		this.identityname = identityname;
	}
	public String getIdentitycode() {
		return identitycode;
	}
	public void setIdentitycode(String identitycode) {
		this.identitycode = identitycode;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPhotourl() {
		return photourl;
	}
	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * totalfee, availfee and frozenfee are independent strings; no sum or balance rule linking
	 * them is kept here.
	 */
	public String getTotalfee() {
		return totalfee;
	}
	public void setTotalfee(String totalfee) {
		this.totalfee = totalfee;
	}
	
	public String getAvailfee() {
		return availfee;
	}
	public void setAvailfee(String availfee) {
		this.availfee = availfee;
	}
	public String getFrozenfee() {
		return frozenfee;
	}
	public void setFrozenfee(String frozenfee) {
		this.frozenfee = frozenfee;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	/**
	 * Sets every field except checkpay, which keeps its default 0. popular is the only int among
	 * the 13 arguments, so the twelve String arguments can be swapped without a compile error.
	 */
	public UserInfo(String username, String identityname, String identitycode, String mobile, String photourl,
			String address, String totalfee, String availfee,String frozenfee, String email, int popular, String fans,
			 String flowercount) {
		super();
		this.username = username;
		this.identityname = identityname;
		this.identitycode = identitycode;
		this.mobile = mobile;
		this.photourl = photourl;
		this.address = address;
		this.totalfee = totalfee;
		this.availfee = availfee;
		this.frozenfee = frozenfee;
		this.email = email;
		this.popular = popular;
		this.fans = fans;
		this.flowercount = flowercount;
	}
	/**
	 * Leaves every String null and both ints 0, for callers that fill the fields one by one
	 * through the setters.
	 */
	public UserInfo() {
		super();
	}
	@Override
	public String toString() {
		// Prints identitycode and mobile along with the other fields but omits checkpay, so a
		// logged value does not show whether that flag is set.
		return "UserInfo [username=" + username + ", identityname=" + identityname + ", identitycode=" + identitycode
				+ ", mobile=" + mobile + ", photourl=" + photourl + ", address=" + address + ", totalfee=" + totalfee
				+ ", availfee=" + availfee + ", frozenfee=" + frozenfee + ", email=" + email + ", popular=" + popular
				+ ", fans=" + fans + ", flowercount=" + flowercount + "]";
	}
	
}
