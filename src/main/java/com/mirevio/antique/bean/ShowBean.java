/*
 * Holds one show entry. Its identity is the id alone, so entries with the same id are equal
 * whatever their name, cover, play count or share link.
 */
package com.mirevio.antique.bean;

/**
 * 秀场，相同 id 视为同一个，翻页时用 contains 去重。
 */
public class ShowBean {

	// 秀场编号
	private String id;
	// 秀场名称
	private String name;
	// 封面
	private String picpath;
	// 播放次数
	private String clickcount;
	// 分享地址
	private String shareurl;

	public ShowBean(String id, String name, String picpath, String clickcount, String shareurl) {
		super();
		this.id = id;
		this.name = name;
		this.picpath = picpath;
		this.clickcount = clickcount;
		this.shareurl = shareurl;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPicpath() {
		return picpath;
	}

	public String getClickcount() {
		return clickcount;
	}

	public String getShareurl() {
		return shareurl;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id feeds the hash, so a null id hashes to 31 and otherwise the hash is 31 +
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
		if (getClass() != obj.getClass())
			return false;
		ShowBean other = (ShowBean) obj;
		// A null id matches only another null id, so all shows without an id count as one entry.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
