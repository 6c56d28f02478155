/*
 * Names the provider authority, content URIs, MIME types and column names that
 * ThreadTempDataProvider and ThreadTempDataDatabase share.
 */
package com.calvidor.littlehome.forum.temporary;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class ThreadTempDataContract {

    public static final String CONTENT_AUTHORITY = "com.calvidor.littlehome.ThreadTempDataProvider";

    public static final Uri BASE_CONTENT_URI =  Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * AUTOINCREMENT row ids start at 1, so 0 never names a stored row.
     */
    public static final long INVALID_THREAD_TEMP_DATA_ID = 0;


    interface ThreadTempDataColumns {
        String REVIEW_META_ID = "review_meta_id";
        String REVIEW_THREAD_ID = "review_thread_id";
        String CREATED_AT = "created_at";
        String JSON_STRING = "json_string";
    }

    private static final String PATH_THREADTEMPDATAS = "threadTempDatas";


    /**
     * BaseColumns adds the _ID column name used as the table's primary key.
     */
    public static class ThreadTempData implements ThreadTempDataColumns,
            BaseColumns {

        public static final String SORT_BY_CREATED_AT = "created_at DESC;";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_THREADTEMPDATAS).build();

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.threadTempData";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.threadTempData";


        public static Uri buildThreadTempDatasUri() {
            return CONTENT_URI;
        }


        /**
         * Appends the id as a path segment, so 42 gives .../threadTempDatas/42.
         */
        public static Uri buildThreadTempDataUri(long _id) {
            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }


        public static Long getId(Uri uri) {
            return Long.parseLong(uri.getPathSegments().get(1));
        }
    }



    private ThreadTempDataContract() {
    }



}
