/*
 * Turns a detail reply into one Article, built by KBFields.extractArticleFields from the "DATA"
 * object.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get corresponding article detail information task,
 * a asynchronous EKM API implementation.
 * 
 */
public class EKMApiGetKBDetail extends BaseEKMApi<Article> {

    private final static String TAG = "EKMApiGetKBDetail";

    public EKMApiGetKBDetail(Context context, String kBDetailURL,
            QueryParameters queryParameters, EKMApiCallback<Article> callback) {
        super(context, kBDetailURL, queryParameters, callback);
    }

    /**
     * Prepare article detail information
     * 
     */
    @Override
    Article handleResponseJSONData(JSONObject responseJSON) {
        // A missing or non-object "DATA" throws JSONException and returns null. The base class
        // then reports invalid data and caches nothing.
        if (responseJSON == null) {
            return null;
        }
        try {
            JSONObject data = responseJSON.getJSONObject("DATA");
            return KBFields.extractArticleFields(data, null);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException", e);
        }
        return null;
    }
}
