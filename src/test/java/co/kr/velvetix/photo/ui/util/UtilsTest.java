/*
 * Checks how EXIF orientation tags map to rotation degrees, and that rotateImage turns a bitmap by
 * its file's tag.
 */
package co.kr.velvetix.photo.ui.util;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import co.kr.velvetix.photo.TestImages;
import co.kr.velvetix.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    @Test
    public void exifOrientationTurnsTheBitmap() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Each pair is a tag value and the expected degrees. A horizontal flip and an untagged
        // file both give 0.
        int[][] cases = {{ExifInterface.ORIENTATION_ROTATE_90, 90}, {ExifInterface.ORIENTATION_ROTATE_180, 180},
                {ExifInterface.ORIENTATION_ROTATE_270, 270}, {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0}, {0, 0}};
        for (int[] c : cases) {
            // Files are named after the tag value, so 6.jpg carries ORIENTATION_ROTATE_90 and
            // 0.jpg carries no tag.
            assertEquals(c[1], Utils.getImageOrientation(TestImages.write(dir, c[0] + ".jpg", 4, 2, c[0]).getPath()));
        }

        Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // Turning 40x20 by 90 gives 20x40, and the input bitmap is recycled.
        Bitmap turned = Utils.rotateImage(dir + "/6.jpg", wide);
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertTrue(wide.isRecycled());
        Bitmap upright = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // With no rotation, or no file at all, the same bitmap object comes back.
        assertSame(upright, Utils.rotateImage(dir + "/0.jpg", upright));
        assertSame(upright, Utils.rotateImage(dir + "/missing.jpg", upright));
        assertEquals(20, ImageUtils.rotate(upright, 270).getWidth());
    }
}
