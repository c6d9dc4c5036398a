package com.uservoice.uservoicesdk.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

public class Utils {

    /**
     * The device language as a tag such as "en-US", or the bare language when no country is set.
     */
    public static String getCurrentLanguageTag(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /**
     * The file path behind a file: or content: URI, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            selection = MediaStore.MediaColumns._ID + "=?";
            selectionArgs = new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]};
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            return column != -1 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }

    public static CharSequence getQuantityString(TextView view, int id, int count) {
        return view.getResources().getQuantityString(id, count, count);
    }

    /**
     * Devices set up for China get the WLAN wording.
     */
    public static boolean isCNSku() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /**
     * A theme counts as dark unless it declares itself light.
     */
    public static boolean isDarkTheme(Context context) {
        TypedValue value = new TypedValue();
        return !context.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true) || value.data == 0;
    }

    /**
     * True when every channel is at least 0xF0, e.g. #FAFAFA but not #FF8400.
     */
    public static boolean isSimilarToWhite(int color) {
        return Color.red(color) >= 0xF0 && Color.green(color) >= 0xF0 && Color.blue(color) >= 0xF0;
    }

    public static void launchPermissionSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    public static void removeActionBarShadow(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setElevation(0);
        }
    }

    /**
     * Returns false below Lollipop, where the status bar colour cannot be set.
     */
    public static boolean setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
        return true;
    }

    /**
     * Returns false below KitKat, where the status bar cannot be translucent.
     */
    public static boolean setupWindowTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        return true;
    }
}
