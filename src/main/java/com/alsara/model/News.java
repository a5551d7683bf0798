/*
 * Holds one help-centre question and its answer text, and implements Parcelable so it can be put
 * in an Intent.
 */
package com.alsara.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 帮助中心的问题，可放进 Intent
 */
public class News implements Parcelable {

	private String id;
	private String columnId;
	private String newsName;
	private String newsInfo;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getColumnId() {
		return columnId;
	}
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	public String getNewsName() {
		return newsName;
	}
	public void setNewsName(String newsName) {
		this.newsName = newsName;
	}
	public String getNewsInfo() {
		return newsInfo;
	}
	public void setNewsInfo(String newsInfo) {
		this.newsInfo = newsInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes four strings in declaration order; createFromParcel must read them in the same
		// order, because a Parcel keeps no names.
		dest.writeString(id);
		dest.writeString(columnId);
		dest.writeString(newsName);
		dest.writeString(newsInfo);
	}

	/**
	 * Android looks up this public static CREATOR field to rebuild the object.
	 */
	public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
		@Override
		public News createFromParcel(Parcel source) {
			News o = new News();
			// Reads id, columnId, newsName and newsInfo in the order they were written.
			o.id = source.readString();
			o.columnId = source.readString();
			o.newsName = source.readString();
			o.newsInfo = source.readString();
			return o;
		}

		@Override
		public News[] newArray(int size) {
			return new News[size];
		}
	};
}
