/*
 * Checks that the first location saved becomes the default, that later saves change only the last
 * location, and that clearing empties the last location but keeps the default.
 */
package com.calvidor.littlehome.search.temporary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchOptionStorageTest {
    private final SearchOptionStorage storage = SearchOptionStorage.getInstance();

    @Before
    public void setUp() {
        // Clearing first makes the test's first save the first one the storage sees.
        storage.prefs.edit().clear().commit();
    }

    @Test
    public void firstLocationBecomesTheDefaultAndClearingKeepsIt() {
        storage.saveLastLocation("{\"name\":\"Seoul\"}");
        storage.saveLastLocation("{\"name\":\"Busan\"}");
        assertEquals("{\"name\":\"Busan\"}", storage.getLastLocationJsonString());
        assertEquals("{\"name\":\"Seoul\"}", storage.getDefaultLocationJsonString());

        storage.clearSearchOption();
        // After clearing, the last location reads as an empty string, not null.
        assertEquals("", storage.getLastLocationJsonString());
        assertEquals("{\"name\":\"Seoul\"}", storage.getDefaultLocationJsonString());
    }
}
