package com.uservoice.uservoicesdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class CommonUtils {

    private static final String TAG = "CommonUtils";
    private static Toast mToast = null;

    public static void showShortToast(Context context, int resId) {
        if (null == mToast) {
            mToast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
            mToast.show();
        } else {
            mToast.setText(resId);
            mToast.show();
        }
    }

    public static void showShortToast(Context context, String message) {
        if (null == mToast) {
            mToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            mToast.show();
        } else {
            mToast.setText(message);
            mToast.show();
        }
    }

    /**
     * Whether a collection is null or empty
     *
     * @param collection
     * @return
     */
    public static boolean isCollectionEmpty(Collection<?> collection) {
        return (null == collection || collection.isEmpty());
    }

    /**
     * Alternative implementation of list.contains(object) as list.contains(object)
     * only ignore lower & upper case
     *
     * @param list
     * @param str
     * @return
     */
    public static boolean containsIgnoreCase(List<String> list, String str) {
        for (String element : list) {
            if (element.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every element that equals str, ignoring case
     *
     * @param list
     * @param str
     */
    public static void removeIgnoreCase(List<String> list, String str) {
        List<String> elementToRemove = new ArrayList<>();
        for (String element : list) {
            if (element.equalsIgnoreCase(str)) {
                elementToRemove.add(element);
            }
        }
        list.removeAll(elementToRemove);
    }

    /**
     * Split str, then trim and put in a list. If there is no matched occurrence
     * of regular expression, then it will just return an "empty" list
     *
     * @param str
     * @param regEx The delimiting regular expression
     * @return
     */
    public static List<String> splitAndTrimString(String str, String regEx) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(str) && Pattern.compile(regEx).matcher(str).find()) {
            String[] arr = str.split(regEx);
            for (String s : arr) {
                list.add(s.trim());
            }
        }

        return list;
    }

    /**
     * Check whether there is activity in system can handle the intent
     *
     * @param context
     * @param intent
     * @return
     */
    public static boolean isActivityFound(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.GET_RESOLVED_FILTER);
        return !isCollectionEmpty(list);
    }


    /**
     * Compare two version names. The version names should be in the format: xx.xx.xx...
     *
     * @param versionName1 The version name: xx.xx.xx... e.g 1.3.4
     * @param versionName2 Another version name to compare with
     * @return 0 means versionName1 == versionName2, negative means versionName1 < versionName2,
     * positive means versionName1 > versionName2
     */
    public static int compareVersionNames(String versionName1, String versionName2) {
        String[] levels1 = versionName1.split("\\.");
        String[] levels2 = versionName2.split("\\.");

        int result = 0;
        int length = Math.min(levels1.length, levels2.length);
        try {
            for (int i = 0; i < length; i++) {
                int level1 = Integer.valueOf(levels1[i]);
                int level2 = Integer.valueOf(levels2[i]);
                if (level1 < level2) {
                    result = -1;
                    break;
                } else if (level1 > level2) {
                    result = 1;
                    break;
                }
            }
        } catch (Exception e) {
            // return higher result in exception case
            LogUtils.w(TAG, "compareVersionNames() - failed for (", versionName1, ", ", versionName2, ")");
            return 1;
        }

        // if versionName == "1.2" and compareToWith == "1.2.3"
        // the code above will return 0, as levels.length is only 2
        if (0 == result && levels1.length != levels2.length) {
            return levels1.length > levels2.length ? 1 : -1;
        }

        return result;
    }
}
