/*
 * Drives the portal activity's search end to end under Robolectric, against the stub server set up
 * by StubTestBase. It covers keyword chips, query highlighting, the no-result hint, recent queries
 * and keyword suggestions, and opening an article and going back. It also covers search intents,
 * the version query, the develop-mode key and the dropping of a late answer to an earlier query.
 * Views are found by walking the window's tree, and each step drains the main looper until the
 * asynchronous results arrive.
 */
package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.ui.RoundedCornerTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends StubTestBase {

    /**
     * Depth-first, pre-order search for the first view of the given type whose text equals text; a
     * null text matches any view of that type. A non-null text needs the type to be a TextView,
     * since the view is cast to one.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SearchView searchView(PortalActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // The search view may not be in the tree yet, so the main looper is drained up to 100
        // times. Null is returned if it never appears.
        for (int i = 0; i < 100 && find(decor, SearchView.class, null) == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return find(decor, SearchView.class, null);
    }

    private static ListView results(PortalActivity activity) {
        return activity.findViewById(R.id.uv_searchListView);
    }

    private static String firstTitle(PortalActivity activity) {
        // Expects the adapter to hold Article items and at least one result.
        return ((Article) results(activity).getAdapter().getItem(0)).getTitle();
    }

    @Test
    public void crossSearchFromKeywordsToArticleAndBack() throws Exception {
        // launchCrossSearch records a started intent, and startedActivity builds and shows the
        // portal activity from it.
        UserVoice.launchCrossSearch(app);
        PortalActivity activity = startedActivity(PortalActivity.class);
        ViewGroup hotTrend = activity.findViewById(R.id.hot_trend_view_container);
        // The chips load asynchronously, so the test waits until the one labelled "warranty"
        // exists before checking the container is visible.
        waitFor(() -> find(hotTrend, RoundedCornerTextView.class, "warranty") != null);
        assertEquals(View.VISIBLE, hotTrend.getVisibility());

        // A tapped chip searches for its text over every catalog, with the query highlighted.
        find(hotTrend, RoundedCornerTextView.class, "warranty").performClick();
        waitFor(() -> results(activity).getAdapter().getCount() == 1);
        assertEquals("Check your warranty", firstTitle(activity));
        View row = results(activity).getAdapter().getView(0, null, results(activity));
        Spanned title = (Spanned) ((TextView) row.findViewById(R.id.uv_title)).getText();
        assertEquals(1, title.getSpans(0, title.length(), ForegroundColorSpan.class).length);

        // A query with no match names itself in the hint.
        searchView(activity).setQuery("zebra", true);
        waitFor(() -> activity.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals("Unable to find articles for \"zebra\"",
                ((TextView) activity.findViewById(android.R.id.empty)).getText().toString());

        // The empty field lists the recent queries, newest first.
        searchView(activity).setQuery("", false);
        ListView recent = activity.findViewById(R.id.recent_search_suggestions_list);
        assertEquals(2, recent.getAdapter().getCount());
        View recentRow = recent.getAdapter().getView(0, null, recent);
        assertEquals("zebra", ((TextView) recentRow.findViewById(R.id.text)).getText().toString());
        // Typing lists the saved keywords that hold the text.
        searchView(activity).setQuery("pan", false);
        View keywordRow = recent.getAdapter().getView(0, null, recent);
        assertEquals("panorama", ((TextView) keywordRow.findViewById(R.id.text)).getText().toString());

        // A result opens the article; Back returns to the results.
        searchView(activity).setQuery("panorama", true);
        waitFor(() -> results(activity).getAdapter().getCount() == 1);
        // A null view and id 0 are enough to reach the list's click listener for the first row.
        results(activity).performItemClick(null, 0, 0);
        // The helpful section is looked for only to mark that the article view has opened.
        waitFor(() -> activity.findViewById(R.id.uv_helpful_section) != null);
        assertEquals("How to take a panorama", ((TextView) activity.findViewById(R.id.uv_title)).getText().toString());
        activity.onBackPressed();
        // After Back the list is looked up again and checked for null before its adapter is read.
        waitFor(() -> results(activity) != null && results(activity).getAdapter().getCount() == 1);
    }

    @Test
    public void searchIntentsRunTheirQueries() throws Exception {
        // Starts the activity with ACTION_SEARCH and a query extra, as the system search sends,
        // instead of through launchCrossSearch.
        Intent search = new Intent(app, PortalActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "hdr");
        ActivityController<PortalActivity> controller = Robolectric.buildActivity(PortalActivity.class, search).setup();
        PortalActivity activity = controller.get();
        waitFor(() -> results(activity) != null && results(activity).getAdapter() != null
                && results(activity).getAdapter().getCount() == 1);
        assertEquals("Turn on HDR", firstTitle(activity));

        // A new search intent reaches the running screen through the EventBus.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "cache"));
        waitFor(() -> results(activity).getAdapter().getCount() == 1
                && "Clear the camera cache".equals(firstTitle(activity)));

        // A rebuilt menu keeps the later search.
        activity.invalidateOptionsMenu();
        // The pause and drain let anything the rebuilt menu triggers finish before checking that
        // the cache result still shows.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Clear the camera cache", firstTitle(activity));
    }

    @Test
    public void versionQueryAndDevelopKey() throws Exception {
        UserVoice.launchCrossSearch(app);
        PortalActivity activity = startedActivity(PortalActivity.class);
        searchView(activity).setQuery("SDK version", true);
        // The query "SDK version" is expected to show the library version in a toast.
        assertEquals(UserVoice.getVersion(), ShadowToast.getTextOfLatestToast());

        // Without the beta-key package the develop key is an ordinary query.
        searchView(activity).setQuery("example what else", true);
        // The develop key does nothing while the beta-key package is missing. Once installed, the
        // later query with other casing and a doubled space still enables develop mode, so the
        // match ignores both.
        assertFalse(UserVoice.isDevelopModeEnabled());
        PackageInfo betaKey = new PackageInfo();
        betaKey.packageName = "com.asus.push.betakey";
        shadowOf(app.getPackageManager()).installPackage(betaKey);
        searchView(activity).setQuery("Example  WHAT else", true);
        assertTrue(UserVoice.isDevelopModeEnabled());
        // Turns develop mode off again, because the flag is read through a static call and could
        // outlast this test.
        UserVoice.enableDevelopMode(false);
    }

    @Test
    public void staleAnswerOfAnEarlierQueryIsDropped() throws Exception {
        // The body is read from a clone, so the stub's own dispatch can still read it afterwards.
        // Album answers after one second, hdr after 2.5 seconds and others at once; returning null
        // passes the request on to the normal stub answer.
        restartServer(request -> {
            String body = request.getBody().clone().readUtf8();
            try {
                Thread.sleep(body.contains("Query=album") ? 1000 : body.contains("Query=hdr") ? 2500 : 0);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return null;
        });
        UserVoice.launchCrossSearch(app);
        PortalActivity activity = startedActivity(PortalActivity.class);
        searchView(activity).setQuery("album", true);
        searchView(activity).setQuery("hdr", true);
        waitFor(() -> results(activity).getAdapter().getCount() == 1);
        // The extra second and drain give any later answer time to land before the final check
        // that hdr's result is the one shown.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(results(activity).getAdapter());
        assertEquals("Turn on HDR", firstTitle(activity));
    }
}
