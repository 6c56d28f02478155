// Stand-in for RxImagePicker's extension (com.qingmei2.rximagepicker_extension): the file path of a
// picked image.
package com.qingmei2.rximagepicker_extension.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class PathUtils {
    public static final PathUtils INSTANCE = new PathUtils();

    /** A file Uri's own path, or the MediaStore `_data` of a content Uri (null when unknown). */
    public String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
