package com.uservoice.uservoicesdk.util;

import android.content.Context;
import android.widget.Toast;

import com.uservoice.uservoicesdk.R;

/**
 * Shown once the store listing has opened: a toast that asks for a rating.
 */
public class HudToastAnimation implements Runnable {

    private final Context mContext;

    public HudToastAnimation(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        Toast.makeText(mContext, R.string.uf_sdk_rate_us_rating, Toast.LENGTH_LONG).show();
    }
}
