/*
 * Drives the rating prompts: the new-style and classic encourage-us dialogs and a separate
 * support-library dialog. Dialogs are shown through fragment managers, and the shown helper idles
 * the main looper so the fragment transaction runs before the latest dialog is read. The tests
 * check where the rate button sends the user, that the checkbox setting is saved, whether the
 * host's rated callback fires, and the delayed toast. The last test registers only a web browser
 * and makes unresolvable starts fail, so the store's web listing is what gets opened.
 */
package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.uservoice.uservoicesdk.encourageus.EncourageUsUtils;
import com.uservoice.uservoicesdk.encourageus.RecommandDialogFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    /**
     * Counts onRated calls so the tests can tell which prompt styles notify the host.
     */
    public static class Host extends Activity implements RecommandDialogFragment.OnRatedListener {
        int rated;

        @Override
        public void onRated() {
            rated++;
        }
    }

    /**
     * Reads the flag that the prompt saves when its checkbox is ticked.
     */
    private static boolean checked(Activity activity) {
        return activity.getSharedPreferences("faq_setting", Activity.MODE_PRIVATE).getBoolean("check", false);
    }

    private static Dialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newStylePromptRatesAndNotifies() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        EncourageUsUtils.showEncourageUsDialog(host, host.getFragmentManager(), "com.example.app", true);
        Dialog dialog = shown();
        assertEquals(host.getString(R.string.uf_sdk_rate_us_title_new), ((TextView) dialog.findViewById(R.id.title)).getText());
        TextView rate = dialog.findViewById(R.id.ok_button);
        assertEquals(Color.parseColor("#ff8400"), ((GradientDrawable) rate.getBackground()).getColor().getDefaultColor());
        ((CheckBox) dialog.findViewById(R.id.recommand_check)).setChecked(true);

        rate.performClick();
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals("market://details?id=com.example.app", store.getDataString());
        // The store URI is aimed at the store app's package, not left to a chooser.
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertTrue(checked(host));
        assertEquals(1, host.rated);
        assertFalse(dialog.isShowing());
        // The toast is posted with a delay, so the looper has to advance two seconds before it
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(host.getString(R.string.uf_sdk_rate_us_rating), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void crossClosesAndClassicStyleRatesWithGaLogged() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        EncourageUsUtils.showEncourageUsDialog(host, host.getFragmentManager(), "com.example.app", false);
        Dialog dialog = shown();
        // The close icon dismisses the prompt without calling onRated.
        dialog.findViewById(R.id.cancel_icon).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, host.rated);

        // Per the assertions below, this variant shows an AlertDialog, writes analytics log lines
        // and does not notify the host when rating.
        RecommandDialogFragment.newInstance("com.example.app", true, false, false).show(host.getFragmentManager(), "classic");
        AlertDialog classic = (AlertDialog) shown();
        assertTrue(ShadowLog.getLogsForTag("GAManager").size() > 0);
        classic.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.app", shadowOf(host).getNextStartedActivity().getDataString());
        assertEquals(0, host.rated);
    }

    @Test
    public void supportDialogRatesAndWebListingIsTheFallback() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // With activity checking on, starting an intent that nothing resolves fails. Only the
        // https browser below is registered, so the market link cannot open.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);

        com.uservoice.uservoicesdk.dialog.RecommandDialogFragment.newInstance()
                .show(activity.getSupportFragmentManager(), "rate");
        AlertDialog dialog = (AlertDialog) shown();
        ((CheckBox) dialog.findViewById(R.id.recommand_check)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checked(activity));
        // The fallback opens the store's web listing for the activity's own package.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
