/*
 * Reads a rating reply: a "DATA" string equal to "Success" in any letter case gives true, and any
 * other value gives false.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

import com.uservoice.uservoicesdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EKM Rate KB API task, a asynchronous EKM API implementation.
 * 
 */
public class EKMApiRateKB extends BaseEKMApi<Boolean> {

    private final static String TAG = "EKMApiRateKB";

    private static final String RATE_RESULT_SUCCESS = "Success";

    public EKMApiRateKB(Context context, String rateFAQURL,
            QueryParameters queryParameters, EKMApiCallback<Boolean> callback) {
        super(context, rateFAQURL, queryParameters, callback);
    }

    /**
     * Prepare result of rate FAQ.
     * 
     */
    @Override
    Boolean handleResponseJSONData(JSONObject responseJSON) {
        if (responseJSON == null) {
            return null;
        }
        try {
            // Both true and false reach onSuccess. Only a missing "DATA" returns null, which the
            // base class turns into onFail with the invalid-data code.
            String data = responseJSON.getString("DATA");
            if (RATE_RESULT_SUCCESS.equalsIgnoreCase(data)) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException", e);
        }
        return null;
    }
}
