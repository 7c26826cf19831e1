/*
 * Carries one row of a user's order list: order and goods ids, goods name, picture, fee and
 * quantity, the ids and names of both parties, the seller's payment mode, and the status with its
 * text. All 13 fields are Strings. They are set together by the single all-argument constructor
 * and changed one at a time through the setters. Nothing is computed or validated, and toString
 * echoes every field.
 */
package com.mirevio.antique.bean;

/**
 * 用户订单
 * */
public class Orderlist {

	// 订单编号
	private String orderid;
	// 物品编号
	private String goodsid;
	// 物品名称
	private String goodsname;
	// 商品图片
	private String goodspic;
	// 商品价格
	private String goodsfee;
	// 商品数量
	private String ordernum;
	// 卖家id
	private String goodsseller;
	// 买家id
	private String goodsbuyer;
	// 卖家姓名
	private String sellername;
	// 卖家收款方式
	private String salemode;
	// 买家姓名
	private String buyername;
	// 订单状态
	private String status;
	// 订单状态信息
	private String statuinfo;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getGoodspic() {
		return goodspic;
	}

	public void setGoodspic(String goodspic) {
		this.goodspic = goodspic;
	}

	/**
	 * Returned exactly as stored; any arithmetic on the fee or on ordernum must parse these
	 * strings first.
	 */
	public String getGoodsfee() {
		return goodsfee;
	}

	public void setGoodsfee(String goodsfee) {
		this.goodsfee = goodsfee;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getGoodsseller() {
		return goodsseller;
	}

	public void setGoodsseller(String goodsseller) {
		this.goodsseller = goodsseller;
	}

	/**
	 * status and statuinfo are set independently, so nothing here keeps the text in step with the
	 * status value.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSellername() {
		return sellername;
	}

	public void setSellername(String sellername) {
		this.sellername = sellername;
	}

	public String getGoodsbuyer() {
		return goodsbuyer;
	}

	public void setGoodsbuyer(String goodsbuyer) {
		this.goodsbuyer = goodsbuyer;
	}

	public String getSalemode() {
		return salemode;
	}

	public void setSalemode(String salemode) {
		this.salemode = salemode;
	}

	public String getStatuinfo() {
		return statuinfo;
	}

	public void setStatuinfo(String statuinfo) {
		this.statuinfo = statuinfo;
	}

	public String getBuyername() {
		return buyername;
	}

	public void setBuyername(String buyername) {
		this.buyername = buyername;
	}

	/**
	 * All 13 parameters are Strings in field order, so the compiler cannot catch an argument in
	 * the wrong place, such as goodsseller and goodsbuyer swapped. This is the only constructor,
	 * so a caller must supply every value, using null where one is missing.
	 */
	public Orderlist(String orderid, String goodsid, String goodsname, String goodspic, String goodsfee, String ordernum,
			String goodsseller, String goodsbuyer, String sellername, String salemode, String buyername, String status,
			String statuinfo) {
		super();
		this.orderid = orderid;
		this.goodsid = goodsid;
		this.goodsname = goodsname;
		this.goodspic = goodspic;
		this.goodsfee = goodsfee;
		this.ordernum = ordernum;
		this.goodsseller = goodsseller;
		this.goodsbuyer = goodsbuyer;
		this.sellername = sellername;
		this.salemode = salemode;
		this.buyername = buyername;
		this.status = status;
		this.statuinfo = statuinfo;
	}

	@Override
	public String toString() {
		return "Orderlist [orderid=" + orderid + ", goodsid=" + goodsid + ", goodsname=" + goodsname + ", goodspic="
				+ goodspic + ", goodsfee=" + goodsfee + ", ordernum=" + ordernum + ", goodsseller=" + goodsseller
				+ ", goodsbuyer=" + goodsbuyer + ", sellername=" + sellername + ", salemode=" + salemode + ", buyername="
				+ buyername + ", status=" + status + ", statuinfo=" + statuinfo + "]";
	}

	
	
}
