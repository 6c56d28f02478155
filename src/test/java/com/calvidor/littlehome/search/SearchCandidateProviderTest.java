/*
 * Tests the search candidate content provider through the app's ContentResolver. History and
 * suggestion tables are addressed by table URI and by item URI, the latter being the URI that
 * insert returns. For history, the test checks sorting, per-item query, type, update, delete and
 * change notifications. For suggestions, it checks score sorting, selection-based and full
 * deletes, and the rejection of inserts on an item URI.
 */
package com.calvidor.littlehome.search;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.calvidor.littlehome.App;
import com.calvidor.littlehome.search.SearchCandidateContract.SearchHistory;
import com.calvidor.littlehome.search.SearchCandidateContract.SearchSuggestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SearchCandidateProviderTest {
    private final ContentResolver resolver = App.getAppContext().getContentResolver();

    /**
     * Each row gets a "query" plus one extra column. The returned URI addresses the new row.
     */
    private Uri insert(Uri table, String query, String column, String value) {
        ContentValues v = new ContentValues();
        v.put("query", query);
        v.put(column, value);
        return resolver.insert(table, v);
    }

    /**
     * Collects the "query" column in cursor order. try-with-resources closes the cursor even if
     * reading fails.
     */
    private List<String> queries(Uri uri, String sort) {
        List<String> out = new ArrayList<>();
        try (Cursor c = resolver.query(uri, null, null, null, sort)) {
            while (c.moveToNext()) out.add(c.getString(c.getColumnIndexOrThrow("query")));
        }
        return out;
    }

    @Test
    public void historyRowsByTableAndIdWithNotifications() {
        Uri history = SearchHistory.CONTENT_URI;
        List<Uri> notified = new ArrayList<>();
        // The observer is registered for descendants, so changes on item URIs are reported as well
        // as the table URI.
        resolver.registerContentObserver(history, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                notified.add(uri);
            }
        });
        insert(history, "old", SearchHistory.CREATED_AT, "2020-01-01 00:00:00");
        Uri newer = insert(history, "new", SearchHistory.CREATED_AT, "2021-01-01 00:00:00");
        // SORT_BY_CREATED_AT puts the 2021 row before the 2020 one, newest first.
        assertEquals(Arrays.asList("new", "old"), queries(history, SearchHistory.SORT_BY_CREATED_AT));
        assertEquals(Arrays.asList("new"), queries(newer, null));
        assertEquals(SearchHistory.CONTENT_ITEM_TYPE, resolver.getType(newer));
        ContentValues v = new ContentValues();
        v.put("query", "newest");
        // Update and delete on an item URI each touch just that one row.
        assertEquals(1, resolver.update(newer, v, null, null));
        assertEquals(1, resolver.delete(newer, null, null));
        assertEquals(Arrays.asList("old"), queries(history, null));
        // The two inserts notify the table URI; the update and delete notify the item URI, in that
        // order.
        assertEquals(Arrays.asList(history, history, newer, newer), notified);
    }

    @Test
    public void suggestionsByTableAndId() {
        Uri table = SearchSuggestion.CONTENT_URI;
        insert(table, "b", SearchSuggestion.POPULAR_SCORE, "5");
        Uri a = insert(table, "a", SearchSuggestion.POPULAR_SCORE, "9");
        insert(table, "c", SearchSuggestion.POPULAR_SCORE, "1");
        // Scores 1, 5 and 9 come out c, b, a, so SORT_BY_POPULAR_SCORE is ascending.
        assertEquals(Arrays.asList("c", "b", "a"), queries(table, SearchSuggestion.SORT_BY_POPULAR_SCORE));
        assertEquals(Arrays.asList("a"), queries(a, null));
        // Only c (score 1) is below 3. The unfiltered delete then removes the remaining two rows.
        assertEquals(1, resolver.delete(table, "popular_score<?", new String[]{"3"}));
        assertEquals(2, resolver.delete(table, null, null));
        try {
            // Inserting on an item URI is rejected with UnsupportedOperationException.
            resolver.insert(a, new ContentValues());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
