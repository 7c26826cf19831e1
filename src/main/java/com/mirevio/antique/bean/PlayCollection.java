/*
 * Holds one collected item as four strings and carries it between screens through a Parcel.
 * writeToParcel and CREATOR must keep the same field order (gid, gtype, gname, gpic). Changing the
 * order on only one side would silently swap values, because all four fields are strings.
 */
package com.mirevio.antique.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户收藏的器物（材质或风格）。玩的页面把收藏列表经 Intent 交给添加器物页面，所以是 Parcelable。
 */
public class PlayCollection implements Parcelable {

	// 材质或风格的编号
	private String gid;
	// 种类：1 材质，2 风格
	private String gtype;
	// 名称
	private String gname;
	// 图片
	private String gpic;

	public PlayCollection(String gid, String gtype, String gname, String gpic) {
		super();
		this.gid = gid;
		this.gtype = gtype;
		this.gname = gname;
		this.gpic = gpic;
	}

	public String getGid() {
		return gid;
	}

	public String getGtype() {
		return gtype;
	}

	public String getGname() {
		return gname;
	}

	public String getGpic() {
		return gpic;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only strings and no file descriptors.
		return 0;
	}

	/**
	 * The fields are written in declaration order; CREATOR reads them back in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gid);
		dest.writeString(gtype);
		dest.writeString(gname);
		dest.writeString(gpic);
	}

	public static final Parcelable.Creator<PlayCollection> CREATOR = new Parcelable.Creator<PlayCollection>() {

		@Override
		public PlayCollection createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the four reads fill gid, gtype, gname and
			// gpic in the order they were written.
			return new PlayCollection(source.readString(), source.readString(), source.readString(),
					source.readString());
		}

		@Override
		public PlayCollection[] newArray(int size) {
			return new PlayCollection[size];
		}
	};
}
