package com.sellelia.ehui.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Sina Weibo account in a follow list. Parcelable so a picked list can be passed in an Intent
 * ("weibolist"); two beans are equal when their ids are.
 */
public class WeiboBean implements Parcelable {
	/** 用户ID */
	private long id;
	/** 昵称 */
	private String name;
	/** 性别 m 男, f 女, n 未知 */
	private String gender;
	/** 头像URL */
	private String profile_image_url;

	public WeiboBean(long id, String name, String gender, String profile_image_url) {
		this.id = id;
		this.name = name;
		this.gender = gender;
		this.profile_image_url = profile_image_url;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGender() {
		return gender;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof WeiboBean)) {
			return false;
		}
		return id == ((WeiboBean) o).id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(gender);
		dest.writeString(profile_image_url);
	}

	public static final Parcelable.Creator<WeiboBean> CREATOR = new Parcelable.Creator<WeiboBean>() {
		@Override
		public WeiboBean createFromParcel(Parcel source) {
			return new WeiboBean(source.readLong(), source.readString(), source.readString(),
					source.readString());
		}

		@Override
		public WeiboBean[] newArray(int size) {
			return new WeiboBean[size];
		}
	};
}
