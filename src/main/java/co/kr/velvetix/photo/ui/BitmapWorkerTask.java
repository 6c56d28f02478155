/*
 * Loads a MediaStore micro thumbnail for a photo off the main thread and shows it in an ImageView
 * only if that view still exists and is still tagged with the same photo.
 */
package co.kr.velvetix.photo.ui;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import co.kr.velvetix.photo.model.Photo;

import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<ContentResolver, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;
    private Photo photo;

    public BitmapWorkerTask(Photo photo, ImageView imageView) {
        // Tagging here lets onPostExecute detect a view that was given another photo before the
        // load finished.
        imageView.setTag(photo);
        this.photo = photo;
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(ContentResolver... contentResolver) {
        return MediaStore.Images.Thumbnails.getThumbnail(contentResolver[0], photo.getId(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                // Photo does not override equals, so this matches only the very Photo instance
                // that was tagged.
                if (photo.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
