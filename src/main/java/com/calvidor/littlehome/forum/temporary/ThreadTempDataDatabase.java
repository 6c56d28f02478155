/*
 * Creates the SQLite file behind ThreadTempDataProvider: a single table holding a JSON string per
 * row, along with a review meta id, a review thread id and a creation time.
 */
package com.calvidor.littlehome.forum.temporary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class ThreadTempDataDatabase extends SQLiteOpenHelper {

    private final Context context;

    interface Tables {
        String THREAD_TEMP_DATA = "thread_temp_data";

    }

    private static final String DATABASE_NAME = "thread_temp.db";

    // Database version, starts out at 1.
    private static final int VER_INITIAL_RELEASE = 1;

    // Remember to increment this version number any time a schema change
    // is made and add step to onUpgrade(), below.
    private static final int CUR_DATABASE_VERSION = VER_INITIAL_RELEASE;

    public ThreadTempDataDatabase(Context context) {
        super(context, DATABASE_NAME, null, CUR_DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Runs only when the database file does not yet exist. Thanks to the defaults, an insert with
     * just json_string still gets ids 0 and the current UTC time, and omitting json_string stores
     * ''.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.THREAD_TEMP_DATA + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ThreadTempDataContract.ThreadTempData.REVIEW_META_ID + " INTEGER default 0,"
                + ThreadTempDataContract.ThreadTempData.REVIEW_THREAD_ID + " INTEGER default 0,"
                + ThreadTempDataContract.ThreadTempData.CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
                + ThreadTempDataContract.ThreadTempData.JSON_STRING + " TEXT default '' "
                + ")");
    }

    /**
     * Removes the file by name; open helpers keep their handles, so the provider closes its helper
     * first.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }
}
