/*
 * Reads the "DATA" array of a keywords reply into a String array of the same length and order.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

import com.uservoice.uservoicesdk.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get hot keywords task,
 * a asynchronous EKM API implementation.
 * 
 */
public class EKMApiGetKeywords extends BaseEKMApi<String []> {
    private final static String TAG = EKMApiGetKeywords.class.getSimpleName();

    public EKMApiGetKeywords(Context context, String keywordApiURL,
    QueryParameters queryParameters, EKMApiCallback<String[]> callback) {
        super(context, keywordApiURL, queryParameters, callback);
    }

    /**
     * Prepare hot keywords data.
     * 
     */
    @Override
    String[] handleResponseJSONData(JSONObject responseJSON) {
        if (responseJSON == null) {
            return null;
        }
        try {
            JSONArray data = responseJSON.getJSONArray("DATA");
            // An empty array gives a zero-length array, not null, so the caller still gets
            // onSuccess and the reply is cached. A missing or non-array "DATA", or an element that
            // getString rejects, yields null and so onFail.
            if( data.length() > 0 ) {
	            String[] keywords = new String[data.length()];
	            for(int i=0; i< data.length(); i++) {
	            	keywords[i] = data.getString(i);
	            }
	            return keywords;
            }else{
            	return new String[0];
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException", e);
        }
        return null;
    }//end of function.
    
}
