/*
 * Keeps a per-catalog list of keywords in the private "keywords" preferences file, stored as one
 * string joined by "_,_" under a key built from the custom URL and locale code.
 * syncKeywordsFromServer fetches keywords through ArticleService and passes each one to
 * saveKeywords, which reads the current list, puts the new keyword in front, drops duplicates,
 * caps the list and writes it back. The getSavedKeywords overloads split that string again, and
 * one of them filters by a case-insensitive substring.
 */
package com.uservoice.uservoicesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.service.ArticleService;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * KeywordsHelper used to manage keywords, including download keywords from server, save keywords in cache.
 */
public class KeywordsHelper {

    /**
     * Receives the keywords array from a successful, non-empty sync, after every keyword in it has
     * been saved.
     */
    public interface KeywordsUpdateCallback {
        void onCallback(String[] keywords);
    }

    private static final String TAG = KeywordsHelper.class.getSimpleName();

    private static final String PREF_FILE_KEYWORDS = "keywords";
    private static final String PREF_KEY_CATALOG_KEYWORDS_PREFIX = "keywords";
    private static final String PREF_KEYWORDS_SEPARATE = "_,_";

    // Max saved recent count.
    private static final int MAX_KEYWORDS_COUNT = 50;

    /**
     * Get keywords list from server
     *
     * @param context
     */
    public static void syncKeywordsFromServer(final Context context, final String customUrl, final String localeCode) {
        syncKeywordsFromServer(context, customUrl, localeCode, null);
    }

    /**
     * Get keywords list from server
     *
     * @param context
     */
    public static void syncKeywordsFromServer(final Context context, final String customUrl, final String localeCode, final KeywordsUpdateCallback callback) {
        new ArticleService(context).getKeywords(customUrl, null, null, new EKMApiCallback<String[]>() {

            @Override
            public void onSuccess(String[] keywords) {
                LogUtils.d(TAG, "Get keywords", Arrays.toString(keywords));

                // An empty response leaves the stored list untouched, and the callback is not
                // called.
                if (keywords.length == 0) {
                    return;
                }

                //To maintain keywords order
                for (int index = keywords.length - 1; index >= 0; index--) {
                    // saveKeywords puts each keyword in front, so saving from last to first leaves
                    // the stored list in server order: for [a, b, c] it goes [c], then [b, c],
                    // then [a, b, c]. Each call rereads and rewrites the preference.
                    saveKeywords(context, customUrl, localeCode, keywords[index]);
                }

                if (callback != null) {
                    callback.onCallback(keywords);
                }
            }

            @Override
            public void onFail(Response error) {
            }
        });
    }

    public static ArrayList<String> getSavedKeywords(Context context, String customUrl, String localeCode) {
        String catalogKeywordsPrefKey = getCatalogKeywordsPrefKey(customUrl, localeCode);

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_KEYWORDS, Context.MODE_PRIVATE);
        String savedKeywordsString = sharedPreferences.getString(catalogKeywordsPrefKey, null);

        // A catalog with no stored value yet gives a new empty list.
        if (savedKeywordsString == null) {
            return new ArrayList<String>();
        }

        // The separator is passed to split as a regex, but it has no special characters, so it
        // splits on the literal text. Trailing empty pieces are dropped, though a stored empty
        // string yields one empty element.
        String[] keywordsArray = savedKeywordsString.split(PREF_KEYWORDS_SEPARATE);
        ArrayList<String> savedKeywords = new ArrayList<String>(Arrays.asList(keywordsArray));

        return savedKeywords;
    }

    public static ArrayList<String> getSavedKeywords(Context context, String customUrl, String localeCode, String filterQuery) {
        if (TextUtils.isEmpty(filterQuery)) {
            return getSavedKeywords(context, customUrl, localeCode);
        }

        // Only the query is lowercased here. Each keyword is lowercased just for the comparison
        // below, and the returned entries keep their stored case.
        filterQuery = filterQuery.toLowerCase();
        String catalogKeywordsPrefKey = getCatalogKeywordsPrefKey(customUrl, localeCode);

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_KEYWORDS, Context.MODE_PRIVATE);
        String savedKeywordsString = sharedPreferences.getString(catalogKeywordsPrefKey, null);

        if (savedKeywordsString == null) {
            return new ArrayList<String>();
        }

        String[] keywordsArray = savedKeywordsString.split(PREF_KEYWORDS_SEPARATE);
        ArrayList<String> savedKeywords = new ArrayList<String>();

        for (int index = 0; index < keywordsArray.length; index++) {
            // Empty pieces from the split are never returned by the filtered lookup.
            if (TextUtils.isEmpty(keywordsArray[index])) {
                continue;
            }

            if (keywordsArray[index].toLowerCase().contains(filterQuery)) {
                savedKeywords.add(keywordsArray[index]);
            }
        }

        return savedKeywords;
    }

    public static void saveKeywords(Context context, String customUrl, String localeCode, String keyword) {
        ArrayList<String> recentQueries = getSavedKeywords(context, customUrl, localeCode);
        // The new keyword goes first, so an older copy later in the list is skipped as a duplicate
        // and the keyword moves to the front.
        recentQueries.add(0, keyword);

        int count = 1;
        ArrayList<String> savedQueries = new ArrayList<String>();
        String saveFormattedQueries = "";

        for (int index = 0; index < recentQueries.size(); index++) {
            String query = recentQueries.get(index);

            // count is always one more than the number kept, so the loop stops once 50 distinct
            // keywords are kept and older ones are discarded.
            if (count > MAX_KEYWORDS_COUNT) {
                break;
            }

            // Check duplication
            if (savedQueries.contains(query)) {
                // Duplicates are compared with equals, so keywords that differ only in case are
                // both kept.
                continue;
            }

            savedQueries.add(query);

            if (!TextUtils.isEmpty(saveFormattedQueries)) {
                saveFormattedQueries += PREF_KEYWORDS_SEPARATE;
            }

            saveFormattedQueries += query;
            count++;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_KEYWORDS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getCatalogKeywordsPrefKey(customUrl, localeCode), saveFormattedQueries);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // the next saveKeywords call in the sync loop already sees this value.
        editor.apply();
    }

    /**
     * Builds keywords_<url>_<locale> in lower case, using "global" and "nolanguage" for a null or
     * empty part; for example, null and "en_US" give keywords_global_en_us.
     */
    private static String getCatalogKeywordsPrefKey(String customUrl, String localeCode) {
        StringBuilder builder = new StringBuilder(PREF_KEY_CATALOG_KEYWORDS_PREFIX);
        builder.append("_").append(TextUtils.isEmpty(customUrl) ? "global" : customUrl.toLowerCase())
                .append("_").append(TextUtils.isEmpty(localeCode) ? "nolanguage" : localeCode.toLowerCase());
        return builder.toString();
    }
}
