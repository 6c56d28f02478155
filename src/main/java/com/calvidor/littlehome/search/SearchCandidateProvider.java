/*
 * ContentProvider exposing the two search tables through ContentResolver. Each URI is matched by
 * sUriMatcher to a code. buildSimpleSelection turns that code into a SelectionBuilder on the right
 * table, adding an _id filter for item URIs, and query, delete and update then add the caller's
 * selection. Writes call notifyChange on the URI so cursors registered in query can requery.
 * applyBatch runs operations inside one database transaction.
 */
package com.calvidor.littlehome.search;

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
import android.provider.BaseColumns;

import com.calvidor.littlehome.util.SelectionBuilder;

import java.util.ArrayList;

public class SearchCandidateProvider extends ContentProvider {

    private SearchCandidateDatabase openHelper;

    /**
     * The match codes below are compile-time constants, so they already have their values when
     * this static initializer runs, even though they are declared after it.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    private static final int SEARCH_HISTORYS = 100;
    private static final int SEARCH_HISTORY_ID = 101;

    private static final int SEARCH_SUGGESTIONS = 200;
    private static final int SEARCH_SUGGESTION_ID = 201;

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        final String authority = SearchCandidateContract.CONTENT_AUTHORITY;

        matcher.addURI(authority, "search_historys", SEARCH_HISTORYS);
        // "*" matches any single segment, not only digits. A URI like search_historys/abc still
        // matches, and "abc" is bound as the _id argument, matching no row.
        matcher.addURI(authority, "search_historys/*", SEARCH_HISTORY_ID);
        matcher.addURI(authority, "search_suggestions", SEARCH_SUGGESTIONS);
        matcher.addURI(authority, "search_suggestions/*", SEARCH_SUGGESTION_ID);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful load. The database file itself is opened lazily by
        // the first getReadableDatabase or getWritableDatabase call.
        openHelper = new SearchCandidateDatabase(getContext());
        return true;
    }

    /**
     * The helper is closed before the file is removed, then replaced, so the next access recreates
     * both tables through onCreate.
     */
    private void deleteDatabase() {
        openHelper.close();
        SearchCandidateDatabase.deleteDatabase(getContext());
        openHelper = new SearchCandidateDatabase(getContext());
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case SEARCH_HISTORYS:
                return SearchCandidateContract.SearchHistory.CONTENT_TYPE;
            case SEARCH_HISTORY_ID:
                return SearchCandidateContract.SearchHistory.CONTENT_ITEM_TYPE;
            case SEARCH_SUGGESTIONS:
                return SearchCandidateContract.SearchSuggestion.CONTENT_TYPE;
            case SEARCH_SUGGESTION_ID:
                return SearchCandidateContract.SearchSuggestion.CONTENT_ITEM_TYPE;
            default:
                // Any URI outside the four registered patterns is rejected here and in every other
                // entry point.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case SEARCH_HISTORYS: {
                return builder.table(SearchCandidateDatabase.Tables.SEARCH_HISTORY);
            }
            case SEARCH_HISTORY_ID: {
                final String historyId = SearchCandidateContract.SearchHistory.getId(uri);
                // The id is bound as a selection argument rather than concatenated into the SQL.
                return builder.table(SearchCandidateDatabase.Tables.SEARCH_HISTORY).where(BaseColumns._ID + "=?", historyId);
            }
            case SEARCH_SUGGESTIONS: {
                return builder.table(SearchCandidateDatabase.Tables.SEARCH_SUGGESTION);
            }
            case SEARCH_SUGGESTION_ID: {
                final String suggestionId = SearchCandidateContract.SearchSuggestion.getId(uri);
                return builder.table(SearchCandidateDatabase.Tables.SEARCH_SUGGESTION).where(BaseColumns._ID + "=?", suggestionId);
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = openHelper.getReadableDatabase();
        SelectionBuilder builder = buildSimpleSelection(uri);
        Cursor cursor = builder.where(selection, selectionArgs).query(db, false, projection, sortOrder, null);
        final Context context = getContext();
        if (null != context) {
            // Registers the cursor on this URI, so a later notifyChange on it from insert, delete
            // or update tells observers the data changed.
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    /*
        Only SEARCH_HISTORYS and SEARCH_SUGGESTIONS accept inserts.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        // Item URIs fall through to default, so inserting at .../search_historys/5 throws.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case SEARCH_HISTORYS: {
                // insertOrThrow raises SQLException on failure, for example a missing query value.
                // The returned row id builds the item URI, e.g. 12 gives .../search_historys/12.
                long recordId = db.insertOrThrow(SearchCandidateDatabase.Tables.SEARCH_HISTORY, null, values);
                notifyChange(uri);
                return SearchCandidateContract.SearchHistory.buildSearchHistoryUri(recordId);
            }
            case SEARCH_SUGGESTIONS: {
                long recordId = db.insertOrThrow(SearchCandidateDatabase.Tables.SEARCH_SUGGESTION, null, values);
                notifyChange(uri);
                return SearchCandidateContract.SearchSuggestion.buildSearchSuggestionUri(recordId);
            }
            default: {
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        final int match = sUriMatcher.match(uri);
        // Each accepted code assigns retVal and every other code throws, so -1 never reaches the
        // caller.
        int retVal = -1;
        switch (match) {
            case SEARCH_HISTORYS:
            case SEARCH_HISTORY_ID:
            case SEARCH_SUGGESTIONS:
            case SEARCH_SUGGESTION_ID: {
                // With a null selection, every row the base builder covers is deleted: the whole
                // table for a collection URI, which SearchSuggestionDownloader uses to clear
                // suggestions.
                if (null != selection) {
                    retVal = builder.where(selection, selectionArgs).delete(db);
                } else {
                    retVal = builder.delete(db);
                }
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown delete uri: " + uri);
            }
        }
        // Observers are notified even when no row was deleted.
        notifyChange(uri);
        return retVal;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = openHelper.getWritableDatabase();

        final SelectionBuilder builder = buildSimpleSelection(uri);
        // The caller's selection is added to the URI's table and id filter, and the number of rows
        // updated is returned.
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        notifyChange(uri);
        return retVal;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        // Each operation's apply calls back into this provider's insert, update or delete on the
        // same thread. Those use the same helper's writable database, so their writes join this
        // transaction.
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // The results array is passed in so an operation can refer to results of earlier
                // ones by index.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            // If any operation throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back every write in the batch.
            db.endTransaction();
        }
    }
}
