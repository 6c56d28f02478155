/*
 * Robolectric tests of PhotoActivity's grid over the three-image test gallery: its layout, ordered
 * selection with a limit, and opening the detail viewer. setUp edits the first photo between
 * create and start, then drains the main looper. The helpers read views inside grid cells and poll
 * for loaded images.
 */
package co.kr.velvetix.photoviewer;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.velvetix.photo.TestImages;
import co.kr.velvetix.photo.model.Photo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivityTest {
    private static final int ALL = PhotoActivity.ALL_PHOTOS_BUCKET_ID;
    private PhotoActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        TestImages.gallery();
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class).create();
        activity = controller.get();
        // c.jpg (first cell) without a thumbnail path: the grid asks MediaStore for its thumbnail.
        activity.getBucket(ALL).getPhotoList().get(0).setThumbnail(null);
        // Started only after the edit above, so the adapter binds that photo with no thumbnail
        // path.
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        grid = activity.findViewById(R.id.gvPhoto);
    }

    private View cell(int position, int id) {
        // Positions are child indexes of the visible grid. They match adapter positions here
        // because the grid is never scrolled.
        return grid.getChildAt(position).findViewById(id);
    }

    private String badge(int position) {
        // Drained first so badge updates posted to the main looper, such as those from a
        // broadcast, are shown before reading.
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = (TextView) cell(position, R.id.tvCount);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** Picasso loads off the main thread. */
    private static void waitForImage(ImageView image) throws InterruptedException {
        // At most 100 rounds of a 20 ms sleep plus 50 ms of looper time, about 2 s of real
        // waiting. The caller's assertion then reports a timeout.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void gridShowsSquareThumbnailsInThreeColumns() throws Exception {
        assertEquals(3, grid.getNumColumns());
        assertEquals(3, grid.getChildCount());
        ImageView first = (ImageView) cell(0, R.id.ivPhoto), second = (ImageView) cell(1, R.id.ivPhoto);
        // Each cell is a third of the screen width, and square.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 3, second.getWidth());
        assertEquals(second.getWidth(), second.getHeight());
        // The MediaStore thumbnail of c.jpg (40x20) turned by its orientation (90).
        assertEquals(20, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
        waitForImage(second);
        assertNotNull(second.getDrawable());
    }

    @Test
    public void tapsSelectInOrderWithinTheLimit() {
        // Cell 2 is tapped, then cell 0, so they get 1 and 2. Unselecting cell 2 moves cell 0 down
        // to 1.
        cell(2, R.id.btnPhoto).performClick();
        cell(0, R.id.btnPhoto).performClick();
        assertEquals("1", badge(2));
        assertEquals("2", badge(0));
        cell(2, R.id.btnPhoto).performClick();
        assertEquals("", badge(2));
        assertEquals("1", badge(0));

        // A selection made elsewhere reaches the grid through the broadcast; the limit holds.
        activity.maxSelectCount = 2;
        // With one photo selected and the limit at 2, a second selection is accepted and numbered
        // 2.
        assertTrue(activity.setSelected(ALL, (Photo) cell(1, R.id.btnPhoto).getTag()));
        assertEquals("2", badge(1));
        // A third is refused, shows the limit toast and leaves the cell unnumbered.
        assertFalse(activity.setSelected(ALL, (Photo) cell(2, R.id.btnPhoto).getTag()));
        assertEquals("You can select up to 2 photos.", ShadowToast.getTextOfLatestToast());
        assertEquals("", badge(2));
    }

    @Test
    public void detailButtonShowsThatPhotoUpright() throws Exception {
        cell(0, R.id.btnPhoto).performClick();
        cell(0, R.id.btnShowDetail).performClick();

        // The viewer is built from the intent the grid started.
        FragmentViewerActivity viewer = Robolectric.buildActivity(FragmentViewerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        PhotoDetailFragment detail = (PhotoDetailFragment) viewer.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Cell 0 holds c.jpg, id 3.
        assertEquals(3, detail.photo.getId());
        assertEquals("Selected 1", ((TextView) viewer.findViewById(R.id.tvSelected)).getText().toString());
        ImageView image = viewer.findViewById(R.id.ivPhotoDetail);
        waitForImage(image);
        // c.jpg is 40x20 with a 90-degree EXIF tag, so shown upright it is taller than wide.
        assertTrue(image.getDrawable().getIntrinsicWidth() < image.getDrawable().getIntrinsicHeight());
    }
}
