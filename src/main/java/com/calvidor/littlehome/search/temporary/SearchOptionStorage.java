/*
 * Persists search state as plain strings in one private SharedPreferences file, under four keys:
 * last location, default location, search parameters and search string. Callers reach it through a
 * lazily created single instance. Every write uses commit, so the value is on disk when the method
 * returns. Saving a last location also seeds the default location once. Clearing the search option
 * removes three keys but leaves the default.
 */
package com.calvidor.littlehome.search.temporary;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.calvidor.littlehome.App;

public class SearchOptionStorage {
    Gson gson = new Gson();
    public SharedPreferences prefs = App.getAppContext().getSharedPreferences("com.calvidor.littlehome", Context.MODE_PRIVATE);


    private static SearchOptionStorage mInstance = null;

    private String lastLocationKey = "LAST_LOCATION_KEY";
    private String searchParamsKey = "SEARCH_PARAMS_KEY";
    private String defaultLocationKey = "DEFAULT_LOCATION_KEY";
    private String searchStrKey = "SEARCH_STR_KEY";

    private SearchOptionStorage() {

    }

    /**
     * Lazily builds the shared instance on first call, and the methods below read prefs through
     * this accessor.
     */
    public static SearchOptionStorage getInstance() {
        if (mInstance == null) mInstance = new SearchOptionStorage();
        return mInstance;

    }

    //    getting saved mixed locationinfo
    public String getLastLocationJsonString() {
        String last = getInstance().prefs.getString(lastLocationKey, "");

        return last;
    }


    public String getDefaultLocationJsonString() {
        String last = getInstance().prefs.getString(defaultLocationKey, "");

        return last;
    }

    /**
     * The default is seeded before the last location is written. So the first location ever saved
     * becomes the default, and later saves only replace the last location.
     */
    public void saveLastLocation(String jsonString) {
        saveDefaultLocationJsonString(jsonString);
        SharedPreferences.Editor editor = getInstance().prefs.edit();
        editor.putString(lastLocationKey, jsonString);

        // Apply the edits!
        editor.commit();
    }

    public void saveDefaultLocationJsonString(String jsonString) {
        // An absent key reads back as the empty string, so the default is written only while
        // nothing is stored. An explicitly saved empty string would also count as unset.
        if ("".equals(getDefaultLocationJsonString())) {
            SharedPreferences.Editor editor = getInstance().prefs.edit();
            editor.putString(defaultLocationKey, jsonString);

            // Apply the edits!
            editor.commit();
        }
    }

    public void clearLastLocationJsonString() {
        SharedPreferences.Editor editor = getInstance().prefs.edit();
        editor.remove(lastLocationKey);

        // Apply the edits!
        editor.commit();
    }

    public String getSearchParamsJsonString() {
        String last = getInstance().prefs.getString(searchParamsKey, "");

        return last;
    }

    public void clearSearchParams() {
        SharedPreferences.Editor editor = getInstance().prefs.edit();
        editor.remove(searchParamsKey);

        // Apply the edits!
        editor.commit();
    }

    public void saveSearchParams(String jsonString) {
        SharedPreferences.Editor editor = getInstance().prefs.edit();
        editor.putString(searchParamsKey, jsonString);

        // Apply the edits!
        editor.commit();
    }

    public String getSearchStr() {
        String last = getInstance().prefs.getString(searchStrKey, "");

        return last;
    }

    public void clearSearchStr() {
        SharedPreferences.Editor editor = getInstance().prefs.edit();
        editor.remove(searchStrKey);

        // Apply the edits!
        editor.commit();
    }

    public void saveSearchStr(String jsonString) {
        SharedPreferences.Editor editor = getInstance().prefs.edit();
        editor.putString(searchStrKey, jsonString);

        // Apply the edits!
        editor.commit();
    }

    /**
     * Leaves the default location key in place, so the first saved location survives this reset.
     */
    public void clearSearchOption() {
        clearSearchParams();
        clearSearchStr();
        clearLastLocationJsonString();

    }


}
