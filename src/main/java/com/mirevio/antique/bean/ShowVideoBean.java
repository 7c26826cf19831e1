/*
 * Holds one recommended video, with every field a string. Its identity is the video address alone,
 * so equal addresses make equal beans even when the name, time, cover or column differ.
 */
package com.mirevio.antique.bean;

/**
 * 推荐视频（getvideolist.php）。视频没有编号，相同视频地址视为同一个。
 */
public class ShowVideoBean {

	// 视频名称
	private String name;
	// 视频地址
	private String video;
	// 发布时间，秒数
	private String time;
	// 封面
	private String pic;
	// 分享地址
	private String shareurl;
	// 栏目
	private String column;

	public ShowVideoBean(String name, String video, String time, String pic, String shareurl, String column) {
		super();
		this.name = name;
		this.video = video;
		this.time = time;
		this.pic = pic;
		this.shareurl = shareurl;
		this.column = column;
	}

	public String getName() {
		return name;
	}

	public String getVideo() {
		return video;
	}

	public String getTime() {
		return time;
	}

	public String getPic() {
		return pic;
	}

	public String getShareurl() {
		return shareurl;
	}

	public String getColumn() {
		return column;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the video address feeds the hash: null gives 31, otherwise 31 + video.hashCode().
		result = prime * result + ((video == null) ? 0 : video.hashCode());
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
		ShowVideoBean other = (ShowVideoBean) obj;
		// All videos whose address is null are equal to each other, so at most one of them
		// survives a set or a contains check.
		if (video == null) {
			if (other.video != null)
				return false;
		} else if (!video.equals(other.video))
			return false;
		return true;
	}
}
