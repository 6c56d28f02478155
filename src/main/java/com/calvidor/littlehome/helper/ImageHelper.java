/*
 * Prepares photos for upload. A file is decoded at reduced resolution, re-encoded as JPEG into a
 * cache directory, and given the source file's EXIF orientation tag. prepareFileForUpload does
 * this synchronously and PrepareImageTask does it on a background thread. Both use lessResolution,
 * which sizes the decode with calculateInSampleSize and retries larger sample sizes on
 * OutOfMemoryError, and both use compressBitmap. When a step fails, they return a File for the
 * original path instead.
 */
package com.calvidor.littlehome.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import co.kr.velvetix.photo.model.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageHelper {

    /**
     * Writes the bitmap as JPEG at the given quality (0 to 100 for Bitmap.compress) into newFile.
     * Errors are only printed, so the caller cannot tell whether the file was written. The stream
     * is closed in finally even on failure.
     */
    public static void compressBitmap(Bitmap bitmap, File newFile, int quality) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static File prepareFileForUpload(String uri, int pixelResize, int quality, Context context) {
        // Only the path of the uri string is kept, so it must be a file-style URI whose path
        // BitmapFactory and ExifInterface can read directly.
        String filePath = Uri.parse(uri).getPath();
        Log.i("Image Test", "pixel: " + pixelResize + ", quality: " + quality);
        File newFile;
        try {
            Bitmap bitmap = lessResolution(filePath, pixelResize, pixelResize);
            // A timestamped name in the internal cache directory keeps each new upload file from
            // overwriting an earlier one.
            newFile = new File(context.getCacheDir(), "littlehome" + System.currentTimeMillis() + ".jpg");
            String newFilePath = newFile.getAbsolutePath();

            //compress then save as jpg
            compressBitmap(bitmap, newFile, quality);
            // The bitmap is recycled only after compression has written it out.
            bitmap.recycle();

            //if necessary, set orientation to after compression and save
            ExifInterface originalExif = new ExifInterface(filePath);
            String orientation = originalExif.getAttribute(ExifInterface.TAG_ORIENTATION);

            ExifInterface newExif = new ExifInterface(newFilePath);
            if(orientation != null) {
                newExif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            }
            newExif.saveAttributes();
        } catch (Exception e) {
            // Any failure falls back to the unmodified source file, including a null bitmap from a
            // failed decode.
            newFile = new File(filePath);
        }
        return newFile;
    }


    /**
     * Decodes twice. The first pass uses inJustDecodeBounds to read only the dimensions; the
     * second uses the computed sample size to build the reduced bitmap. decodeFile returns null
     * when the file cannot be decoded.
     */
    public static Bitmap lessResolution(String filePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int inSampleSize = 1;
        try {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            inSampleSize = calculateInSampleSize(options, width, height);
            options.inSampleSize = inSampleSize;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[32 * 1024];
            // This must be reset to false, or the second decode would again return only the
            // bounds.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            Log.i("MemoryTest", "inSampleSize: " + options.inSampleSize);
            e.printStackTrace();
            System.gc();
            try {
                return BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError secondE) {
                // 샘플 크기를 늘려 다시 시도
                inSampleSize = inSampleSize *  2;
                try {
                    options.inSampleSize = inSampleSize;
                    return BitmapFactory.decodeFile(filePath, options);
                } catch (OutOfMemoryError thirdE) {
                    options.inSampleSize = inSampleSize * 2;
                    return BitmapFactory.decodeFile(filePath, options);
                }
            }
        }
    }

    /**
     * Takes the larger of the rounded height and width ratios, so both dimensions come out roughly
     * within the request. For example, a 4000x3000 image with 1000x1000 requested gives ratios 3
     * and 4, so the result is 4. Images already within bounds keep 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight; //height of original image
        final int width = options.outWidth; //width of original image
        int inSampleSize = 1; //scaling factor

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight); //proposed height by using ratio of original height to requested height
            final int widthRatio = Math.round((float) width / (float) reqWidth); //proposed width by using ratio of original width to requested width

            inSampleSize = heightRatio < widthRatio ? widthRatio: heightRatio; //either one proposed height/width

            Log.i("MemoryTest", "inSampleSize1: " + inSampleSize);
            Log.i("MemoryTest", "heightRatio: " + heightRatio);
            Log.i("MemoryTest", "widthRatio: " + widthRatio);
        }

        return inSampleSize;
    }

    /**
     * Rotates by the given degrees into a new bitmap and recycles the source. An orientation of 0
     * or a null bitmap returns the input unchanged.
     */
    private static Bitmap rotateImage(int orientation, Bitmap bitmap) {
        if (bitmap == null) { return null; }

        if(orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotatedBitmap;
        }
        return bitmap;
    }

    /**
     * Runs the same pipeline as prepareFileForUpload off the main thread, writing to the external
     * cache directory. AsyncTask delivers the returned File to onPostExecute.
     */
    public static class PrepareImageTask extends AsyncTask<Void, Void, File> {
        Photo photo;
        int pixel;
        int quality;
        Context context;
        public PrepareImageTask(Photo photo, int pixelResize, int quality, Context context) {
            this.photo = photo;
            this.pixel = pixelResize;
            this.quality = quality;
            this.context = context;
        }

        @Override
        protected File doInBackground(Void... voids) {
            String filePath = Uri.parse(photo.getUri()).getPath();

            //resize and draw image
            Bitmap bitmap = lessResolution(filePath, pixel, pixel);

            File newFile = new File(context.getExternalCacheDir(), "littlehome" + System.currentTimeMillis() + ".jpg");
            String newFilePath = newFile.getAbsolutePath();

            //compress then save as jpg
            compressBitmap(bitmap, newFile, quality);

            // Only the EXIF step is inside this try, so only its failure switches the result to
            // the source file.
            try {
                //if necessary, set orientation to after compression and save
                ExifInterface originalExif = new ExifInterface(filePath);
                String orientation = originalExif.getAttribute(ExifInterface.TAG_ORIENTATION);

                ExifInterface newExif = new ExifInterface(newFilePath);
                if (orientation != null) {
                    newExif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                }
                newExif.saveAttributes();
            } catch (Exception e) {
                newFile = new File(filePath);
            }

            return newFile;
        }
    }
}
