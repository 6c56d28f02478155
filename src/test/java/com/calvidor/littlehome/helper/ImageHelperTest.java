/*
 * Checks ImageHelper's upload preparation on a native-graphics run, both through the static
 * prepareFileForUpload call and through PrepareImageTask. A readable JPEG comes back shrunk with
 * its EXIF orientation kept, while a file that does not decode comes back as the same File. The
 * static path writes into the cache dir and the task writes into the external cache dir, which
 * assertPrepared checks through the parent folder.
 */
package com.calvidor.littlehome.helper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import co.kr.velvetix.photo.TestImages;
import co.kr.velvetix.photo.model.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** 400x200 halved twice: a 100x50 JPEG in that folder, still tagged as turned 90 degrees. */
    private static void assertPrepared(File prepared, File folder) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // A bounds-only decode fills in the size and MIME type without loading pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(prepared.getPath(), bounds);
        assertEquals(folder + " image/jpeg 100x50 6", prepared.getParent() + " " + bounds.outMimeType + " " + bounds.outWidth
                + "x" + bounds.outHeight + " " + new ExifInterface(prepared.getPath()).getAttribute(ExifInterface.TAG_ORIENTATION));
    }

    @Test
    public void preparedFilesAreResizedAndKeepTheOrientation() throws Exception {
        File source = TestImages.write(context.getFilesDir(), "big.jpg", 400, 200, ExifInterface.ORIENTATION_ROTATE_90);
        // Plain text under a .jpg name gives a file that exists but does not decode.
        File broken = Files.write(new File(context.getFilesDir(), "broken.jpg").toPath(), "not an image".getBytes()).toFile();
        assertPrepared(ImageHelper.prepareFileForUpload(Uri.fromFile(source).toString(), 100, 80, context), context.getCacheDir());
        assertEquals(broken, ImageHelper.prepareFileForUpload(Uri.fromFile(broken).toString(), 100, 80, context));

        Photo photo = new Photo();
        photo.setData(source.getPath());
        // Running on the calling thread makes the task finish before get(), so get() returns the
        // prepared File at once.
        assertPrepared(new ImageHelper.PrepareImageTask(photo, 100, 80, context).executeOnExecutor(Runnable::run).get(),
                context.getExternalCacheDir());
        photo.setData(broken.getPath());
        assertEquals(broken, new ImageHelper.PrepareImageTask(photo, 100, 80, context).executeOnExecutor(Runnable::run).get());
    }
}
