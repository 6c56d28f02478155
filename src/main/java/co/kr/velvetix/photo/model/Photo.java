/*
 * Describes one image, either a local MediaStore row or an image known only by its server id.
 * createFromImageId looks up the row by id, builds a Bucket from its bucket columns, fills fields
 * through createFromCursor and adds a thumbnail path. createFromImageIdServer instead leaves the
 * local id at INVALID_PHOTO_ID and attaches a bucket with EMPTY_PHOTO_BUCKET_ID. Setting data also
 * sets uri, so the two agree unless setUri is called afterwards.
 */
package co.kr.velvetix.photo.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import co.kr.velvetix.utils.ImageUtils;

import java.io.File;
import java.io.Serializable;

public class Photo implements Serializable {
    public static final long INVALID_PHOTO_ID = 0;

    private static final long serialVersionUID = -9015030013465796913L;
    protected Bucket bucket;
    /**
     * Stays at INVALID_PHOTO_ID (0) until it is read from a MediaStore row or set through setId.
     */
    protected long id = INVALID_PHOTO_ID;
    protected String data;
    protected String thumbnail;
    protected String uri;
    protected long thumbnailId;
    protected int filter;
    protected long imageIdServer;
    protected int orientaion;

    public Bucket getBucket() {
        return this.bucket;
    }

    public void setBucket(Bucket bucket) {
        this.bucket = bucket;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
        if (data != null && data.length() > 0) {
            uri = Uri.fromFile(new File(data)).toString();
        }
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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Builds the file-scheme form of the thumbnail path on each call, and returns null when no
     * thumbnail path is set.
     */
    public String getThumbnailUri() {
        if (thumbnail != null && thumbnail.length() > 0) {
            return Uri.fromFile(new File(thumbnail)).toString();
        }
        return null;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setImageIdServer(long imageIdServer) {
        this.imageIdServer = imageIdServer;
    }

    public long getImageIdServer() {
        return imageIdServer;
    }

    public int getOrientation() {
        return this.orientaion;
    }


    /**
     * Reads the current row only, so the cursor must already be positioned and must include the
     * _ID, DATA, ORIENTATION and MINI_THUMB_MAGIC columns, since getColumnIndex returns -1 for a
     * missing column.
     */
    public static Photo createFromCursor(ContentResolver cr, Cursor cursor, Bucket bucket) {
        Photo photo = new Photo();
        photo.bucket = bucket;
        photo.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        photo.setData(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
        photo.orientaion = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
        photo.thumbnailId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.MINI_THUMB_MAGIC));

        return photo;
    }

    protected static String getThumbnailPathForLocalFile(ContentResolver cr, long fileId) {
        // Selects the mini-size thumbnail row whose IMAGE_ID matches; the id is concatenated into
        // the selection as a number, and no matching row leaves the result null.
        Cursor thumbCursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Thumbnails.IMAGE_ID + " = " + fileId + " AND " + MediaStore.Images.Thumbnails.KIND + " = " + MediaStore.Images.Thumbnails.MINI_KIND, null, null);
        String thumbnail = null;
        if (thumbCursor.moveToFirst())
            thumbnail = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
        thumbCursor.close();
        return thumbnail;
    }

    public static Photo createFromImageId(Context context, long fileId) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = " + fileId, null, null);
        Photo photo = null;
        // A null cursor or no matching row leaves photo null, which is what the caller gets back.
        if (cursor != null && cursor.moveToFirst()) {
            int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
            Bucket bucket = new Bucket(bucketId);
            bucket.setBucketName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
            photo = Photo.createFromCursor(context.getContentResolver(), cursor, bucket);

            photo.setThumbnail(ImageUtils.getThumbnailPath(cr, fileId));
        }

        if (cursor != null) {
            cursor.close();
        }
        return photo;
    }

    /**
     * No query is made; the photo carries only the server id and a placeholder bucket, so getData,
     * getUri and getThumbnail stay null.
     */
    public static Photo createFromImageIdServer(Context context, long fileId) {
        Photo photo = new Photo();
        Bucket bucket = new Bucket(Bucket.EMPTY_PHOTO_BUCKET_ID);
        photo.setBucket(bucket);
        photo.setImageIdServer(fileId);
        return photo;
    }
}
