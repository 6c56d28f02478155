/*
 * Drives the thread-temp content provider through the app's ContentResolver. It covers updates and
 * deletes on a row URI, a batch that must roll back when one operation fails, and deleting
 * everything through the base URI. It also checks that an insert on a row URI is refused. Rows
 * here carry only REVIEW_META_ID, and count() runs a full query sorted by creation time.
 */
package com.calvidor.littlehome.forum.temporary;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import com.calvidor.littlehome.App;
import com.calvidor.littlehome.forum.temporary.ThreadTempDataContract.ThreadTempData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ThreadTempDataProviderTest {
    private final ContentResolver resolver = App.getAppContext().getContentResolver();

    private Uri insert(int meta) {
        ContentValues v = new ContentValues();
        v.put(ThreadTempData.REVIEW_META_ID, meta);
        return resolver.insert(ThreadTempData.CONTENT_URI, v);
    }

    private int count() {
        // Try-with-resources closes the cursor even if getCount throws.
        try (Cursor c = resolver.query(ThreadTempData.CONTENT_URI, null, null, null, ThreadTempData.SORT_BY_CREATED_AT)) {
            return c.getCount();
        }
    }

    @Test
    public void selectionsBatchWholeDatabaseAndRefusal() throws Exception {
        Uri first = insert(1), second = insert(2);
        ContentValues v = new ContentValues();
        v.put(ThreadTempData.JSON_STRING, "{}");
        // A row URI plus a selection matches only when both agree: row second with
        // review_meta_id=1 updates nothing, with 2 it updates one row.
        assertEquals(0, resolver.update(second, v, "review_meta_id=?", new String[]{"1"})); // id AND selection
        assertEquals(1, resolver.update(second, v, "review_meta_id=?", new String[]{"2"}));
        assertEquals(1, resolver.delete(first, null, null));

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(ThreadTempData.CONTENT_URI).withValues(v).build());
        // This assert expects 5 rows while far fewer exist, so applyBatch throws
        // OperationApplicationException.
        batch.add(ContentProviderOperation.newAssertQuery(ThreadTempData.CONTENT_URI).withExpectedCount(5).build());
        try {
            resolver.applyBatch(ThreadTempDataContract.CONTENT_AUTHORITY, batch);
            fail();
        } catch (OperationApplicationException expected) {
        }
        // Only row second is left, so the batch's insert did not survive its failure and the batch
        // applies as a unit.
        assertEquals(1, count()); // the batch's insert is rolled back

        // Deleting through BASE_CONTENT_URI reports 1 and leaves no rows.
        assertEquals(1, resolver.delete(ThreadTempDataContract.BASE_CONTENT_URI, null, null));
        assertEquals(0, count());
        // The next insert gets row id 1 again rather than continuing the old numbering.
        assertEquals(ThreadTempData.buildThreadTempDataUri(1), insert(3)); // a new database
        try {
            // An insert aimed at a row URI must throw UnsupportedOperationException.
            resolver.insert(second, v);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
