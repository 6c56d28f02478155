/*
 * Runs the sample app's round trip with the photo picker. Its button starts PhotoActivity for a
 * result, two photos are picked and confirmed, and the result is handed back and reported in a
 * toast. Opening the picker again brings back the same selection in the same order.
 */
package co.kr.velvetix.photoviewer.test;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import co.kr.velvetix.photo.TestImages;
import co.kr.velvetix.photoviewer.PhotoActivity;
import co.kr.velvetix.photoviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SampleTest {

    @Test
    public void pickTwoPhotosAndOpenThemAgain() throws Exception {
        TestImages.gallery();
        MainActivity sample = Robolectric.buildActivity(MainActivity.class).setup().get();

        sample.findViewById(R.id.btnPhotoActivity).performClick();
        Intent started = shadowOf(sample).getNextStartedActivityForResult().intent;
        assertEquals(PhotoActivity.class.getName(), started.getComponent().getClassName());
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, started).setup().get();
        GridView grid = photos.findViewById(R.id.gvPhoto);
        // Cell 0 is photo 3 and cell 2 is photo 1, so the picks are 3 then 1.
        grid.getChildAt(0).findViewById(R.id.btnPhoto).performClick();
        grid.getChildAt(2).findViewById(R.id.btnPhoto).performClick();
        photos.findViewById(R.id.btnDone).performClick();

        ShadowActivity done = shadowOf(photos);
        // Robolectric does not pass results between activities on its own, so the picker's result
        // code and intent are delivered to the sample by hand.
        shadowOf(sample).receiveResult(started, done.getResultCode(), done.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" Selected 2 items.", ShadowToast.getTextOfLatestToast());

        // The button opens the picker again with the two selected, in their order.
        sample.findViewById(R.id.btnPhotoActivity).performClick();
        PhotoActivity again = Robolectric.buildActivity(PhotoActivity.class,
                shadowOf(sample).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(Arrays.asList(3L, 1L), again.getSelectedPhotoList());
        grid = again.findViewById(R.id.gvPhoto);
        // Photo 1 was picked second, so its cell shows 2.
        assertEquals("2", ((TextView) grid.getChildAt(2).findViewById(R.id.tvCount)).getText().toString());
    }
}
