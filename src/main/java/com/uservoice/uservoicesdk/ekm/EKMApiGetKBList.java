/*
 * Turns a list reply into a ListArticles holding one Article per element of the "DATA" array, in
 * array order.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get article list information task,
 * a asynchronous EKM API implementation.
 * 
 */
public class EKMApiGetKBList extends BaseEKMApi<ListArticles> {

    private final static String TAG = "EKMApiGetKBList";

    public EKMApiGetKBList(Context context, String fAQListURL,
            QueryParameters queryParameters, EKMApiCallback<ListArticles> callback) {
        super(context, fAQListURL, queryParameters, callback);
    }

    /**
     * Prepare article list information
     * 
     */
    @Override
    ListArticles handleResponseJSONData(JSONObject responseJSON) {
        if (responseJSON == null) {
            return null;
        }
        try {
            JSONArray data = responseJSON.getJSONArray("DATA");
            List<Article> articles = new ArrayList<Article>();
            // An element that is not a JSON object throws, and the whole list becomes null. An
            // empty array gives an empty ListArticles, which still counts as success and is
            // cached.
            for (int i=0; i<data.length(); i++) {
                articles.add(KBFields.extractArticleFields(data.getJSONObject(i), null));
            }
            ListArticles list = new ListArticles();
            list.setArticles(articles);
            return list;
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException", e);
        }
        return null;
    }
}
