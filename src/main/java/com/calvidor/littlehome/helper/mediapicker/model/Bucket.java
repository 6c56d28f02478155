/*
 * Holds one media folder: its id, name, a lazily created list of Media and a count of selected
 * items that never goes below zero. As a Parcelable it carries only id, name and selected count,
 * in that order. The media list is transient and not parcelled, so a bucket rebuilt from a Parcel
 * starts with an empty list.
 */
package com.calvidor.littlehome.helper.mediapicker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class Bucket implements Parcelable {
	/**
	 * Marks a bucket with no real folder. MediaUtils returns it for types other than image or
	 * video, and Media uses it for server-side media.
	 */
	public static final int EMPTY_MEDIA_BUCKET_ID = -1;
	protected int id = EMPTY_MEDIA_BUCKET_ID;
	protected String bucketName;
	protected transient ArrayList<Media> mediaList;
	protected int selectedCount;

	public Bucket() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one side without
	 * the other shifts every later value.
	 */
	public Bucket(Parcel in) {
		super();
		id = in.readInt();
		bucketName = in.readString();
		selectedCount = in.readInt();
	}

	private static final long serialVersionUID = 7133860920134065856L;

	public static final Parcelable.Creator<Bucket> CREATOR = new Creator<Bucket>() {

		@Override
		public Bucket createFromParcel(Parcel source) {
			return new Bucket(source);
		}

		@Override
		public Bucket[] newArray(int size) {
			return new Bucket[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(bucketName);
		dest.writeInt(selectedCount);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	/**
	 * Creates the list on first use, so callers never get null, even after unparcelling.
	 */
	public ArrayList<Media> getMediaList() {
		if (mediaList == null) {
			mediaList = new ArrayList<Media>();
		}

		return mediaList;
	}

	public void setMediaList(ArrayList<Media> mediaList) {
		this.mediaList = mediaList;
	}

	public void addMedia(Media media) {
		if (mediaList == null) {
			mediaList = new ArrayList<Media>();
		}

		mediaList.add(media);
	}

	public int getSelectedCount() {
		return selectedCount;
	}

	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;
	}

	public void addSelectedCount() {
		this.selectedCount++;
	}

	/**
	 * Clamps at zero: from 0, a call yields -1, which is reset to 0.
	 */
	public void subSelectedCount() {
		this.selectedCount--;
		if (this.selectedCount < 0) this.selectedCount = 0;
	}
}
