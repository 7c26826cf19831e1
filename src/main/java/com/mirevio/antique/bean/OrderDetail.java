/*
 * Holds every field of one order's detail view in one object: goods and price, buyer and seller
 * identities, contact and address, shipping and second tracking data, refund and refusal text,
 * status and times. Values enter through the 30-argument constructor or the setters and leave
 * through the getters and toString. No method reads another field, derives a value or checks its
 * input. Every field except pagetype and islimit is a String, so times, price and quantity arrive
 * already formatted and are never parsed here.
 */
package com.mirevio.antique.bean;

/**
 * 订单详情类
 * */
public class OrderDetail {

	/**
	 * Fields are declared in the same order as the constructor parameters, which keeps the
	 * positional mapping checkable one to one when a field is added.
	 */
	private String orderid;
	/**
	 * pagetype and islimit are the only int fields; any int is accepted, since no method here
	 * limits their values.
	 */
	private int pagetype;
	private String pageinfo;
	private String goodsname;
	private String ordernum;
	private String time;
	private String paytime;
	/**
	 * limittime and finishtime are filled from parameters spelled limitTime and finishTime; only
	 * the letter case differs, and the values are stored unchanged.
	 */
	private String limittime;
	private String finishtime;
	private String price;
	private String goodspic;
	private String username;
	private String mobile;
	private String address;
	private String goodsseller;
	private String goodsbuyer;
	private String sellername;
	private String buyername;
	private String courier;
	/**
	 * tracknumber is filled from a parameter named trankNumber, both in the constructor and in
	 * setTracknumber.
	 */
	private String tracknumber;
	private String refundaddr;
	private String status;
	private int islimit;
	private String refundid;
	private String refundreason;
	private String refundinfo;
	/**
	 * recourier and retracknumberr are separate fields from courier and tracknumber; each setter
	 * writes only its own field and nothing copies one pair into the other.
	 */
	private String recourier;
	private String retracknumberr;
	private String refusereason;
	private String refauseinfo;
	
	
	/**
	 * Takes all 30 fields by position, 28 of them Strings, so swapping two String arguments (for
	 * example paytime and limitTime) still compiles and stores each value in the other field.
	 * There is no no-argument constructor, so every caller must pass all 30 values, using null or
	 * 0 for any it lacks.
	 */
	public OrderDetail(String orderid, int pagetype, String pageinfo, String goodsname, String ordernum, String time,
			String paytime, String limitTime, String finishTime, String price, String goodspic, String username,
			String mobile, String address, String goodsseller, String goodsbuyer, String sellername,
			String buyername, String courier, String trankNumber, String refundaddr, String status, int islimit,
			String refundid, String refundreason, String refundinfo, String recourier, String retracknumberr,
			String refusereason, String refauseinfo) {
		super();
		this.orderid = orderid;
		this.pagetype = pagetype;
		this.pageinfo = pageinfo;
		this.goodsname = goodsname;
		this.ordernum = ordernum;
		this.time = time;
		this.paytime = paytime;
		this.limittime = limitTime;
		this.finishtime = finishTime;
		this.price = price;
		this.goodspic = goodspic;
		this.username = username;
		this.mobile = mobile;
		this.address = address;
		this.goodsseller = goodsseller;
		this.goodsbuyer = goodsbuyer;
		this.sellername = sellername;
		this.buyername = buyername;
		this.courier = courier;
		this.tracknumber = trankNumber;
		this.refundaddr = refundaddr;
		this.status = status;
		this.islimit = islimit;
		this.refundid = refundid;
		this.refundreason = refundreason;
		this.refundinfo = refundinfo;
		this.recourier = recourier;
		this.retracknumberr = retracknumberr;
		this.refusereason = refusereason;
		this.refauseinfo = refauseinfo;
	}

