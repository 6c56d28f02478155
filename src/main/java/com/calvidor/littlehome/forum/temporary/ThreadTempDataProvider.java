/*
 * Serves the thread_temp_data table through content URIs: the collection URI for inserts and bulk
 * access, an id URI for one row, and the bare base URI to wipe the whole database file. Query,
 * update and row deletes turn their URI into a SelectionBuilder via buildSimpleSelection. That
 * builder fixes the table and, for an id URI, an _id filter that the caller's selection is added
 * to. The database helper is created in onCreate and replaced whenever the database is wiped.
 */
package com.calvidor.littlehome.forum.temporary;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.calvidor.littlehome.util.SelectionBuilder;

import java.util.ArrayList;

public class ThreadTempDataProvider extends ContentProvider {

    private ThreadTempDataDatabase openHelper;

    /**
     * Match codes returned by sUriMatcher; only their distinctness matters.
     */
    private static final int THREAD_TEMP_DATAS = 200;
    private static final int THREAD_TEMP_DATA_ID = 205;
    private static final UriMatcher sUriMatcher = buildUriMatcher();


    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(ThreadTempDataContract.CONTENT_AUTHORITY, "threadTempDatas", THREAD_TEMP_DATAS);
        // The * wildcard accepts any single segment, so a non-numeric id matches here and only
        // fails later in getId.
        matcher.addURI(ThreadTempDataContract.CONTENT_AUTHORITY, "threadTempDatas/*", THREAD_TEMP_DATA_ID);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        openHelper = new ThreadTempDataDatabase(getContext());
        return true;
    }



    /**
     * Closes before deleting so no open handle points at the removed file. The fresh helper
     * recreates the table lazily on the next getWritableDatabase or getReadableDatabase call.
     */
    private void deleteDatabase() {
        openHelper.close();
        ThreadTempDataDatabase.deleteDatabase(getContext());
        openHelper = new ThreadTempDataDatabase(getContext());
    }



    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {

            case THREAD_TEMP_DATAS:
                return ThreadTempDataContract.ThreadTempData.CONTENT_TYPE;

            case THREAD_TEMP_DATA_ID:
                return ThreadTempDataContract.ThreadTempData.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Any unknown URI makes buildSimpleSelection throw UnsupportedOperationException before
        // the query runs.
        final SQLiteDatabase db = openHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        SelectionBuilder builder = buildSimpleSelection(uri);

        Cursor cursor = builder.where(selection, selectionArgs)
                .query(db, false, projection, sortOrder, null);
        Context ctx = getContext();
        if (null != ctx) {
            cursor.setNotificationUri(ctx.getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case THREAD_TEMP_DATAS: {
                // Only the collection URI accepts inserts. insertOrThrow raises SQLException
                // instead of returning -1, and the new row's URI is built from its id.
                long _id = db.insertOrThrow(ThreadTempDataDatabase.Tables.THREAD_TEMP_DATA, null, values);
                notifyChange(uri);
                return ThreadTempDataContract.ThreadTempData.buildThreadTempDataUri(_id);
            }
            default: {
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
            }
        }
    }



    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int retVal;
        // The bare base URI deletes the database file rather than rows and reports 1 whatever the
        // row count was.
        if(uri.equals(ThreadTempDataContract.BASE_CONTENT_URI))
        {
            deleteDatabase();
            retVal = 1;
            notifyChange(uri);
        }
        else
        {
            final SQLiteDatabase db = openHelper.getWritableDatabase();

            SelectionBuilder builder = buildSimpleSelection(uri);
            int match = sUriMatcher.match(uri);
            retVal = builder.where(selection, selectionArgs).delete(db);
            notifyChange(uri);
        }
        return retVal;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // All operations run in one transaction on the helper's shared database, which the nested
        // insert, update and delete calls also obtain. If any operation throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back everything. results is
        // passed to each operation so it can resolve back-references to earlier results.
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = openHelper.getWritableDatabase();

        SelectionBuilder builder = buildSimpleSelection(uri);
        // With no selection, a collection URI updates every row, while an id URI limits the update
        // to that row.
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        notifyChange(uri);
        return retVal;
    }

    /**
     * Example: .../threadTempDatas/42 gives table thread_temp_data with "_id=?" bound to 42, while
     * .../threadTempDatas gives the table with no filter.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        int match = sUriMatcher.match(uri);
        switch (match) {

            case THREAD_TEMP_DATA_ID: {
                Long id = ThreadTempDataContract.ThreadTempData.getId(uri);
                return builder.table(ThreadTempDataDatabase.Tables.THREAD_TEMP_DATA)
                        .where(ThreadTempDataContract.ThreadTempData._ID + "=?", Long.toString(id));
            }

            case THREAD_TEMP_DATAS:
                return builder.table(ThreadTempDataDatabase.Tables.THREAD_TEMP_DATA);


            default: {
                throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
            }
        }
    }

    // Change notification is intentionally a no-op.
    private void notifyChange(Uri uri) {
    }
}
