/*
 * Holds one auction item entry for a list view: its id, name, int type, picture and an int
 * collected flag. It is built through one of two constructors and read through the getters.
 */
package com.mirevio.antique.bean;

/**
 * 拍品资料界面（全部）
 * 
 * */
public class PlayMaterialOne {

	// 拍品对应的编号
	private  String mid;
	// 拍品对应的名称
	private  String mname;
	// 拍品对应的类型
	private int    mtype;
	// 拍品对应的图片
	private String mpic;
	// 是否已收藏
	private int    iscollect;
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getMname() {
		return mname;
	}
	public void setMname(String mname) {
		this.mname = mname;
	}
	public int getMtype() {
		return mtype;
	}
	public void setMtype(int mtype) {
		this.mtype = mtype;
	}
	public String getMpic() {
		return mpic;
	}
	public void setMpic(String mpic) {
		this.mpic = mpic;
	}
	public int getIscollect() {
		return iscollect;
	}
	public void setIscollect(int iscollect) {
		this.iscollect = iscollect;
	}
	
	@Override
	public String toString() {
		return "PlayMaterialOne [mid=" + mid + ", mname=" + mname + ", mtype=" + mtype + ", mpic=" + mpic
				+ ", iscollect=" + iscollect + "]";
	}
	
	public PlayMaterialOne(String mid, String mname, int mtype, String mpic, int iscollect) {
		super();
		this.mid = mid;
		this.mname = mname;
		this.mtype = mtype;
		this.mpic = mpic;
		this.iscollect = iscollect;
	}
	
	/**
	 * Leaves mpic null and iscollect 0, so an item built this way reads as not collected until
	 * setIscollect is called.
	 */
	public PlayMaterialOne(String mid, String mname, int mtype) {
		super();
		this.mid = mid;
		this.mname = mname;
		this.mtype = mtype;
	}
	
	
}
