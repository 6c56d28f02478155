/*
 * Tests search suggestions under Robolectric against the shared local backend, which gets a list
 * of three queries before each test. One test checks the weekly refetch rule and that a fetch
 * replaces the stored suggestion rows. Another drives the suggestion adapter's filter to check
 * that the last word is completed and what request body it sends. The last test checks the row
 * view of the tag adapter. The await helper drains the main looper between short sleeps, so
 * background work and the callbacks it posts can both finish.
 */
package com.calvidor.littlehome.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvidor.littlehome.App;
import com.calvidor.littlehome.R;
import com.calvidor.littlehome.search.SearchCandidateContract.SearchSuggestion;
import com.calvidor.littlehome.search.model.TagInfo;

import littlehome.host.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionTest {
    /**
     * The test writes this key into the downloader's preferences to move its last-fetch time, so
     * it must be the key the downloader reads.
     */
    private static final String STAMP = "USER_DEFAULT_KEY_LAST_FETCH_SEARCH_SUGGESTION";
    /**
     * Seven days in milliseconds: 7 × 86,400,000 = 604,800,000.
     */
    private static final long WEEK = 7 * 86400000L;
    private final Context ctx = App.getAppContext();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.shared(); // before the classes build their URLs
        backend.setSearchSuggestions(Arrays.asList("hug", "hush", "home"));
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 10 ms each round, so it
     * waits about five seconds before the final assert fails. Idling is needed because filter
     * results and other posted work reach the main thread only through its looper.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void fetchReplacesSuggestionsWeekly() throws Exception {
        SearchSuggestionDownloader downloader = SearchSuggestionDownloader.getInstance();
        // A stamp one minute younger than a week must not need a fetch, and one a minute older
        // must, so the two writes bracket the boundary. commit() writes synchronously, so the
        // check right after it sees the new value.
        downloader.prefs.edit().putLong(STAMP, System.currentTimeMillis() - WEEK + 60000).commit();
        assertFalse(downloader.isNeedToFetchSearchSuggestion());
        downloader.prefs.edit().putLong(STAMP, System.currentTimeMillis() - WEEK - 60000).commit();
        assertTrue(downloader.isNeedToFetchSearchSuggestion());
        // The server never returns this row, so with three server suggestions a count of 3 after
        // the fetch shows that the table was cleared, not appended to.
        ContentValues old = new ContentValues();
        old.put("query", "old");
        ctx.getContentResolver().insert(SearchSuggestion.CONTENT_URI, old);

        downloader.fetchSearchSuggestionsFromServer();
        // The end of the fetch is detected through the stamp: once the fetch finishes, the
        // last-fetch time is within the week again.
        await(() -> !downloader.isNeedToFetchSearchSuggestion());
        try (Cursor c = ctx.getContentResolver().query(SearchSuggestion.CONTENT_URI, null, null, null, null)) {
            assertEquals(3, c.getCount()); // "old" is gone
        }
    }

    /**
     * Filters with a listener that sets a flag, waits for that flag, then copies the adapter's
     * items. The one-element array lets the lambda change the flag.
     */
    private List<String> filter(SearchSuggestionAdapter adapter, String text) throws Exception {
        boolean[] done = {false};
        adapter.getFilter().filter(text, count -> done[0] = true);
        await(() -> done[0]);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i));
        return items;
    }

    @Test
    public void adapterCompletesTheLastWord() throws Exception {
        SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(ctx, R.layout.list_item_search_suggestion);
        // Only the last word "hu" is sent, as the next assert checks. The server returns "hug" and
        // "hush", which start with it, but not "home", and each result gets the leading "mom "
        // back.
        assertEquals(Arrays.asList("mom hug", "mom hush"), filter(adapter, "mom hu"));
        List<Backend.Request> sent = backend.requests();
        assertEquals("{\"query\":\"hu\"}", sent.get(sent.size() - 1).body());
        // Position 1 is the second suggestion, so its row reads "mom hush".
        TextView row = (TextView) adapter.getView(1, null, new FrameLayout(ctx));
        assertEquals("mom hush", row.getText().toString());

        // The request count taken before this call must not grow.
        filter(adapter, "mom hug ");
        assertEquals(sent.size(), backend.requests().size()); // a trailing space fetches nothing
        assertEquals(Arrays.asList(), filter(adapter, "home")); // the lone suggestion is the query
    }

    @Test
    public void tagAdapterFillsTheColumnsTagView() {
        ArrayList<TagInfo> tags = new ArrayList<>(Arrays.asList(new TagInfo(1, "kitchen", null, null, false, false)));
        SearchTagAdapter adapter = new SearchTagAdapter(ctx, R.layout.list_item_search_tag, tags);
        // The column count is set before getView because the adapter's view depends on it; with
        // one column the row is a TextView filled with the tag name.
        adapter.setLayoutColumn(1);
        TextView view = (TextView) adapter.getView(0, null, new FrameLayout(ctx));
        assertEquals("kitchen", view.getText().toString());
    }
}
