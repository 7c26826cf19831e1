/*
 * Holds one bank card, with three constructors for three sources; each fills a different subset of
 * fields and leaves the rest null. It is Serializable so it can travel in Intent extras. Equality
 * and hashCode use cardid alone, so cards built by the add-card constructor, whose cardid is null,
 * all compare equal to one another.
 */
package com.mirevio.antique.bean;

import java.io.Serializable;

/**
 * 用户的银行卡。添加银行卡的三个步骤之间经 Intent 传递，所以可序列化。
 * 相同 cardid 的卡视为同一张。
 */
public class Bankcard implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	// 银行卡编号
	private String cardid;
	// 所属用户
	private String carduser;
	// 卡号
	private String cardcode;
	// 持卡人
	private String cardname;
	// 开户行网点
	private String cardplace;
	// 银行图标
	private String cardpic;
	// 银行名称
	private String bankname;
	// 银行类型，添加时选择的银行
	private String cardtype;

	/**
	 * 添加银行卡时填写的内容，编号、所属用户、图标和银行名称为 null。
	 */
	public Bankcard(String cardcode, String cardname, String cardplace, String cardtype) {
		super();
		this.cardcode = cardcode;
		this.cardname = cardname;
		this.cardplace = cardplace;
		this.cardtype = cardtype;
	}

	/**
	 * 我的银行卡列表中的一张卡，不带银行名称和银行类型。
	 */
	public Bankcard(String cardid, String carduser, String cardcode, String cardname, String cardplace, String cardpic) {
		super();
		this.cardid = cardid;
		this.carduser = carduser;
		this.cardcode = cardcode;
		this.cardname = cardname;
		this.cardplace = cardplace;
		this.cardpic = cardpic;
	}

	/**
	 * 提现选卡列表中的一张卡，带银行名称。
	 */
	public Bankcard(String cardid, String carduser, String cardcode, String cardname, String cardplace, String cardpic, String bankname) {
		super();
		this.cardid = cardid;
		this.carduser = carduser;
		this.cardcode = cardcode;
		this.cardname = cardname;
		this.cardplace = cardplace;
		this.cardpic = cardpic;
		this.bankname = bankname;
	}

	public String getCardid() {
		return cardid;
	}

	/**
	 * Raw card number; UserMybankcardAdapter masks all but the last four digits for display.
	 */
	public String getCardcode() {
		return cardcode;
	}

	public String getCardname() {
		return cardname;
	}

	public String getCardplace() {
		return cardplace;
	}

	public String getCardpic() {
		return cardpic;
	}

	public String getBankname() {
		return bankname;
	}

	public String getCardtype() {
		return cardtype;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cardid == null) ? 0 : cardid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Bankcard other = (Bankcard) obj;
		if (cardid == null) {
			if (other.cardid != null)
				return false;
		} else if (!cardid.equals(other.cardid))
			return false;
		return true;
	}
}
