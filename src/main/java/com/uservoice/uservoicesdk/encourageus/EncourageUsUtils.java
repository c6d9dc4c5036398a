/*
 * Opens the Google Play listing for a package, can report a rate event to analytics, and shows the
 * rating dialog fragment. showEncourageUsDialog builds a RecommandDialogFragment with analytics
 * off and the new layout. That fragment's rate controls call encourageus, which sends an analytics
 * event when asked and enabled. It then tries the Play Store app directly, falls back to a web
 * URL, and finally to a plain market URI. The nested constant classes hold the event names and
 * labels that the dialog and encourageus share.
 */
package com.uservoice.uservoicesdk.encourageus;

import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.uservoice.uservoicesdk.ga.GAManager;
import com.uservoice.uservoicesdk.util.HudToastAnimation;

public class EncourageUsUtils {

    public static final boolean RATING   = false;

    // rating
    static class Rating{
        public static final String KEY             = "new_style";
        public static final String EVENT_CATEGORY  = "encourage_us";
        public static final String EVENT_ACTION_VIEW  = "action_view";
        public static final String EVENT_ACTION_RATE  = "action_rate";
        public static final String EVENT_LABEL_ORIGING = "style_original";
        public static final String EVENT_LABEL_NEW     = "style_new";
    }

    // rate us now
    static class RateUsNow{
        public static final String KEY             = "rate_us_new_style";
        public static final String EVENT_CATEGORY  = "rate_us_dialog";
        public static final String EVENT_ACTION_VIEW  = "action_view_dialog";
        public static final String EVENT_ACTION_RATE  = "action_rate_us_now";
        public static final String EVENT_LABEL_ORIGING = "label_style_original";
        public static final String EVENT_LABEL_NEW     = "label_style_new";
    }

    public static final String TAG = "EncourageUsUtils";

    /**
     * The fragment is created with ga false and newStyle true, so neither its view event nor the
     * rate event it triggers is sent. The tag passed to show is the fragment manager's class name.
     */
    public static void showEncourageUsDialog(Context context, FragmentManager fragmentManager, String packagename, boolean checkBox){
        RecommandDialogFragment dialogFragment
                = RecommandDialogFragment.newInstance(packagename, false, true, checkBox);
        dialogFragment.show(fragmentManager, fragmentManager.getClass().getName());
    }

    public static void encourageus(Context context, String packagename, boolean ga, boolean ga_new_style){
        boolean handle = false;
        // The label records which dialog style led to the rating. For example, ga_new_style true
        // sends label_style_new with category rate_us_dialog and action action_rate_us_now.
        if(ga && GAManager.isGAEnable()){
            String key = ga_new_style ? RateUsNow.EVENT_LABEL_NEW : RateUsNow.EVENT_LABEL_ORIGING;
            Log.d(TAG, "send ga {" + RateUsNow.EVENT_CATEGORY
                    + ", " + RateUsNow.EVENT_ACTION_RATE
                    + ", " + key + "}");
            GAManager.sendGeneralGA(context, "UA-00000000-0",
                    RateUsNow.EVENT_CATEGORY, RateUsNow.EVENT_ACTION_RATE, key);
        }
        // The first attempt names the Play Store activity explicitly. If that component is
        // missing, startActivity throws ActivityNotFoundException and the fallback below runs.
        // NEW_TASK is needed because context need not be an Activity.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packagename));
            intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
            context.startActivity(intent);
            handle = true;
        } catch (ActivityNotFoundException anf) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                    + packagename));
            // Each fallback is resolved with queryIntentActivities before it is started. A device
            // with neither a browser nor a market handler therefore only logs, instead of throwing
            // again.
            if (context.getPackageManager()
                .queryIntentActivities(intent, 0).size() == 0) {
                // start Google play
                Intent markIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename));
                markIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (context.getPackageManager()
                        .queryIntentActivities(markIntent, 0).size() == 0) {
                    Log.d(TAG, "No activity can handle this intent:" + markIntent.toString());
                } else {
                    context.startActivity(markIntent);
                }

            } else {
                context.startActivity(intent);
            }
        }

        // handle is set only on the direct Play Store launch, so the HUD toast is not shown after
        // either fallback. new Handler() binds to the calling thread's Looper, so this must run on
        // a thread that has one.
        if (handle) {
            new Handler().postDelayed(new HudToastAnimation(context), 1700);
        }
    }

}