	@Override
	public String toString() {
		// Builds the text from every field in declaration order, including username, mobile and
		// address, so the result carries these contact details wherever it is printed or logged.
		return "OrderDetail [orderid=" + orderid + ", pagetype=" + pagetype + ", pageinfo=" + pageinfo + ", goodsname="
				+ goodsname + ", ordernum=" + ordernum + ", time=" + time + ", paytime=" + paytime + ", limittime="
				+ limittime + ", finishtime=" + finishtime + ", price=" + price + ", goodspic=" + goodspic
				+ ", username=" + username + ", mobile=" + mobile + ", address=" + address + ", goodsseller="
				+ goodsseller + ", goodsbuyer=" + goodsbuyer + ", sellername=" + sellername + ", buyername="
				+ buyername + ", courier=" + courier + ", tracknumber=" + tracknumber + ", refundaddr=" + refundaddr
				+ ", status=" + status + ", islimit=" + islimit + ", refundid=" + refundid + ", refundreason="
				+ refundreason + ", refundinfo=" + refundinfo + ", recourier=" + recourier + ", retracknumberr="
				+ retracknumberr + ", refusereason=" + refusereason + ", refauseinfo=" + refauseinfo + "]";
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public int getPagetype() {
		return pagetype;
	}

	public void setPagetype(int pagetype) {
		this.pagetype = pagetype;
	}

	public String getPageinfo() {
		return pageinfo;
	}

	public void setPageinfo(String pageinfo) {
		this.pageinfo = pageinfo;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPaytime() {
		return paytime;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public String getLimittime() {
		return limittime;
	}

	/**
	 * Writes limittime although the parameter is named limitTime.
	 */
	public void setLimittime(String limitTime) {
		this.limittime = limitTime;
	}

	public String getFinishtime() {
		return finishtime;
	}

	public void setFinishtime(String finishTime) {
		this.finishtime = finishTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getGoodspic() {
		return goodspic;
	}

	public void setGoodspic(String goodspic) {
		this.goodspic = goodspic;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGoodsseller() {
		return goodsseller;
	}

	public void setGoodsseller(String goodsseller) {
		this.goodsseller = goodsseller;
	}

	public String getGoodsbuyer() {
		return goodsbuyer;
	}

	public void setGoodsbuyer(String goodsbuyer) {
		this.goodsbuyer = goodsbuyer;
	}

	public String getSellername() {
		return sellername;
	}

	public void setSellername(String sellername) {
		this.sellername = sellername;
	}

	public String getBuyername() {
		return buyername;
	}

	public void setBuyername(String buyername) {
		this.buyername = buyername;
	}

	public String getCourier() {
		return courier;
	}

	public void setCourier(String courier) {
		this.courier = courier;
	}

	public String getTracknumber() {
		return tracknumber;
	}

	/**
	 * Writes tracknumber although the parameter is named trankNumber.
	 */
	public void setTracknumber(String trankNumber) {
		this.tracknumber = trankNumber;
	}

	public String getRefundaddr() {
		return refundaddr;
	}

	public void setRefundaddr(String refundaddr) {
		this.refundaddr = refundaddr;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * islimit is an int rather than a boolean, so callers compare it against a number; any value
	 * set is returned unchanged.
	 */
	public int getIslimit() {
		return islimit;
	}

	public void setIslimit(int islimit) {
		this.islimit = islimit;
	}

	public String getRefundid() {
		return refundid;
	}

	public void setRefundid(String refundid) {
		this.refundid = refundid;
	}

	public String getRefundreason() {
		return refundreason;
	}

	public void setRefundreason(String refundreason) {
		this.refundreason = refundreason;
	}

	public String getRefundinfo() {
		return refundinfo;
	}

	public void setRefundinfo(String refundinfo) {
		this.refundinfo = refundinfo;
	}

	public String getRecourier() {
		return recourier;
	}

	public void setRecourier(String recourier) {
		this.recourier = recourier;
	}

	public String getRetracknumberr() {
		return retracknumberr;
	}

	public void setRetracknumberr(String retracknumberr) {
		this.retracknumberr = retracknumberr;
	}

	public String getRefusereason() {
		return refusereason;
	}

	public void setRefusereason(String refusereason) {
		this.refusereason = refusereason;
	}

	public String getRefauseinfo() {
		return refauseinfo;
	}

	public void setRefauseinfo(String refauseinfo) {
		this.refauseinfo = refauseinfo;
	}
	
}
