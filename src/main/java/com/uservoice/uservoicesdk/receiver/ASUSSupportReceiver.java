/*
 * Broadcast receiver whose onReceive ignores every intent, so delivered broadcasts trigger no
 * work.
 */
package com.uservoice.uservoicesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ASUSSupportReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
