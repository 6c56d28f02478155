/*
 * SQLiteOpenHelper for search_candidate.db that creates the search_history and search_suggestion
 * tables, taking column names from SearchCandidateContract. SQLiteOpenHelper runs onCreate the
 * first time the file is opened, and it calls onUpgrade when the stored version is lower than
 * CUR_DATABASE_VERSION.
 */
package com.calvidor.littlehome.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchCandidateDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "search_candidate.db";

    // NOTE: carefully update onUpgrade() when bumping database versions to make
    // sure user data is saved.

    private static final int VER_INITIAL_RELEASE = 1;

    /**
     * onUpgrade has an empty body, so raising this value alone leaves existing tables unchanged on
     * installed devices.
     */
    private static final int CUR_DATABASE_VERSION = VER_INITIAL_RELEASE;

    private final Context context;

    interface Tables {
        String SEARCH_HISTORY = "search_history";
        String SEARCH_SUGGESTION = "search_suggestion";
    }

    public SearchCandidateDatabase(Context context) {
        super(context, DATABASE_NAME, null, CUR_DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Delete the database file. This will result in data loss!
     */
    public static void deleteDatabase(Context context) {
        // Removes the file outright. SearchCandidateProvider.deleteDatabase closes its helper
        // before calling this.
        context.deleteDatabase(DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // query is NOT NULL, so an insert without it fails. created_at is filled with SQLite's
        // CURRENT_TIMESTAMP when omitted, and result_count defaults to 0.
        db.execSQL("CREATE TABLE " + Tables.SEARCH_HISTORY + " ("
                + SearchCandidateContract.SearchHistory._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SearchCandidateContract.SearchHistory.QUERY + " TEXT NOT NULL,"
                + SearchCandidateContract.SearchHistory.CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
                + SearchCandidateContract.SearchHistory.RESULT_COUNT + " INTEGER DEFAULT 0"
                + " )");

        // popular_score defaults to 0. SearchSuggestionDownloader inserts only query, so rows it
        // writes all have score 0.
        db.execSQL("CREATE TABLE " + Tables.SEARCH_SUGGESTION + " ("
                + SearchCandidateContract.SearchSuggestion._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SearchCandidateContract.SearchSuggestion.QUERY + " TEXT NOT NULL,"
                + SearchCandidateContract.SearchSuggestion.POPULAR_SCORE + " INTEGER DEFAULT 0"
                + " )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
