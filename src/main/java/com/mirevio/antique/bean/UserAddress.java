/*
 * Holds one delivery address. No constructor is declared, so the fields are filled from JSON
 * through the implicit no-argument constructor. type is the only field with a setter, which lets a
 * caller flip the default flag between "1" and "0" in place.
 */
package com.mirevio.antique.bean;

/**
 * 用户的收货地址，由 Gson 按 user_address.php 的条目填充，相同 id 视为同一个地址。
 */
public class UserAddress {

	// 地址编号
	private String id;
	// 收货人
	private String name;
	// 收货人电话
	private String mobile;
	// 收货地址
	private String address;
	// 1 为默认地址，0 为其他
	private String type;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id feeds the hash; a null id hashes to 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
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
		UserAddress other = (UserAddress) obj;
		// A null id equals only another null id.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
