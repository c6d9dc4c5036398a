/*
 * Joins the language codes from a languages reply into one comma-separated string; for example,
 * codes {"en","fr"} become "en,fr".
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get supported languages task,
 * a asynchronous EKM API implementation.
 * 
 */
public class EKMApiGetLanguages extends BaseEKMApi<String> {
    private final static String TAG = EKMApiGetLanguages.class.getSimpleName();

    public EKMApiGetLanguages(Context context, String languageAPIURL,
    QueryParameters queryParameters, EKMApiCallback<String> callback) {
        super(context, languageAPIURL, queryParameters, callback);
    }

    /**
     * Prepare supported languages data.
     * 
     */
    @Override
    String handleResponseJSONData(JSONObject responseJSON) {
        // Every failure path returns "" instead of null, so the base class still calls onSuccess
        // and caches the reply. Callers must read an empty string as no data.
        if (responseJSON == null) {
            return "";
        }
        try {
            JSONObject data = responseJSON.getJSONObject("DATA");
            String[] langCodes = KBFields.extractSupportedLanguages(data);
            if (langCodes == null) {
                LogUtils.w(TAG, "Invalide languages data!");
                return "";
            }
            LogUtils.d(TAG, "Language codes:", Arrays.toString(langCodes));
            return TextUtils.join(",", langCodes);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException", e);
        }
        return "";
    }//end of function.
    
}
