/*
 * Checks that MediaUtils classifies MIME types case-insensitively. It also checks that the cursor,
 * thumbnail and bucket lookups return null or the empty bucket id for a non-media type, even with
 * null first arguments.
 */
package com.calvidor.littlehome.helper.mediapicker.utils;

import com.calvidor.littlehome.helper.mediapicker.model.Bucket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    @Test
    public void typeByMimeAndNothingForFiles() {
        assertEquals("image", MediaUtils.getType("IMAGE/PNG"));
        assertEquals("video", MediaUtils.getType("video/mp4"));
        assertEquals("file", MediaUtils.getType("application/pdf"));
        // A file is no MediaStore row: nothing is asked of the resolver or the cursor.
        assertNull(MediaUtils.getMediaCursor(null, 1, "application/pdf"));
        assertNull(MediaUtils.getMediaThumbnailCursor(null, 1, "application/pdf"));
        assertNull(MediaUtils.getThumbnailPath(null, 1, "application/pdf"));
        // Bucket lookups for a non-media type give the empty-bucket id and a null name.
        assertEquals(Bucket.EMPTY_MEDIA_BUCKET_ID, MediaUtils.getMediaBucketId(null, "text/plain"));
        assertNull(MediaUtils.getMediaBucketName(null, "text/plain"));
    }
}
