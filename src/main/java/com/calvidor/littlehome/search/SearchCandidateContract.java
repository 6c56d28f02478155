/*
 * Defines the content URIs, MIME types, column names and sort orders for the search history and
 * search suggestion tables served under CONTENT_AUTHORITY. SearchCandidateProvider matches URIs
 * built from these paths, and SearchCandidateDatabase creates its columns from these names, so any
 * change here must stay consistent with both. Collection URIs are the base plus a path. Item URIs
 * append a numeric id, and getId reads that id back from the second path segment.
 */
package com.calvidor.littlehome.search;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class SearchCandidateContract {
    public static final String CONTENT_AUTHORITY = "com.calvidor.littlehome.SearchCandidateProvider";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * These path strings must equal the literals registered in
     * SearchCandidateProvider.buildUriMatcher, or the provider rejects the URIs.
     */
    private static final String PATH_SEARCH_HISTORY = "search_historys";
    private static final String PATH_SEARCH_SUGGESTION = "search_suggestions";

    private SearchCandidateContract() {
    }

    interface SearchHistoryColumns {
        String QUERY = "query";
        String CREATED_AT = "created_at";
        String RESULT_COUNT = "result_count";
    }

    interface SearchSuggestionColumns {
        String QUERY = "query";
        String POPULAR_SCORE = "popular_score";
        String SEARCH_SUGGESTION_ID = "id";
    }

    /**
     * BaseColumns supplies _ID ("_id"), which the database uses as the autoincrement primary key.
     */
    public static class SearchHistory implements SearchHistoryColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SEARCH_HISTORY).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.search.search_history";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.search.search_history";

        /**
         * Sort order putting the most recently created rows first.
         */
        public static final String SORT_BY_CREATED_AT = CREATED_AT + " DESC" + ";";

        public static Uri buildSearchHistorysUri() {
            return CONTENT_URI;
        }

        public static Uri buildSearchHistoryUri(long _id) {
            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }

        /**
         * For .../search_historys/5 the segments are ["search_historys", "5"], so this returns
         * "5". A collection URI has only one segment, so get(1) throws IndexOutOfBoundsException.
         */
        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class SearchSuggestion implements SearchSuggestionColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SEARCH_SUGGESTION).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.search.search_suggestion";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.search.search_suggestion";

        /**
         * Ascending order, so the lowest popular_score comes first.
         */
        public static final String SORT_BY_POPULAR_SCORE = POPULAR_SCORE + " ASC" + ";";

        public static Uri buildSearchSuggestionsUri() {
            return CONTENT_URI;
        }

        public static Uri buildSearchSuggestionUri(long _id) {
            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }

        /**
         * Same segment rule as SearchHistory.getId: the id is the second segment, returned as a
         * String.
         */
        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }
}
