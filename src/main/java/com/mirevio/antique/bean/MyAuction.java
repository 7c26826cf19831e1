/*
 * Holds one entry of the user's auction lists, with every field kept as the string it was received
 * as. The two constructors differ only in whether the user's own bid is filled; the shorter one
 * leaves myprice null, so getMyprice returns null for auctions the user published. Equality and
 * hashing look at id alone, so two entries with the same id count as one in sets or contains
 * checks even when their price or status differ.
 */
package com.mirevio.antique.bean;

/**
 * 我的拍卖（user_uanlist.php），相同 id 视为同一件。
 */
public class MyAuction {

	// 拍品编号
	private String id;
	// 拍品名称
	private String goodsname;
	// 拍品图片
	private String picpath;
	// 当前价格
	private String price;
	// 拍主名称
	private String ownername;
	// 拍卖状态
	private String status;
	// 我的出价
	private String myprice;
	// 拍卖方式：1 即时拍卖，2 七日拍卖
	private String salemode;
	// 是否视频展示：0 图片，1 视频
	private String isvideo;

	/**
	 * 我发布的拍卖，没有我的出价。
	 */
	public MyAuction(String id, String goodsname, String picpath, String price, String ownername, String status, String salemode, String isvideo) {
		super();
		this.id = id;
		this.goodsname = goodsname;
		this.picpath = picpath;
		this.price = price;
		this.ownername = ownername;
		this.status = status;
		this.salemode = salemode;
		this.isvideo = isvideo;
	}

	/**
	 * 我参与的拍卖，带我的出价。
	 */
	public MyAuction(String id, String goodsname, String picpath, String price, String ownername, String status, String myprice, String salemode, String isvideo) {
		super();
		this.id = id;
		this.goodsname = goodsname;
		this.picpath = picpath;
		this.price = price;
		this.ownername = ownername;
		this.status = status;
		// Only this constructor sets myprice.
		this.myprice = myprice;
		this.salemode = salemode;
		this.isvideo = isvideo;
	}

	public String getId() {
		return id;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public String getPicpath() {
		return picpath;
	}

	public String getPrice() {
		return price;
	}

	public String getOwnername() {
		return ownername;
	}

	public String getStatus() {
		return status;
	}

	public String getMyprice() {
		return myprice;
	}

	public String getSalemode() {
		return salemode;
	}

	public String getIsvideo() {
		return isvideo;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id feeds the hash: a null id gives 31*1+0 = 31, any other id gives 31 +
		// id.hashCode().
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance never equals a plain MyAuction.
		if (getClass() != obj.getClass())
			return false;
		MyAuction other = (MyAuction) obj;
		// A null id equals only another null id, matching the hash of 31 above.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
