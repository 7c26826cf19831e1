/*
 * Holds one style entry. Its ids and name are fixed at construction; only the selected flag can be
 * changed afterwards.
 */
package com.mirevio.antique.bean;

/**
 * 款式（style_list.php），selected 记录它在弹出框中是否被选中。
 */
public class StyleEntity {

	// 款式编号
	private String sid;
	// 款式名称
	private String sname;
	// 上级款式编号
	private String spid;
	// 是否被选中
	private boolean selected;

	public StyleEntity(String sid, String sname, String spid, boolean selected) {
		super();
		this.sid = sid;
		this.sname = sname;
		this.spid = spid;
		this.selected = selected;
	}

	public String getSid() {
		return sid;
	}

	public String getSname() {
		return sname;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
