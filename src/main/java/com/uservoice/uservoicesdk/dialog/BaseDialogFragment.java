/*
 * Shared base for the SDK's dialog fragments. It captures the application context at attach time
 * and uses it to read and write the default shared preferences, where the user's email and name
 * and an OAuth token and secret are kept under fixed keys. Subclasses prefill their forms from
 * getName and getEMail, check addresses with emailFormat and refuse reserved names with
 * illegalFormat. The preference helpers depend on onAttach having run first, because
 * getApplicationContext returns the field set there.
 */
package com.uservoice.uservoicesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.bean.Token;

import java.util.regex.Pattern;

public abstract class BaseDialogFragment extends DialogFragment{
    protected static final String EMPTY = "";
    protected static final String EMAIL = "email";
    protected static final String NAME = "name";
    protected Pattern emailFormat = Pattern.compile("\\A(\\w[-+.\\w!\\#\\$%&'\\*\\+\\-/=\\?\\^_`\\{\\|\\}~]*@([-\\w]*\\.)+[a-zA-Z]{2,9})\\z");
    /**
     * Matches two fixed reserved words joined by exactly one character that is not a lowercase
     * letter or digit; callers lowercase their input first because the pattern lists only
     * lowercase letters.
     */
    protected Pattern illegalFormat = Pattern.compile("asus[^a-z0-9]zenui");
    protected static final String TOKEN = "token";
    protected static final String SECRET = "secret";
    private Context appContext;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps this fragment and its fields alive across configuration
        // changes instead of recreating them.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context, unlike the activity, stays valid across the activity
        // recreations that a retained fragment outlives.
        appContext = getActivity().getApplicationContext();
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss listener before the view goes away keeps the teardown during a
        // configuration change from reaching onDismiss, which would remove the retained fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

    protected void saveEmailAndName(String email, String name) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(EMAIL, email);
        editor.putString(NAME, name);
        // Both keys go into one edit, so they are written together; apply saves asynchronously.
        editor.apply();
    }

    protected String getName() {
        return getSharedPreferences().getString(NAME, EMPTY);
    }

    protected String getEMail() {
        return getSharedPreferences().getString(EMAIL, EMPTY);
    }

    protected SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    protected Context getApplicationContext() {
        return appContext;
    }

    protected Token getCacheToken() {
        String token = getSharedPreferences().getString(TOKEN, EMPTY);
        String secret = getSharedPreferences().getString(SECRET, EMPTY);
        // Returns null unless both values are non-empty, so a half-stored pair counts as no cached
        // token.
        return TextUtils.isEmpty(token) || TextUtils.isEmpty(secret) ? null : new Token(token, secret);
    }

    protected void saveToken(Token token) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // The token must be non-null since both getters are called; the parts land under the keys
        // getCacheToken reads back.
        editor.putString(TOKEN, token.getOauthToken());
        editor.putString(SECRET, token.getOauthTokenSecret());
        editor.apply();
    }

    protected void clearToken() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(TOKEN);
        editor.remove(SECRET);
        editor.apply();
    }
}
