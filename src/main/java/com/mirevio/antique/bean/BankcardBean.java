/*
 * Holds one selectable bank: its id, display name and icon path, all fixed at construction.
 * Equality and hashCode use only bankId, so a list can use contains to skip a bank already added.
 * Two banks with null ids compare equal regardless of name.
 */
package com.mirevio.antique.bean;

/**
 * 可选的银行（banklist.php），相同 bankId 的银行视为同一家。
 */
public class BankcardBean {

	// 银行编号
	private String bankId;
	// 银行名称
	private String bankName;
	// 银行图标
	private String bankPic;

	public BankcardBean(String bankId, String bankName, String bankPic) {
		super();
		this.bankId = bankId;
		this.bankName = bankName;
		this.bankPic = bankPic;
	}

	public String getBankId() {
		return bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankPic() {
		return bankPic;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((bankId == null) ? 0 : bankId.hashCode());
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
		BankcardBean other = (BankcardBean) obj;
		if (bankId == null) {
			if (other.bankId != null)
				return false;
		} else if (!bankId.equals(other.bankId))
			return false;
		return true;
	}
}
