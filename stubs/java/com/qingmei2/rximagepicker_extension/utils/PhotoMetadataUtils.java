// Stand-in for RxImagePicker's extension (com.qingmei2.rximagepicker_extension): the pixel size of an
// image, read from its bounds.
package com.qingmei2.rximagepicker_extension.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class PhotoMetadataUtils {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /** Width and height of the image (-1, -1 when it cannot be read). */
        public Point getBitmapSize(Uri uri, Activity activity) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.outWidth = -1;
            options.outHeight = -1;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                // size stays unknown
            }
            return new Point(options.outWidth, options.outHeight);
        }
    }
}
