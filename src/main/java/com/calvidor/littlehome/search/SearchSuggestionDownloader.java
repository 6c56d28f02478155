/*
 * Lazily created singleton that refreshes the local search_suggestion table from the server.
 * isNeedToFetchSearchSuggestion compares the fetch time stored in shared preferences with now and
 * reports whether seven whole days have passed. fetchSearchSuggestionsFromServer downloads the
 * list asynchronously. On success it stores the new time, deletes all suggestion rows through
 * SearchCandidateProvider, and inserts the downloaded queries with one applyBatch call.
 */
package com.calvidor.littlehome.search;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.RemoteException;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.calvidor.littlehome.App;
import com.calvidor.littlehome.GlobalDefine;

import java.util.ArrayList;

public class SearchSuggestionDownloader {

    private static final String USER_DEFAULT_KEY_LAST_FETCH_SEARCH_SUGGESTION = "USER_DEFAULT_KEY_LAST_FETCH_SEARCH_SUGGESTION";
    /**
     * Threshold in whole days compared against the floored day difference in
     * isNeedToFetchSearchSuggestion.
     */
    private static int MAX_INTERVAL_DAYS_BETWEEN_FETCH = 7;

    public static final String URL_SEARCH_SUGGESTIONS = GlobalDefine.URL_BASE + "search/rest_api/search_suggestions";

    Gson gson = new Gson();

    private static SearchSuggestionDownloader instance;

    public SharedPreferences prefs;

    private SearchSuggestionDownloader() {
        prefs = App.getAppContext().getSharedPreferences("com.calvidor.littlehome", Context.MODE_PRIVATE);
    }

    /**
     * Created on the first call and returned unchanged afterwards. The constructor reads the same
     * preferences file other classes use.
     */
    public static SearchSuggestionDownloader getInstance() {
        if (null == instance) {
            instance = new SearchSuggestionDownloader();
        }

        return instance;
    }

    public void fetchSearchSuggestionsFromServer() {
        // Returns at once. The callback runs later, when Ion completes the request.
        Ion.with(App.getAppContext())
                .load(URL_SEARCH_SUGGESTIONS)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray jsonSearchSuggestionArray) {
                        try {
                            // On a request error nothing is stored or deleted, so the old
                            // suggestions remain and the next check still reports a fetch as due.
                            if (e != null) {
                                e.printStackTrace();
                                return;
                            }

                            // The time is saved before the table is replaced, so a failure in the
                            // delete or the batch below still counts as a fetch for the next seven
                            // days.
                            prefs.edit().putLong(USER_DEFAULT_KEY_LAST_FETCH_SEARCH_SUGGESTION, System.currentTimeMillis()).commit();

                            final Uri contentUri = SearchCandidateContract.SearchSuggestion.buildSearchSuggestionsUri();

                            Context context = App.getAppContext();

                            // A null selection clears every suggestion row. This delete is not
                            // part of the batch transaction below.
                            context.getContentResolver().delete(contentUri, null, null);

                            ArrayList<ContentProviderOperation> batch = new ArrayList<>();

                            for (int i = 0; i < jsonSearchSuggestionArray.size(); i++) {
                                JsonObject jsonSearchSuggestion = jsonSearchSuggestionArray.get(i).getAsJsonObject();
                                // Only query is set. _id autoincrements and popular_score takes
                                // its default of 0.
                                batch.add(ContentProviderOperation.newInsert(contentUri)
                                        .withValue(SearchCandidateContract.SearchSuggestionColumns.QUERY, jsonSearchSuggestion.get("query").getAsString())
                                        .build());
                            }

                            // Handled by SearchCandidateProvider.applyBatch, which inserts all
                            // rows in one transaction, so they commit or roll back together.
                            context.getContentResolver().applyBatch(SearchCandidateContract.CONTENT_AUTHORITY, batch);

                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        } catch (OperationApplicationException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    public boolean isNeedToFetchSearchSuggestion() {
        // Defaults to 0 when no fetch has been stored, so the difference is the whole current
        // epoch time and a fetch is due.
        long lastFetchStamp = prefs.getLong(USER_DEFAULT_KEY_LAST_FETCH_SEARCH_SUGGESTION, 0);

        long currentStamp = System.currentTimeMillis();
        long dayDiffInMillis = currentStamp - lastFetchStamp;

        long diffInDays = dayDiffInMillis / DateUtils.DAY_IN_MILLIS;

        // Division by DAY_IN_MILLIS floors, so 6 days 23 hours counts as 6 and a fetch is due only
        // after 7 full days (604800000 ms). A clock set backwards gives a negative value and no
        // fetch.
        return diffInDays >= MAX_INTERVAL_DAYS_BETWEEN_FETCH;
    }
}
