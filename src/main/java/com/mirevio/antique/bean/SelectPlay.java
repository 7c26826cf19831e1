package com.mirevio.antique.bean;

/**
 * 添加器物页面中选中的一件器物：材质（type 4）或风格（type 5）。
 */
public class SelectPlay {

	// 材质或风格的编号
	private int dataid;
	// 4 材质，5 风格
	private int type;

	public SelectPlay(int dataid, int type) {
		super();
		this.dataid = dataid;
		this.type = type;
	}

	public int getDataid() {
		return dataid;
	}

	public int getType() {
		return type;
	}

	/**
	 * The JSON object that the collect request sends for this item, e.g. {"dataid":12,"type":4}.
	 */
	@Override
	public String toString() {
		return "{\"dataid\":" + dataid + ",\"type\":" + type + "}";
	}
}
