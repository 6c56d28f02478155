/*
 * Reads an image file's EXIF orientation as degrees and rotates bitmaps by that angle, replacing
 * the input bitmap with a rotated copy when the angle is not zero.
 */
package co.kr.velvetix.photo.ui.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class Utils {
    public static int getImageOrientation(String fileName) throws IOException {
        ExifInterface ei = new ExifInterface(fileName);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        // A missing tag reads as ORIENTATION_NORMAL, and any other value, such as the flip
        // orientations, also falls to 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return 0;
        }
    }

    public static Bitmap rotateImage(String filename, Bitmap image) {
        if (image == null) return null;
        try {
            int orientaion = getImageOrientation(filename);

            if (orientaion == 0) {
                return image;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(orientaion);
            // Example: a 400x300 bitmap turned 90 degrees comes back as 300x400; the input is
            // recycled, so callers must use only the returned bitmap.
            Bitmap bitmapDist = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            image.recycle();
            image = bitmapDist;

        } catch (IOException e1) {
            // If the EXIF read fails, the stack trace is printed and the unrotated input is
            // returned.
            e1.printStackTrace();
        }

        return image;
    }
    
    /**
     * Same rotation with a known angle in degrees, skipping the EXIF read; 0 returns the input
     * unchanged.
     */
    public static Bitmap rotateImage(int orientaion, Bitmap image) {
        if (image == null) return null;
        
        if(orientaion != 0){
            Matrix matrix = new Matrix();
            matrix.postRotate(orientaion);
            Bitmap bitmapDist = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            image.recycle();
            image = bitmapDist;
        } 
        return image;
    }
}
