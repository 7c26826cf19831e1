/*
 * Holds one goods result from the shop search: id, name, publish time, picture path, person and
 * material, all six kept as Strings and set together by the one constructor.
 */
package com.mirevio.antique.bean;

/**
 * 商城搜索的时候涉及的数据
 * 
 * */
public class SwGoods {

	// 商品ID
	private String swgid;
	// 商品名称
	private String swgname;
	// 发布时间
	private String swgvtime;
	// 拍品路径
	private String swgpicpath;
	// 拍品姓名
	private String swgpeople;
	// 拍品材质
	private String swgmaterial;
	/**
	 * Every argument is a String in field order, so a misplaced argument, such as swgpeople and
	 * swgmaterial swapped, compiles and lands in the wrong field. No other constructor exists.
	 */
	public SwGoods(String swgid, String swgname, String swgvtime, String swgpicpath, String swgpeople,
			String swgmaterial) {
		super();
		this.swgid = swgid;
		this.swgname = swgname;
		this.swgvtime = swgvtime;
		this.swgpicpath = swgpicpath;
		this.swgpeople = swgpeople;
		this.swgmaterial = swgmaterial;
	}
	public String getSwgid() {
		return swgid;
	}
	public void setSwgid(String swgid) {
		this.swgid = swgid;
	}
	public String getSwgname() {
		return swgname;
	}
	public void setSwgname(String swgname) {
		this.swgname = swgname;
	}
	/**
	 * The publish time is kept as text, so sorting or comparing by time needs parsing first.
	 * String order matches time order only if every value uses the same fixed-width format.
	 */
	public String getSwgvtime() {
		return swgvtime;
	}
	public void setSwgvtime(String swgvtime) {
		this.swgvtime = swgvtime;
	}
	public String getSwgpicpath() {
		return swgpicpath;
	}
	public void setSwgpicpath(String swgpicpath) {
		this.swgpicpath = swgpicpath;
	}
	public String getSwgpeople() {
		return swgpeople;
	}
	public void setSwgpeople(String swgpeople) {
		this.swgpeople = swgpeople;
	}
	public String getSwgmaterial() {
		return swgmaterial;
	}
	public void setSwgmaterial(String swgmaterial) {
		this.swgmaterial = swgmaterial;
	}
	@Override
	public String toString() {
		return "SwGoods [swgid=" + swgid + ", swgname=" + swgname + ", swgvtime=" + swgvtime + ", swgpicpath="
				+ swgpicpath + ", swgpeople=" + swgpeople + ", swgmaterial=" + swgmaterial + "]";
	}
	
	
}
