/*
 * Tests the single-article screen under Robolectric against the stub server. It covers which
 * backend an article id is fetched from and how each names the topic, an article that arrives
 * while the activity is stopped, and the error toast for a missing article or a stopped server. It
 * also covers the title's place below the action bar, going back to the host app's launcher
 * activity, and news articles. Most tests launch through UserVoice.launchArticle, build the
 * activity from the recorded intent and drain the main looper until the title view exists.
 */
package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.uservoice.uservoicesdk.activity.SingleArticleActivity;
import com.uservoice.uservoicesdk.fragment.ArticleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SingleArticleTest extends StubTestBase {

    /**
     * Launches the article, builds the recorded activity with setup, and waits until the title
     * view is present, which the tests take as the sign the article is shown.
     */
    private SingleArticleActivity launch(UserVoice.BackendId backend, String id) throws Exception {
        UserVoice.launchArticle(app, backend, id);
        SingleArticleActivity activity = startedActivity(SingleArticleActivity.class);
        waitFor(() -> activity.findViewById(R.id.uv_title) != null);
        return activity;
    }

    private static String title(SingleArticleActivity activity) {
        return ((TextView) activity.findViewById(R.id.uv_title)).getText().toString();
    }

    @Test
    public void feedbackBackendsPrefixTheTopic() throws Exception {
        // Id 12 is fetched from two backends, and each is expected to put its own prefix before
        // the same topic name.
        SingleArticleActivity zenui = launch(UserVoice.BackendId.ZENUI, "12");
        assertEquals("Reset your phone", title(zenui));
        assertEquals("Hold the power key for ten seconds.",
                ((TextView) zenui.findViewById(R.id.uv_article_content)).getText().toString().trim());
        // The topic is read from the Article in the fragment's arguments, not from the screen.
        assertEquals("ZenUI-Settings", article(zenui).getTopic().getName());

        SingleArticleActivity zencare = launch(UserVoice.BackendId.ZENCARE, "12");
        assertEquals("CSC-Settings", article(zencare).getTopic().getName());

        // Without a backend extra the first backend is asked.
        Intent plain = new Intent(app, SingleArticleActivity.class).putExtra("article_id", "12");
        SingleArticleActivity activity = Robolectric.buildActivity(SingleArticleActivity.class, plain).setup().get();
        waitFor(() -> activity.findViewById(R.id.uv_title) != null);
        assertEquals("ZenUI-Settings", article(activity).getTopic().getName());
    }

    @Test
    public void articleArrivingWhileStoppedShowsOnReturn() throws Exception {
        UserVoice.launchArticle(app, UserVoice.BackendId.ZENUI, "12");
        // Only create runs, so the activity is not started while the article loads.
        ActivityController<SingleArticleActivity> controller = Robolectric.buildActivity(
                SingleArticleActivity.class, shadowOf(app).getNextStartedActivity()).create();
        // Reads the private mArticle field by reflection to know the load has finished before
        // start and resume.
        waitFor(() -> ReflectionHelpers.getField(controller.get(), "mArticle") != null);
        controller.start().resume();
        waitFor(() -> controller.get().findViewById(R.id.uv_title) != null);
        assertEquals("Reset your phone", title(controller.get()));
    }

    @Test
    public void failedLoadsSaySo() throws Exception {
        // Id 99 is expected to be missing from the stub data, so the load fails and the
        // connection-error toast shows.
        UserVoice.launchArticle(app, UserVoice.BackendId.ZENUI, "99");
        startedActivity(SingleArticleActivity.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.uf_sdk_connection_error_msg), ShadowToast.getTextOfLatestToast());

        // Clears the recorded toast so the second wait sees only a new one; stopping the server
        // makes the next request fail to connect.
        ShadowToast.reset();
        server.shutdown();
        UserVoice.launchArticle(app, UserVoice.BackendId.EKM, "101");
        startedActivity(SingleArticleActivity.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.uf_sdk_connection_error_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleShowsBelowTheActionBar() throws Exception {
        SingleArticleActivity activity = launch(UserVoice.BackendId.ZENUI, "12");
        View bar = activity.getWindow().getDecorView()
                .findViewById(app.getResources().getIdentifier("action_bar_container", "id", "android"));
        int[] barAt = new int[2];
        bar.getLocationInWindow(barAt);
        int[] titleAt = new int[2];
        activity.findViewById(R.id.uv_title).getLocationInWindow(titleAt);
        assertTrue(bar.getHeight() > 0);
        // The title's top must be at or below the bar's bottom edge in window coordinates, so the
        // bar does not cover it.
        assertTrue(titleAt[1] >= barAt[1] + bar.getHeight());
    }

    private static com.uservoice.uservoicesdk.bean.Article article(SingleArticleActivity activity) {
        // Expects ArticleFragment under a tag equal to its class name, with the article stored
        // under Article's class name in its arguments.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(ArticleFragment.class.getName());
        return fragment.getArguments().getParcelable(com.uservoice.uservoicesdk.bean.Article.class.getName());
    }

    @Test
    public void knowledgeBaseArticleAndBackToApp() throws Exception {
        // Registers a launcher activity with a MAIN/LAUNCHER filter so the package manager can
        // resolve the host app's entry point.
        ComponentName launcher = new ComponentName(app, "com.example.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        UserVoice.launchArticle(app, UserVoice.BackendId.EKM, "101");
        // KEY_BACK_TO_AP set to "true" is expected to make Back start the host app's launcher
        // activity.
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra(SingleArticleActivity.KEY_BACK_TO_AP, "true");
        SingleArticleActivity activity = org.robolectric.Robolectric.buildActivity(SingleArticleActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.uv_title) != null);
        assertEquals("How to take a panorama", title(activity));

        activity.onBackPressed();
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void newsArticleHasNoPrompt() throws Exception {
        UserVoice.launchArticle(app, UserVoice.BackendId.EKM, "101");
        // article_type "news" is expected to title the bar "News" and hide the helpful prompt.
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("article_type", "news");
        SingleArticleActivity activity = org.robolectric.Robolectric.buildActivity(SingleArticleActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.uv_title) != null);
        assertEquals("News", activity.getActionBar().getTitle());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.uv_helpful_section).getVisibility());
    }
}
