/*
 * Describes one local image or video, or a placeholder for server-side media, with its bucket,
 * file path, derived file URI, MIME type, orientation, duration and thumbnail data. Static
 * factories build it from a MediaStore cursor or a media id, using MediaUtils to pick the image or
 * video table by MIME type and to look up a thumbnail path. Parcelling writes the bucket first and
 * then the scalar fields, and the Parcel constructor must read them in the same order.
 */
package com.calvidor.littlehome.helper.mediapicker.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.calvidor.littlehome.helper.mediapicker.utils.MediaUtils;

import java.io.File;

public class Media implements Parcelable {
	/**
	 * Stays INVALID_MEDIA_ID (0) unless filled from a MediaStore row, as with media created from a
	 * server id.
	 */
	protected long id = INVALID_MEDIA_ID;

	protected int orientaion = 0;
	protected Bucket bucket;
	protected String uri;
	protected String data;
	protected String mimeType;

	protected String thumbnail;
	protected long thumbnailId;
	protected String duration;
	protected long mediaIdServer;

	protected int filter;

	public static final long INVALID_MEDIA_ID = 0L;
	private static final long serialVersionUID = -9015030013465796913L;

	public Media() {

	}

	/**
	 * The bucket is read through its own Creator, which restores only id, name and selected count,
	 * not the bucket's media list.
	 */
	protected Media(Parcel in) {
		super();
		bucket = in.readParcelable(Bucket.class.getClassLoader());
		id = in.readLong();
		filter = in.readInt();
		orientaion = in.readInt();
		duration = in.readString();
		data = in.readString();
		uri = in.readString();
		mimeType = in.readString();
		thumbnail = in.readString();
		thumbnailId = in.readLong();

		mediaIdServer = in.readLong();
	}

	public static final Parcelable.Creator<Media> CREATOR = new Creator<Media>() {

		@Override
		public Media createFromParcel(Parcel source) {
			return new Media(source);
		}

		@Override
		public Media[] newArray(int size) {
			return new Media[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(bucket, flags);
		dest.writeLong(id);
		dest.writeInt(filter);
		dest.writeInt(orientaion);
		dest.writeString(duration);
		dest.writeString(data);
		dest.writeString(uri);
		dest.writeString(mimeType);
		dest.writeString(thumbnail);
		dest.writeLong(thumbnailId);

		dest.writeLong(mediaIdServer);
	}

	public Bucket getBucket() {
		return bucket;
	}

	public void setBucket(Bucket bucket) {
		this.bucket = bucket;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
		if (data != null && data.length() > 0) this.uri = Uri.fromFile(new File(data)).toString();
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public long getThumbnailId() {
		return thumbnailId;
	}

	/**
	 * Converts the stored thumbnail path to a file URI on each call, or returns null when no path
	 * is set.
	 */
	public String getThumbnailUri() {
		if (this.thumbnail != null && this.thumbnail.length() > 0) {
			return Uri.fromFile(new File(this.thumbnail)).toString();
		}

		return null;
	}

	public int getFilter() {
		return filter;
	}

	public void setFilter(int filter) {
		this.filter = filter;
	}

	public void setMediaIdServer(long mediaIdServer) {
		this.mediaIdServer = mediaIdServer;
	}

	public long getMediaIdServer() {
		return mediaIdServer;
	}

	public int getOrientation() {
		return orientaion;
	}

	public String getDuration() {
		return duration;
	}

	/**
	 * Expects the cursor to sit on a row that has _ID and a non-null MIME type. Image rows add
	 * path, orientation and mini-thumbnail magic; video rows add path, duration and mini-thumbnail
	 * magic. These contains checks are case-sensitive, unlike MediaUtils.getType, so a MIME type
	 * matching neither leaves only id, bucket and MIME type set.
	 */
	public static Media createFromCursor(ContentResolver resolver, Cursor cursor, Bucket bucket) {
		Media media = new Media();
		media.bucket = bucket;

		media.id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

		String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
		media.setMimeType(mimeType);
		if (mimeType.contains("image")) {
			media.setData(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
			media.orientaion = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));

			media.thumbnailId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC));
		}

		if (mimeType.contains("video")) {
			media.setData(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
			media.duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));

			media.thumbnailId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC));
		}

		return media;
	}

	/**
	 * Looks up the mini-kind thumbnail row for the file and returns its DATA path, or null when no
	 * row exists. The cursor is closed before returning.
	 */
	protected static String getThumbnailPathForLocalFile(ContentResolver contentResolver, long fileId, String mimeType) {
		Cursor thumbCursor = MediaUtils.getMediaThumbnailCursor(contentResolver, fileId, mimeType);
		String thumbPath = null;
		if (thumbCursor.moveToFirst()) {
			if (MediaUtils.getType(mimeType).equals("image")) {
				thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
			} else if (MediaUtils.getType(mimeType).equals("video")) {
				thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
			}
		}

		thumbCursor.close();

		return thumbPath;
	}

	/**
	 * Returns null when no row matches, or when the MIME type is neither image nor video, because
	 * getMediaCursor then yields null. The bucket comes from the row's bucket id and display name,
	 * and the thumbnail path from MediaUtils.getThumbnailPath.
	 */
	public static Media createFromMediaId(Context context, long mediaId, String mimeType) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = MediaUtils.getMediaCursor(contentResolver, mediaId, mimeType);
		Media media = null;
		if (cursor != null && cursor.moveToFirst()) {
			int bucketId = MediaUtils.getMediaBucketId(cursor, mimeType);
			Bucket bucket = new Bucket();
			bucket.setId(bucketId);
			bucket.setBucketName(MediaUtils.getMediaBucketName(cursor, mimeType));

			media = createFromCursor(context.getContentResolver(), cursor, bucket);
			media.setThumbnail(MediaUtils.getThumbnailPath(contentResolver, mediaId, mimeType));
		}

		if (cursor != null) {
			// Closed only here, after createFromCursor and the bucket helpers have read every
			// column they need.
			cursor.close();
		}

		return media;
	}

	/**
	 * Builds a placeholder with an EMPTY_MEDIA_BUCKET_ID bucket and only the server id set. The
	 * local id remains INVALID_MEDIA_ID, and path, uri and MIME type stay null.
	 */
	public static Media createFromMediaIdServer(Context context, long mediaIdServer) {
		Media media = new Media();

		Bucket bucket = new Bucket();
		bucket.setId(Bucket.EMPTY_MEDIA_BUCKET_ID);
		media.setBucket(bucket);

		media.setMediaIdServer(mediaIdServer);

		return media;
	}
}
