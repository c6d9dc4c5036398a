package com.uservoice.uservoicesdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.customization.Customization;

import java.util.List;

/**
 * handle URI
 */
public class UriUtils {
    private static final String TAG = UriUtils.class.getSimpleName();

    public static final String ASUS_SUPPORT_SCHEME = "asussupport";
    public static final String INTENT_SCHEME = "intent";

    public static final String HOST_ARTICLE = "article";
    public static final String HOST_LAUNCH = "launch";
    public static final String HOST_ACTION = "action";

    public static final String PREFIX_ZENUI = "zenui";
    public static final String PREFIX_ZENCARE = "zencare";
    public static final String PREFIX_NEWS = "news";
    public static final String PREFIX_EKM = "ekm";


    /**
     * Dispatches the uri by its scheme; failures are only logged.
     *
     * @param context
     * @param uriString
     */
    public static void handleUri(Context context, String uriString) {
        try {
            Uri uri = Uri.parse(uriString);
            String scheme = uri.getScheme();

            if (ASUS_SUPPORT_SCHEME.equals(scheme)) {
                // check asus support
                if (!Customization.isAsusSupportInstalled(context) || !handleByAsusSupport(context, uri)) {
                    handleBySDK(context, uri);
                }
            } else if (INTENT_SCHEME.equals(scheme)) {
                Intent intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else {
                // unknown scheme, use system to handle it by default
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "handleUri() - failed: ", e);
        }
    }

    /**
     * Passes the uri to ASUS Support as a view intent.
     *
     * @param context
     * @param uri
     * @return true handle successfully, otherwise will be false
     */
    private static boolean handleByAsusSupport(Context context, Uri uri) {
        boolean isSuccess = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            isSuccess = true;
        } catch (ActivityNotFoundException e) {
            LogUtils.w(TAG, "handleByAsusSupport() - failed: ", e);
        }

        return isSuccess;
    }

    /**
     * handle uri by UVSDK
     *
     * @param context
     * @param uri
     */
    private static void handleBySDK(Context context, Uri uri) {
        String host = uri.getHost();
        List<String> segments = uri.getPathSegments();

        if (HOST_ARTICLE.equals(host)) {
            handleArticle(context, segments);
        } else if (HOST_LAUNCH.equals(host)) {
            handleLaunch(context, segments);
        } else if (HOST_ACTION.equals(host)) {
            handleAction(context, segments);
        } else {
            LogUtils.w(TAG, "unknown uri: " + uri);
        }
    }

    /**
     * handle article
     *
     * @param context
     * @param segments
     */
    private static void handleArticle(Context context, List<String> segments) {
        int size = segments.size();
        if (0 == size) {
            LogUtils.w(TAG, "there is no segment");
            return;
        }

        String backend = segments.get(0);
        String id = "";
        if (size > 1) {
            id = segments.get(1);
            if (PREFIX_ZENUI.equals(backend)) {
                UserVoice.launchArticle(context, UserVoice.BackendId.ZENUI, id);
            } else if (PREFIX_ZENCARE.equals(backend)) {
                UserVoice.launchArticle(context, UserVoice.BackendId.ZENCARE, id);
            } else if (PREFIX_NEWS.equals(backend)) {
                UserVoice.launchArticle(context, UserVoice.BackendId.ZENUI, id);
            } else if (PREFIX_EKM.equals(backend)) {
                UserVoice.launchArticle(context, UserVoice.BackendId.EKM, id);
            } else {
                LogUtils.w(TAG, "unknown backend: " + backend);
            }
        } else {
            LogUtils.w(TAG, "there is no article id");
        }
    }

    /**
     * Launches the app whose package name is the first segment
     *
     * @param context
     * @param segments
     * @return start a new activity if everything goes well, otherwise nothing happens
     */
    public static void handleLaunch(Context context, List<String> segments) {
        String packageName = segments.get(0);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Starts an activity for the action named by the first segment
     *
     * @param context
     * @param segments
     */
    public static void handleAction(Context context, List<String> segments) {
        String action = segments.get(0);
        Intent intent = new Intent(action);
        try {
            Log.d(TAG, "startActivity(new Intent(" + action + "))");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "handleAction() - activity not found");
        }
    }
}
