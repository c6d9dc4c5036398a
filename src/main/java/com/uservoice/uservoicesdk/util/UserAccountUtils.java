package com.uservoice.uservoicesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.bean.Token;

/**
 * The user's e-mail, name and access token, in the default shared preferences under the keys the
 * dialogs use ("email", "name", "token", "secret").
 */
public class UserAccountUtils {

    private static final String EMAIL = "email";
    private static final String NAME = "name";
    private static final String TOKEN = "token";
    private static final String SECRET = "secret";

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getEMail(Context context) {
        return getSharedPreferences(context).getString(EMAIL, "");
    }

    public static String getName(Context context) {
        return getSharedPreferences(context).getString(NAME, "");
    }

    /**
     * A token saved for another e-mail or name is dropped, since it belongs to that user.
     */
    public static void saveEmailAndName(Context context, String email, String name) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        if (!TextUtils.equals(email, getEMail(context)) || !TextUtils.equals(name, getName(context))) {
            editor.remove(TOKEN).remove(SECRET);
        }
        editor.putString(EMAIL, email).putString(NAME, name).apply();
    }

    /**
     * The token saved with saveToken, only while the saved e-mail and name are the ones given;
     * null otherwise, or when either part is missing.
     */
    public static Token getCacheToken(Context context, String email, String name) {
        SharedPreferences preferences = getSharedPreferences(context);
        String token = preferences.getString(TOKEN, "");
        String secret = preferences.getString(SECRET, "");
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(secret)
                || !TextUtils.equals(email, getEMail(context)) || !TextUtils.equals(name, getName(context))) {
            return null;
        }
        return new Token(token, secret);
    }

    public static void saveToken(Context context, String email, String name, Token token) {
        getSharedPreferences(context).edit().putString(EMAIL, email).putString(NAME, name)
                .putString(TOKEN, token.getOauthToken()).putString(SECRET, token.getOauthTokenSecret()).apply();
    }
}
