/*
 * Holds one material with its parent id and a mutable selected flag that pickers toggle. The flag
 * is the only state that changes after construction. There is no equals, so list lookups match by
 * identity, and toString prints all four fields for logging.
 */
package com.mirevio.antique.bean;

/**
 * 材质。一级材质的 mpid 为 "0" 时还有二级材质，selected 记录它在弹出框或下拉框中是否被选中。
 */
public class Material {

	// 材质编号
	private String mid;
	// 材质名称
	private String mname;
	// 上级材质编号
	private String mpid;
	// 是否被选中
	private boolean selected;

	public Material(String mid, String mname, String mpid, boolean selected) {
		super();
		this.mid = mid;
		this.mname = mname;
		this.mpid = mpid;
		this.selected = selected;
	}

	public String getMid() {
		return mid;
	}

	public String getMname() {
		return mname;
	}

	public String getMpid() {
		return mpid;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return "Material [mid=" + mid + ", mname=" + mname + ", mpid=" + mpid + ", selected=" + selected + "]";
	}
}
