/*
 * Autocomplete adapter that fetches server suggestions for the last word typed and offers full
 * queries with that word replaced by each suggestion. The Filter's performFiltering runs off the
 * UI thread and blocks on the network request. publishResults then swaps resultList on the UI
 * thread. getCount and getItem read resultList instead of ArrayAdapter's own storage, so the list
 * passed to super stays empty. getView shows each string in the view with id title.
 */
package com.calvidor.littlehome.search;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

public class SearchSuggestionAdapter extends ArrayAdapter<String> implements Filterable {

    public static final String URL_SEARCH_SUGGESTION = GlobalDefine.URL_BASE + "search/rest_api/search_suggestion";

    /**
     * Replaced wholesale in publishResults. The local of the same name in autocomplete is a
     * separate variable.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    Context context;
    int textViewResourceId;

    public SearchSuggestionAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public int getCount() {
        // Overridden so the list view sizes itself from resultList rather than from the superclass
        // storage.
        return resultList.size();
    }

    @Override
    public String getItem(int position) {
        return resultList.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final String object = getItem(position);

        if (null == convertView) {
            // Inflated only when no recycled view is supplied; recycled rows are reused as they
            // are.
            convertView = LayoutInflater.from(getContext()).inflate(textViewResourceId, parent, false);
        }

        // The layout passed as textViewResourceId must contain R.id.title, or setText below throws
        // NullPointerException.
        TextView title = (TextView) convertView.findViewById(R.id.title);

        title.setText(object);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    String fullQuery = constraint.toString();
                    // An empty query returns results with null values and count 0, so
                    // publishResults invalidates and keeps the old list.
                    if (Strings.isNullOrEmpty(fullQuery)) {
                        return filterResults;
                    }

                    // For example, "mom hu" gives ["mom", "hu"]. split drops trailing empty
                    // strings, so "mom " gives ["mom"] and a query of only spaces gives an empty
                    // array, which the length check below skips.
                    String[] queryTokens = fullQuery.split(" ");
                    ArrayList<String> filterList = new ArrayList<>();

                    if (queryTokens.length > 0) {

                        // When the query ends with a space, no suggestions are fetched
                        // and the current result list is kept.
                        if (!fullQuery.endsWith(" ")) {
                            String lastQueryToken = queryTokens[queryTokens.length - 1];

                            // Blocks this filter thread until the server answers or the request
                            // fails. A null result is treated as no suggestions.
                            ArrayList<String> suggestions = autocomplete(lastQueryToken);
                            if (suggestions == null) {
                                suggestions = new ArrayList<>();
                            }

                            // Handles single-word queries: typing "hug" when the server returns
                            // exactly ["hug"] yields no candidate.
                            suggestions = removeSameSearchSuggestionsWithQuery(fullQuery, suggestions);

                            // The copy keeps queryTokens intact while the last slot is overwritten
                            // on each pass. For example, "mom hu" with suggestions ["hug", "hum"]
                            // gives "mom hug" and "mom hum".
                            String[] suggestionQueryTokens = Arrays.copyOf(queryTokens, queryTokens.length);

                            // Replace the last token of the query with each suggestion.
                            for (String suggestion : suggestions) {
                                suggestionQueryTokens[suggestionQueryTokens.length - 1] = suggestion;
                                String newQuery = Joiner.on(" ").join(suggestionQueryTokens);

                                filterList.add(newQuery);
                            }

                            // Handed to publishResults, which sets resultList on the UI thread
                            // where getCount/getItem read it.
                            filterResults.values = filterList;
                        }

                        // With a trailing space this publishes no list: count 0 invalidates
                        // the view though resultList still holds the previous items.
                        filterResults.count = filterList.size();

                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null) {
                    // The cast holds because performFiltering only ever stores an
                    // ArrayList<String> in values.
                    resultList = (ArrayList<String>) results.values;
                }
                // A positive count redraws the list. Otherwise observers are told the data is
                // invalid.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /* Fetches suggestions for the input from the server; returns null on failure. */
    private ArrayList<String> autocomplete(String input) {
        // Stays null when the request is interrupted or fails, which performFiltering turns into
        // an empty list.
        ArrayList<String> resultList = null;

        try {
            JsonObject body = new JsonObject();
            body.addProperty("query", input);

            Future<JsonObject> responseFuture = Ion.with(context)
                    .load(URL_SEARCH_SUGGESTION)
                    .setJsonObjectBody(body)
                    .asJsonObject();
            // get blocks until the response arrives. Network and parse failures surface as
            // ExecutionException.
            JsonObject jsonObject = responseFuture.get();
            Log.d("selectAreaInfos", "query : " + jsonObject.get("query").getAsString());
            Log.d("selectAreaInfos", "data : " + jsonObject.toString());

            JsonArray jsonResultArray = jsonObject.get("results").getAsJsonArray();

            // Each element of "results" must be an object with a string "query" field.
            resultList = new ArrayList<>(jsonResultArray.size());
            for (int i = 0; i < jsonResultArray.size(); i++) {
                resultList.add(jsonResultArray.get(i).getAsJsonObject().get("query").getAsString());
            }
        } catch (InterruptedException e) {
            Log.d("SearchSuggestionAdapter", "SearchSuggestionAdapter InterruptedException");
            e.printStackTrace();
        } catch (ExecutionException e) {
            Log.d("SearchSuggestionAdapter", "SearchSuggestionAdapter ExecutionException");
            e.printStackTrace();
        }
        return resultList;
    }

    public ArrayList<String> removeSameSearchSuggestionsWithQuery(String fullQuery, ArrayList<String> suggestions) {
        // if fullQuery = 'mom hug'
        // suggestion = ['mom hug']
        // need to remove suggestion
        if (suggestions.size() == 1 && suggestions.get(0).equals(fullQuery)) {
            suggestions.remove(0);
        }

        return suggestions;
    }
}
