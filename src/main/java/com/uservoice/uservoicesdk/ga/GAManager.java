package com.uservoice.uservoicesdk.ga;

import android.content.Context;

import com.uservoice.uservoicesdk.util.LogUtils;

/**
 * Stand-in for the analytics service, which is not part of this library: every event is written
 * to the log through LogUtils instead of being sent.
 */
public class GAManager {
    private static final String TAG = "GAManager";

    public static boolean isGAEnable() {
        return true;
    }

    public static void sendGeneralGA(Context context, String trackingId, String category, String action, String label) {
        LogUtils.d(TAG, "event", trackingId, category, action, label);
    }

    public static void sendSupportFAQGA(Context context) {
        LogUtils.d(TAG, "event", "support_faq");
    }

    public static class FAQ {
        public static void Read(Context context, String topicName, String articleId) {
            LogUtils.d(TAG, "event", "faq_read", topicName, articleId);
        }
    }

    public static class SEARCH {
        public static void crossSearch(Context context, String query) {
            LogUtils.d(TAG, "event", "cross_search", query);
        }

        public static void catalogSearch(Context context, String catalogName, String query) {
            LogUtils.d(TAG, "event", "catalog_search", catalogName, query);
        }
    }
}
