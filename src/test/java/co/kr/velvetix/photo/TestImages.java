package co.kr.velvetix.photo;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.robolectric.RuntimeEnvironment;

import littlehome.host.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Small image files for the tests. */
public final class TestImages {

    /** A w x h JPEG (PNG for a .png name), EXIF-tagged with the orientation unless it is 0. */
    public static File write(File dir, String name, int w, int h, int orientation) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                    .compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** The gallery: a.jpg (40x20, id 1), b.png (30x30, id 2), c.jpg (40x20 turned 90 by EXIF, id 3). */
    public static File gallery() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery");
        write(dir, "a.jpg", 40, 20, 0);
        write(dir, "b.png", 30, 30, 0);
        write(dir, "c.jpg", 40, 20, ExifInterface.ORIENTATION_ROTATE_90);
        MediaStoreProvider.register(dir);
        return dir;
    }
}
