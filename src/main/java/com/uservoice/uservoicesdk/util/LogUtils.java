/*
 * Thin wrappers over android.util.Log: v writes only when UserVoice develop mode is enabled, d, i
 * and w always write, and e passes its message and throwable straight through.
 */
package com.uservoice.uservoicesdk.util;

import android.util.Log;

import com.uservoice.uservoicesdk.UserVoice;

/**
 * Utilities for logs
 */
public class LogUtils {

    public static void v(String tag, Object... msg) {
        if (UserVoice.isDevelopModeEnabled()) {
            Log.v(tag, composeMessages(msg));
        }
    }

    public static void d(String tag, Object... msg) {
        Log.d(tag, composeMessages(msg));
    }

    public static void i(String tag, Object... msg) {
        Log.i(tag, composeMessages(msg));
    }

    public static void w(String tag, Object... msg) {
        Log.w(tag, composeMessages(msg));
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    /**
     * Appends each argument as StringBuilder.append renders it, followed by a space, so ("a", 1)
     * gives "a 1 ".
     */
    private static String composeMessages(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            sb.append(o).append(" ");
        }

        return sb.toString();
    }
}
