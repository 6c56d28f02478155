/*
 * Maps a MIME type to "image", "video" or "file", and uses that category to choose the MediaStore
 * image or video table for media rows, thumbnails and bucket columns. The queries built here each
 * filter by one id. For the "file" category the helpers return null or EMPTY_MEDIA_BUCKET_ID
 * instead of querying. The cursor-reading helpers work on the caller's current row and leave the
 * cursor open.
 */
package com.calvidor.littlehome.helper.mediapicker.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.calvidor.littlehome.helper.mediapicker.model.Bucket;

import co.kr.velvetix.utils.ImageUtils;

public class MediaUtils {

    /**
     * Lower-cases first, so "Image/PNG" gives "image". "image" is checked before "video", and
     * anything else, such as "application/pdf", becomes "file". The argument must not be null.
     */
    public static String getType(String mimeType) {
        mimeType = mimeType.toLowerCase();
        if (mimeType.contains("image"))
            return "image";
        else if (mimeType.contains("video"))
            return "video";
        else
            return "file";
    }

    /**
     * Images delegate to ImageUtils. Videos take the DATA column of the first thumbnail row whose
     * VIDEO_ID equals fileId, of any kind. Returns null for other types or when no row exists.
     */
    public static String getThumbnailPath(ContentResolver contentResolver, long fileId, String mimeType) {
        String thumbPath = null;

        if (getType(mimeType).equals("image")) {
            thumbPath = ImageUtils.getThumbnailPath(contentResolver, fileId);
        } else if (getType(mimeType).equals("video")) {
            Cursor thumbCursor = contentResolver.query(Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    null, Video.Thumbnails.VIDEO_ID + " = " + fileId, null, null);

            if (thumbCursor.moveToFirst()) {
                thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(Video.Thumbnails.DATA));
            }

            thumbCursor.close();
        }

        return thumbPath;
    }

    /**
     * Queries the external image or video table for the row whose _ID equals mediaId, with all
     * columns; the caller owns and must close the cursor.
     */
    public static Cursor getMediaCursor(ContentResolver contentResolver, long mediaId, String mimeType) {
        if (getType(mimeType).equals("image")) {
            return contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.MediaColumns._ID + " = " + mediaId
                    , null, null);
        } else if (getType(mimeType).equals("video")) {
            return contentResolver.query(Video.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.MediaColumns._ID + " = " + mediaId
                    , null, null);
        }

        return null;
    }

    /**
     * Unlike getThumbnailPath, this restricts the match to MINI_KIND thumbnails.
     */
    public static Cursor getMediaThumbnailCursor(ContentResolver contentResolver, long mediaId, String mimeType) {
        if (getType(mimeType).equals("image")) {
            return contentResolver.query(Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    null, Images.Thumbnails.IMAGE_ID + " = " + mediaId + " AND " + Images.Thumbnails.KIND + " = " + Images.Thumbnails.MINI_KIND
                    , null, null);
        } else if (getType(mimeType).equals("video")) {
            return contentResolver.query(Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    null, Video.Thumbnails.VIDEO_ID + " = " + mediaId + " AND " + Video.Thumbnails.KIND + " = " + Video.Thumbnails.MINI_KIND
                    , null, null);
        }

        return null;
    }

    /**
     * Reads from the cursor's current row, so the caller must have positioned it, as
     * createFromMediaId does with moveToFirst.
     */
    public static int getMediaBucketId(Cursor cursor, String mimeType) {
        if (getType(mimeType).equals("image")) {
            return cursor.getInt(cursor.getColumnIndex(Images.ImageColumns.BUCKET_ID));
        } else if (getType(mimeType).equals("video")) {
            return cursor.getInt(cursor.getColumnIndex(Video.VideoColumns.BUCKET_ID));
        }

        return Bucket.EMPTY_MEDIA_BUCKET_ID;
    }

    /**
     * Follows the same row and type rules as getMediaBucketId, returning null for types other than
     * image or video.
     */
    public static String getMediaBucketName(Cursor cursor, String mimeType) {
        if (getType(mimeType).equals("image")) {
            return cursor.getString(cursor.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME));
        } else if (getType(mimeType).equals("video")) {
            return cursor.getString(cursor.getColumnIndex(Video.VideoColumns.BUCKET_DISPLAY_NAME));
        }

        return null;
    }
}
