package com.uservoice.uservoicesdk.babayaga;

import com.uservoice.uservoicesdk.util.LogUtils;

/**
 * Stand-in for the usage-tracking service, which is not part of this library: every event is
 * written to the log through LogUtils instead of being sent.
 */
public class Babayaga {
    private static final String TAG = "Babayaga";

    public enum Event {
        SUBMIT_TICKET
    }

    public static void track(Event event) {
        LogUtils.d(TAG, "track", event);
    }
}
