/*
 * Keeps a process-wide list of supported language codes in static fields behind a lazily created
 * singleton. The first getInstance call starts a fetch through ArticleService, fills the list from
 * the shared-preferences cache or a built-in default, and stores the callback. A successful fetch
 * with a non-empty string writes that comma-separated string to the cache and replaces the
 * in-memory list. Every successful fetch then notifies the callback, while a failure is only
 * logged.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.LogUtils;

public class SupportedLanguages {
    private static final String TAG = "SupportedLanguages";
    private static String[] mSupportedLanguages = new String[]{};
    private static SupportedLanguages mInstance = null;
    private static LanguagesUpdateCallback mCallback;

    private static final String PREF_FILE_SUPPORTED_LANGUAGES = "supported_languages";
    private static final String PREF_KEY_SUPPORTED_LANGUAGES = "languages";

    private SupportedLanguages() {
    }

    public static SupportedLanguages getInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * Only the first call does any work. Later calls return the same instance and ignore both
     * their context and their callback, so only the first callback is ever notified.
     */
    public static SupportedLanguages getInstance(final Context context, LanguagesUpdateCallback callback) {
        if (null == mInstance) {
            mInstance = new SupportedLanguages();
            syncServerData(context);//Get languages from EKM client.

            //Get languages from local cache.
            SharedPreferences pref = context.getSharedPreferences(PREF_FILE_SUPPORTED_LANGUAGES, Context.MODE_PRIVATE);
            // This default fills only the in-memory list; it is never written to the cache.
            String defaultSupportedLanguages = "en-us,fr-fr,ja-jp,ro-ro,ru-ru,zh-cn,zh-tw";
            String supportedLanguages = pref.getString(PREF_KEY_SUPPORTED_LANGUAGES, defaultSupportedLanguages);
            if (!TextUtils.isEmpty(supportedLanguages)) {
                mSupportedLanguages = supportedLanguages.split(",");
            }

            //Keep the callback for language updates.
            mCallback = callback;
        }

        return mInstance;
    }

    public int getSupportedLanguagesCount() {
        return mSupportedLanguages.length;
    }

    /**
     * Get the supported-languages.
     *
     * @return The copy of supported-languages.
     */
    public String[] getSupportedLanguages() {
        // Returns a copy, so callers cannot change the shared list through the returned array.
        return mSupportedLanguages.clone();
    }

    void setSupportedLanguages(String[] languages) {
        mSupportedLanguages = languages.clone();
    }

    /**
     * Fetches only when the cache holds no non-empty list. Because the default is never cached,
     * every call fetches again until one fetch succeeds with a non-empty string.
     */
    public static void synServerDataIfNeverDid(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_SUPPORTED_LANGUAGES, Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(pref.getString(PREF_KEY_SUPPORTED_LANGUAGES, null))) {
            syncServerData(context);
        }
    }

    private static void syncServerData(final Context context) {
        //Get languages from EKM client.
        ArticleService articleService = new ArticleService(context);
        articleService.getSupportedLanguages(new EKMApiCallback<String>() {

            @Override
            public void onSuccess(String languages) {
                LogUtils.d(TAG, "Success loading supported languages." + languages);
                // An empty reply changes neither the cache nor the list, but the callback below
                // still runs with the current list.
                if (!TextUtils.isEmpty(languages)) {
                    //Update the local cache.
                    SharedPreferences pref = context.getSharedPreferences(PREF_FILE_SUPPORTED_LANGUAGES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(PREF_KEY_SUPPORTED_LANGUAGES, languages);
                    editor.apply();
                    //Update the "mem" cache.
                    mSupportedLanguages = languages.split(",");
                }

                if (null != mCallback) {
                    // The callback receives the internal array itself, not a copy.
                    mCallback.onCallback(mSupportedLanguages);
                }
            }

            @Override
            public void onFail(Response response) {
                LogUtils.w(TAG, "Failed to load the supported languages!", response.getResponseMessage());
            }
        });

    }

    public interface LanguagesUpdateCallback {
        void onCallback(String[] languages);
    }
}
