/*
 * Launches one library screen, chosen by the screen system property and defaulting to portal,
 * against a StubServer started from stubs/data.json. It prints the action bar title and each
 * visible text. The activity is built from the intent that the launch call started. The code then
 * waits until the server has been quiet for a second before walking the view tree, and shuts the
 * server down at the end.
 */
package com.uservoice.uservoicesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.activity.SingleArticleActivity;
import com.uservoice.uservoicesdk.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs one screen of the library under Robolectric against the stand-in server and
 * prints the texts it shows. mvn -B test -Dtest=Example -Dscreen=portal|faq|search|contact|article
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        String screen = System.getProperty("screen", "portal");
        StubServer server = new StubServer(StubServer.readData("stubs/data.json"));
        System.out.println("Stand-in server at " + server.start());
        Application app = RuntimeEnvironment.getApplication();
        Config config = new Config();
        config.setAppCatalogName("ZenUI-Camera");
        config.setAppTitle("Camera");
        config.setArticleLanguage("en-US");
        UserVoice.init(config, app);

        // Every screen except article opens in PortalActivity; article switches the class that is
        // built below.
        Class<? extends Activity> activityClass = PortalActivity.class;
        switch (screen) {
            case "faq":
                UserVoice.launchFAQ(app);
                break;
            case "search":
                UserVoice.launchCrossSearch(app);
                break;
            case "contact":
                UserVoice.launchContactUs(app);
                break;
            case "article":
                UserVoice.launchArticle(app, UserVoice.BackendId.EKM, "101");
                activityClass = SingleArticleActivity.class;
                break;
            default:
                UserVoice.launchPortal(app);
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();

        // Idle until the stand-in has had no request for a second.
        int count = -1;
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 1000; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (server.getRequestCount() != count) {
                count = server.getRequestCount();
                quiet = System.currentTimeMillis();
            }
        }
        System.out.println("== " + screen + ": " + activity.getActionBar().getTitle());
        print(activity.getWindow().getDecorView());
        server.shutdown();
    }

    /**
     * Walks the tree depth first and prints each non-empty TextView, which includes buttons and
     * edit fields. A view that is not VISIBLE is skipped together with all of its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
