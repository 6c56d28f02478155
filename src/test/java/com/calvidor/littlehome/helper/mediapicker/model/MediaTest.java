/*
 * Builds Media objects from gallery rows registered with MediaStoreProvider and from a server id
 * alone, then round-trips one through a Parcel. Row 3 is c.jpg with orientation 90 and row 4 is
 * the added d.mp4. A MIME type that is neither image nor video, or an id with no row, gives null.
 * The expected bucket has the hash of the lower-cased folder path as its id and gallery as its
 * name.
 */
package com.calvidor.littlehome.helper.mediapicker.model;

import android.content.Context;
import android.os.Parcel;

import co.kr.velvetix.photo.TestImages;
import littlehome.host.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    @Test
    public void mediaFromImageAndVideoRowsOrTheServerIdAndBackFromAParcel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = TestImages.gallery();
        // Created before register, so the registered rows include it as id 4.
        new File(dir, "d.mp4").createNewFile();
        MediaStoreProvider.register(dir);
        // String.hashCode of the path lower-cased in the root locale, the same rule the bucket id
        // is expected to follow.
        int bucketId = dir.getPath().toLowerCase(Locale.ROOT).hashCode();

        Media image = Media.createFromMediaId(context, 3, "image/jpeg");
        assertEquals(new File(dir, "c.jpg").getPath(), image.getData());
        assertEquals(90, image.getOrientation());
        assertTrue(new File(image.getThumbnail()).isFile());
        assertEquals(bucketId, image.getBucket().getId());
        assertEquals("gallery", image.getBucket().getBucketName());
        Media video = Media.createFromMediaId(context, 4, "video/mp4");
        assertEquals("video/mp4", video.getMimeType());
        assertEquals(new File(dir, "d.mp4").getPath(), video.getData());
        // Row 4 requested as a PDF gives null, and an id with no row gives null too.
        assertNull(Media.createFromMediaId(context, 4, "application/pdf"));
        assertNull(Media.createFromMediaId(context, 99, "image/jpeg"));

        // A media known only by its server id gets INVALID_MEDIA_ID as its local id and the empty
        // bucket.
        Media server = Media.createFromMediaIdServer(context, 55);
        assertEquals(55, server.getMediaIdServer());
        assertEquals(Media.INVALID_MEDIA_ID, server.getId());
        assertEquals(Bucket.EMPTY_MEDIA_BUCKET_ID, server.getBucket().getId());

        // Parcel round trip; the bucket comes without its media list.
        image.setFilter(2);
        image.setMediaIdServer(9);
        image.getBucket().addMedia(image);
        image.getBucket().addSelectedCount();
        Parcel parcel = Parcel.obtain();
        image.writeToParcel(parcel, 0);
        // Rewinds to the start before reading; otherwise CREATOR would begin reading past the
        // written data.
        parcel.setDataPosition(0);
        Media copy = Media.CREATOR.createFromParcel(parcel);
        // Expected values in field order: id, filter, orientation, data, uri, MIME type,
        // thumbnail, thumbnail id 3, and server id.
        assertArrayEquals(new Object[]{3L, 2, 90, image.getData(), image.getUri(), "image/jpeg", image.getThumbnail(), 3L, 9L},
                new Object[]{copy.getId(), copy.getFilter(), copy.getOrientation(), copy.getData(), copy.getUri(),
                        copy.getMimeType(), copy.getThumbnail(), copy.getThumbnailId(), copy.getMediaIdServer()});
        assertEquals(bucketId + " gallery 1", copy.getBucket().getId() + " " + copy.getBucket().getBucketName()
                + " " + copy.getBucket().getSelectedCount());
        assertTrue(copy.getBucket().getMediaList().isEmpty());
    }
}
