/*
 * Robolectric tests, with native graphics so images are really decoded, of the Photo and Bucket
 * models. They build photos from the test gallery and from a server id, and round-trip a Bucket
 * through Java serialization.
 */
package co.kr.velvetix.photo.model;

import android.content.Context;
import android.net.Uri;

import co.kr.velvetix.photo.TestImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.*;
import java.util.Locale;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    @Test
    public void photoFromTheGalleryRowOrTheServerId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = TestImages.gallery();

        // Id 3 is c.jpg, written with an EXIF 90-degree rotation, hence the orientation of 90.
        Photo photo = Photo.createFromImageId(context, 3);
        assertEquals(3, photo.getId());
        assertEquals(Uri.fromFile(new File(dir, "c.jpg")).toString(), photo.getUri());
        assertEquals(90, photo.getOrientation());
        // The bucket id is the hash of the lowercased folder path, and its name is the folder's
        // last part.
        assertEquals(dir.getPath().toLowerCase(Locale.ROOT).hashCode(), photo.getBucket().getId());
        assertEquals("gallery", photo.getBucket().getBucketName());
        assertTrue(new File(photo.getThumbnail()).isFile());
        // An id not in the gallery yields null rather than a photo.
        assertNull(Photo.createFromImageId(context, 99));

        // A photo known only by its server id has no local id and sits in the empty bucket.
        Photo server = Photo.createFromImageIdServer(context, 77);
        assertEquals(77, server.getImageIdServer());
        assertEquals(Photo.INVALID_PHOTO_ID, server.getId());
        assertEquals(Bucket.EMPTY_PHOTO_BUCKET_ID, server.getBucket().getId());
    }

    @Test
    public void bucketCountStaysAtZeroAndPhotosComeBackEmpty() throws Exception {
        Bucket bucket = new Bucket(5);
        bucket.addPhoto(new Photo());
        // Subtracting at zero leaves the count at 0, so the add that follows makes it 1. The photo
        // list does not survive serialization.
        bucket.subSelectedCount();
        bucket.addSelectedCount();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(bucket);

        Bucket copy = (Bucket) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(5, copy.getId());
        assertEquals(1, copy.getSelectedCount());
        assertTrue(copy.getPhotoList().isEmpty());
    }
}
