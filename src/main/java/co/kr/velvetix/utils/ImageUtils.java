package co.kr.velvetix.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import co.kr.velvetix.photo.ui.util.Utils;

public class ImageUtils {
    /**
     * The DATA path of the image's MINI_KIND thumbnail row, or null when there is none.
     */
    public static String getThumbnailPath(ContentResolver cr, long imageId) {
        Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Thumbnails.DATA},
                MediaStore.Images.Thumbnails.IMAGE_ID + " = ? AND " + MediaStore.Images.Thumbnails.KIND + " = ?",
                new String[] {String.valueOf(imageId), String.valueOf(MediaStore.Images.Thumbnails.MINI_KIND)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Rotates clockwise by the given degrees; the input bitmap is recycled when a rotation happens.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        return Utils.rotateImage(degrees, bitmap);
    }
}
