package com.mirevio.antique.bean;

import java.io.Serializable;

/**
 * 提交订单后生成的订单，由 Gson 按 order_submit.php 的 data 填充，
 * 再经 Intent 交给支付页面，所以可序列化。
 */
public class OrderBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 订单编号
	private String orderid;
	// 商品名称
	private String goodsname;
	// 应付金额
	private String price;

	public String getOrderid() {
		return orderid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public String getPrice() {
		return price;
	}
}
