/*
 * Unit-tests ThreadInfo, the forum draft model. It covers when content counts as empty or as
 * edited against an original, how images are numbered and replaced by uploaded copies, and that a
 * Parcel round trip keeps flags, posts and images. Each test image gets a local photo id and a
 * server image id.
 */
package com.calvidor.littlehome.forum.upload.model;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ThreadInfoTest {

    private static ThreadImage image(int photoId, long serverId) {
        ThreadImage t = new ThreadImage();
        t.image = new ImageInfo();
        t.image.setPhotoId(photoId);
        t.image.image_id_server = serverId;
        return t;
    }

    private static Post post(String html) {
        Post p = new Post();
        p.raw_html = html;
        return p;
    }

    @Test
    public void emptyAndEditedContent() {
        ThreadInfo info = new ThreadInfo(), original = new ThreadInfo();
        // A whitespace title and a paragraph holding only a space count as empty; adding any image
        // makes the draft non-empty.
        info.title = original.title = " \n";
        info.main_post = post("<p> </p>");
        assertTrue(info.isEmptyContent());
        info.addThreadImage(image(1, 0));
        assertFalse(info.isEmptyContent());

        original.main_post = post("<p> </p>");
        original.addThreadImage(image(2, 8));
        assertFalse(info.isEditedContent(original)); // images compare by id (still 0)
        // After setImageId the original's image id is no longer 0, so the image lists now differ.
        original.setImageId();
        assertTrue(info.isEditedContent(original));
        // Resetting that id to 0 makes the images equal again, so the new negative_post alone must
        // count as an edit.
        original.thread_images.get(0).image.setId(0);
        original.negative_post = post("<p>no</p>");
        assertTrue(info.isEditedContent(original));
        assertTrue(info.isEditedContent(new ThreadInfo())); // an original saved without a title
        // Two blank drafts are not edited.
        assertFalse(new ThreadInfo().isEditedContent(new ThreadInfo()));
    }

    @Test
    public void imageOrderMergeAndCounts() {
        ThreadInfo info = new ThreadInfo();
        info.addThreadImage(image(1, 0));
        info.addThreadImage(image(2, 0));
        info.addThreadImage(image(2, 0));
        // Numbering starts at 1, so the third image gets order_in_thread 3.
        info.setImageIndex();
        assertEquals(3, info.thread_images.get(2).order_in_thread);
        ThreadImage uploaded = image(2, 50);
        // uploaded replaces the entry at index 1, the first with photo 2; the uploaded count of 1
        // shows the duplicate at index 2 was not replaced too.
        info.mergeThreadImage(uploaded);
        info.mergeThreadImage(image(9, 60)); // no such photo: nothing added
        assertSame(uploaded, info.thread_images.get(1));
        assertEquals(1, info.getUploadedImageCount());
        // The other two images still have no server id, so not every upload is finished.
        assertFalse(info.isAllImageUploadFinished());
    }

    @Test
    public void parcelRoundTripKeepsPostsAndImages() {
        ThreadInfo info = new ThreadInfo();
        info.threadTempDataId = 4;
        info.is_short = true;
        info.tip_post = post("<p>tip</p>");
        info.addThreadImage(image(7, 70));
        info.setImageIndex();
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewind to the start, otherwise createFromParcel would read from past the written data.
        parcel.setDataPosition(0);
        ThreadInfo copy = ThreadInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(4, copy.threadTempDataId);
        assertTrue(copy.is_short);
        // main_post was never set and stays null after the round trip.
        assertNull(copy.main_post);
        assertEquals("<p>tip</p>", copy.tip_post.raw_html);
        ThreadImage image = copy.thread_images.get(0);
        assertEquals(1, image.order_in_thread);
        assertEquals(70, image.image.getImageIdServer());
    }
}
