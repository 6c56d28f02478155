/*
 * Tests ThreadTempStorage, which keeps a forum thread draft in memory as a ThreadInfo, in
 * preferences and as JSON rows in a database. setUp clears stored drafts and Crashlytics' recorded
 * exceptions, so each test starts empty. The tests follow a draft through create, save, restore,
 * count and delete. They merge selected photos with already known images, and merge images and a
 * review meta id into the stored row instead of the in-memory draft.
 */
package com.calvidor.littlehome.forum.temporary;

import com.calvidor.littlehome.forum.upload.model.ImageInfo;
import com.calvidor.littlehome.forum.upload.model.ThreadImage;
import com.calvidor.littlehome.forum.upload.model.ThreadInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import co.kr.velvetix.photo.model.Photo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ThreadTempStorageTest {
    private final ThreadTempStorage storage = ThreadTempStorage.getInstance();

    @Before
    public void setUp() {
        storage.clearThreadTempData();
        FirebaseCrashlytics.getInstance().reset();
    }

    private ThreadInfo draft() {
        // Read through the storage on every use instead of cached, because create, restore and
        // clear change the draft it returns.
        return storage.getThreadTempThreadInfo();
    }

    /**
     * photoId identifies a photo picked on the device, serverId an image already on the server; in
     * these tests the unset one is 0.
     */
    private static ThreadImage image(int photoId, long serverId) {
        ThreadImage t = new ThreadImage();
        t.image = new ImageInfo();
        t.image.photo_id = photoId;
        t.image.image_id_server = serverId;
        return t;
    }

    @Test
    public void draftIsCreatedSavedRestoredCountedAndDeleted() {
        // The JSON string seeds the new draft, so its title reads back as "first".
        storage.createThreadTempData(3, 0, "{\"title\":\"first\"}");
        assertEquals("first", draft().title);
        assertTrue(storage.hasThreadTempDataForThreadTempDataId());
        draft().title = "second";
        storage.saveThreadTempThreadInfo();

        // After the in-memory draft is dropped, hasThreadTempData must still be true and restore
        // must bring back the saved title "second".
        storage.setThreadTempThreadInfo(null); // a restart: only the preferences remain
        assertTrue(storage.hasThreadTempData());
        storage.restoreThreadTempThreadInfo();
        assertEquals("second", draft().title);

        storage.createThreadTempData(0, 0, null);
        storage.createThreadTempData(0, 0, null);
        assertEquals(2, storage.getThreadTempDataCount()); // three rows, the open one left out
        // Deleting the open draft's row removes it from the database but leaves the count at 2,
        // since that row was not counted.
        storage.deleteThreadTempDataFromDatabase(draft());
        assertFalse(storage.hasThreadTempDataForThreadTempDataId());
        assertEquals(2, storage.getThreadTempDataCount());

        storage.clearThreadTempData();
        // After a clear the draft is empty and nothing is stored; setting its id to 7 is then
        // enough for both checks below to be true.
        assertTrue(storage.isEmpty(draft()));
        assertFalse(storage.hasThreadTempData());
        draft().id = 7;
        assertTrue(storage.hasThreadTempDataForReviewThreadId(7) && storage.hasThreadTempData());
    }

    @Test
    public void selectedPhotosKeepMatchedEntriesInSelectionOrder() {
        // uploaded is photo 11 already on the server as 101, image(12, 0) a local photo that will
        // not be selected again, onServer an image known only by server id 103.
        ThreadImage uploaded = image(11, 101), onServer = image(0, 103);
        storage.mergeThreadImagesToTempThreadInfo(new ArrayList<>(Arrays.asList(uploaded, image(12, 0), onServer)));
        Photo fresh = new Photo(), server = new Photo(), picked = new Photo();
        fresh.setId(13);
        fresh.setUri("file:///sdcard/13.jpg");
        server.setImageIdServer(103);
        picked.setId(11);
        // Selected order is fresh, server, picked: the result follows it, drops photo 12, reuses
        // existing entries matched by server id or photo id, and builds a new entry carrying
        // uri_string for the unmatched photo 13.
        storage.mergeSelectedPhotoListToTempThreadInfo(new ArrayList<>(Arrays.asList(fresh, server, picked)));

        ArrayList<ThreadImage> merged = draft().thread_images;
        assertEquals(3, merged.size());
        assertEquals(13, merged.get(0).image.getPhotoId());
        assertEquals("file:///sdcard/13.jpg", merged.get(0).image.uri_string);
        assertSame(onServer, merged.get(1));
        assertSame(uploaded, merged.get(2));
    }

    @Test
    public void imagesAndReviewMetaMergeIntoTheStoredDraft() {
        storage.createThreadTempData(0, 0, "{\"title\":\"stored\"}");
        // Kept now because the later createThreadTempData replaces the draft.
        long id = draft().threadTempDataId;
        storage.saveThreadTempThreadInfo();
        // This in-memory change is never saved, so the row still says "stored" afterwards, showing
        // the merges read the database JSON.
        draft().title = "unsaved";
        ArrayList<ThreadImage> images = new ArrayList<>(Arrays.asList(image(5, 0)));
        storage.mergeThreadImagesToThreadTempDataFromDatabase(images);
        storage.mergeReviewMetaToThreadTempDataFromDatabase(9);
        ThreadInfo row = new Gson().fromJson(storage.getThreadTempJsonString(id), ThreadInfo.class);
        assertEquals("stored", row.title);
        assertEquals(5, row.thread_images.get(0).image.getPhotoId());
        assertEquals(9, row.review_meta);

        storage.createThreadTempData(0, 0, null); // a row without JSON is left alone, the images' failure reported
        storage.mergeThreadImagesToThreadTempDataFromDatabase(images);
        storage.mergeReviewMetaToThreadTempDataFromDatabase(9);
        // The row without JSON stays an empty string, and exactly one exception is recorded across
        // both merges.
        assertEquals("", storage.getThreadTempJsonString(draft().threadTempDataId));
        assertEquals(1, FirebaseCrashlytics.getInstance().getRecordedExceptions().size());
    }
}
