/*
 * Checks that a thumbnail task only sets its bitmap while the view still belongs to its photo.
 * After a second task is made for the same view, the first task's result is dropped, and the
 * second shows the 30-pixel-wide b.png.
 */
package co.kr.velvetix.photo.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import co.kr.velvetix.photo.TestImages;
import co.kr.velvetix.photo.model.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapWorkerTaskTest {

    @Test
    public void thumbnailGoesOnlyToTheViewStillTaggedWithItsPhoto() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestImages.gallery();
        ImageView view = new ImageView(context);
        BitmapWorkerTask stale = new BitmapWorkerTask(Photo.createFromImageId(context, 1), view);
        BitmapWorkerTask current = new BitmapWorkerTask(Photo.createFromImageId(context, 2), view);

        // Runnable::run makes the background work run at once on the test thread. The result is
        // delivered through the main looper, so it only lands after idle().
        stale.executeOnExecutor(Runnable::run, context.getContentResolver());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getDrawable());
        current.executeOnExecutor(Runnable::run, context.getContentResolver());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }
}
