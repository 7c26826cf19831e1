/*
 * Holds one price range for a popup list. Of its fields, only the selected flag and the bounds can
 * change after construction.
 */
package com.mirevio.antique.bean;

/**
 * 价格区间，selected 记录它在价格弹出框中是否被选中。
 */
public class SelectPrice {

	// 最低价
	private int minPrice;
	// 最高价
	private int maxPrice;
	// 是否被选中
	private boolean selected;

	/**
	 * 还没有选择区间：最低价和最高价都是 -1，调用方以负的最低价判断未选择。
	 */
	public SelectPrice() {
		super();
		this.minPrice = -1;
		this.maxPrice = -1;
	}

	/**
	 * The flag is passed in explicitly here; the no-argument constructor leaves it false.
	 */
	public SelectPrice(int minPrice, int maxPrice, boolean selected) {
		super();
		this.minPrice = minPrice;
		this.maxPrice = maxPrice;
		this.selected = selected;
	}

	public int getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}

	public int getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(int maxPrice) {
		this.maxPrice = maxPrice;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
