/*
 * Stores the user's recent search queries as one string joined by "_,_" under a single key in the
 * private "recent_queries" preferences file. saveRecentQuery reads the list through
 * getSavedRecentQueries, puts the new query in front, drops duplicates, keeps at most ten and
 * writes the result back. A null context reads as an empty list and writes nothing.
 */
package com.uservoice.uservoicesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This helper file used to manage recent queries saved in shared preferences.
 */
public class RecentQueriesHelper {

    private static final String TAG = RecentQueriesHelper.class.getSimpleName();

    private static final String PREF_FILE_RECENT_QYERIES = "recent_queries";
    private static final String PREF_KEY_RECENT_QYERIES = "queries";
    private static final String PREF_RECENT_QYERIES_SEPARATE = "_,_";

    // Max saved recent queries count.
    private static final int MAX_QUERIES_COUNT = 10;

    public static ArrayList<String> getSavedRecentQueries(Context context) {
        // A null context is treated as having no saved queries.
        if (context == null) {
            return new ArrayList<>();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_RECENT_QYERIES, Context.MODE_PRIVATE);
        String savedQueriesString = sharedPreferences.getString(PREF_KEY_RECENT_QYERIES, null);

        if (savedQueriesString == null) {
            return new ArrayList<>();
        }

        // Splits on the literal separator, since it holds no regex characters; trailing empty
        // pieces are dropped.
        String[] queriesArray = savedQueriesString.split(PREF_RECENT_QYERIES_SEPARATE);
        ArrayList<String> savedQueries = new ArrayList<>(Arrays.asList(queriesArray));

        return savedQueries;
    }

    public static void saveRecentQuery(Context context, String query) {
        LogUtils.v(TAG, "saveRecentQuery", query);

        ArrayList<String> recentQueries = getSavedRecentQueries(context);
        // Putting the query first makes any older copy count as a duplicate, so a repeated search
        // moves to the front instead of appearing twice.
        recentQueries.add(0, query);

        int count = 1;
        ArrayList<String> savedQueries = new ArrayList<String>();
        String saveFormattedQueries = "";

        for (int index = 0; index < recentQueries.size(); index++) {
            String queryString = recentQueries.get(index);

            // Stops after ten distinct queries are kept; for example, with ten saved and a new one
            // added, the oldest is dropped.
            if (count > MAX_QUERIES_COUNT) {
                break;
            }

            // Check duplication
            if (savedQueries.contains(queryString)) {
                continue;
            }

            savedQueries.add(queryString);

            if (!TextUtils.isEmpty(saveFormattedQueries)) {
                saveFormattedQueries += PREF_RECENT_QYERIES_SEPARATE;
            }

            saveFormattedQueries += queryString;
            count++;
        }

        // The list is built even for a null context, but it is only written when a context is
        // given.
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_RECENT_QYERIES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREF_KEY_RECENT_QYERIES, saveFormattedQueries);
            editor.apply();
        }
    }
}
