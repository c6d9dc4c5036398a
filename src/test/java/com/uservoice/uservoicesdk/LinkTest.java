/*
 * Checks how the link handler dispatches custom-scheme, intent and web URIs from an activity. The
 * handle helper passes each URI to UriUtils.handleUri and reads back the next intent the activity
 * started, or null when nothing was started. Article links open the in-app article screen with a
 * backend id and article id unless a support package is installed, in which case the link is
 * forwarded as a view intent. Launch, action, intent-syntax and web links each map to their own
 * kind of intent.
 */
package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.uservoice.uservoicesdk.activity.SingleArticleActivity;
import com.uservoice.uservoicesdk.util.UriUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Handles the link from an activity, as an app's screen does, and returns what it started. */
    private Intent handle(String uri) {
        UriUtils.handleUri(activity, uri);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void articleLinksOpenTheArticleScreen() {
        // Each pair is a path segment and the backend id it should select. News articles share the
        // same backend as the first type.
        String[][] cases = {{"zenui", "ZENUI"}, {"zencare", "ZENCARE"}, {"news", "ZENUI"}, {"ekm", "EKM"}};
        for (String[] c : cases) {
            Intent intent = handle("asussupport://article/" + c[0] + "/12");
            assertEquals(SingleArticleActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(UserVoice.BackendId.valueOf(c[1]), intent.getSerializableExtra("backend_id"));
            assertEquals("12", intent.getStringExtra("article_id"));
        }
        // A missing article id, an unknown article type or an unknown host starts nothing.
        assertNull(handle("asussupport://article/ekm"));
        assertNull(handle("asussupport://article/other/12"));
        assertNull(handle("asussupport://elsewhere/12"));
    }

    @Test
    public void supportAppTakesArticleLinksWhenInstalled() {
        PackageInfo support = new PackageInfo();
        support.packageName = "com.asus.userfeedback";
        // Once this package is installed, article links are passed on as a view intent with the
        // unchanged URI instead of opening the in-app screen.
        shadowOf(app.getPackageManager()).installPackage(support);
        Intent intent = handle("asussupport://article/ekm/12");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("asussupport://article/ekm/12"), intent.getData());
    }

    @Test
    public void launchActionIntentAndOtherLinks() {
        ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
        // The launch link resolves the package's launcher activity, so the target needs both a
        // MAIN action and a LAUNCHER category filter.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        assertEquals(main, handle("asussupport://launch/com.example.other").getComponent());

        assertEquals("android.settings.WIFI_SETTINGS", handle("asussupport://action/android.settings.WIFI_SETTINGS").getAction());

        // Intent-syntax URIs are parsed into an intent that gets the BROWSABLE category and keeps
        // the scheme named inside the URI.
        Intent fromIntentUri = handle("intent://scan/#Intent;scheme=zxing;package=com.example.scan;end");
        assertTrue(fromIntentUri.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("zxing", fromIntentUri.getScheme());

        Intent web = handle("https://example.com/help");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/help", web.getDataString());
    }
}
