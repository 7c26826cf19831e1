/*
 * Holds one information entry for a list view: id, name, picture, an int collected flag and the
 * int item type it belongs to. The single constructor sets all five fields.
 */
package com.mirevio.antique.bean;

public class PlayMaterialTwo {

	// 资讯编号
	private String dataid;	
	// 资讯名称
	private String dataname;
	// 资讯图片
	private String datapic;
	// 是否已收藏
	private int iscollect;
	// 拍品类型
	private int mtype;

	
	public String getDataid() {
		return dataid;
	}

	public int getMtype() {
		return mtype;
	}

	public void setMtype(int mtype) {
		this.mtype = mtype;
	}

	public void setDataid(String dataid) {
		this.dataid = dataid;
	}

	public String getDataname() {
		return dataname;
	}

	public void setDataname(String dataname) {
		this.dataname = dataname;
	}

	public String getDatapic() {
		return datapic;
	}

	public void setDatapic(String datapic) {
		this.datapic = datapic;
	}

	/**
	 * iscollect is a plain int, and no range is enforced here.
	 */
	public int getIscollect() {
		return iscollect;
	}

	public void setIscollect(int iscollect) {
		this.iscollect = iscollect;
	}

	/**
	 * iscollect and mtype are adjacent int parameters, so passing them in swapped order compiles
	 * without warning and stores each value in the other field.
	 */
	public PlayMaterialTwo(String dataid, String dataname, String datapic, int iscollect, int mtype) {
		super();
		this.dataid = dataid;
		this.dataname = dataname;
		this.datapic = datapic;
		this.iscollect = iscollect;
		this.mtype = mtype;
	}

	@Override
	public String toString() {
		return "PlayMaterialTwo [dataid=" + dataid + ", dataname=" + dataname + ", datapic=" + datapic + ", iscollect="
				+ iscollect + ", mtype=" + mtype + "]";
	}
}
