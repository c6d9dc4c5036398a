/*
 * Tests the FAQ list and article pager in PortalActivity against the StubServer data. seedCatalog
 * adds articles to the server's kb_articles array and points config at the catalog, so it must run
 * before launchFaq opens the list. The tests scroll the list to load pages and open an article to
 * check the read and helpful state kept by FixedArticlePagerFragment and ArticleFragment. They
 * also check the empty catalog, language fallback and cached-list cases.
 */
package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.fragment.ArticleFragment;
import com.uservoice.uservoicesdk.fragment.FixedArticlePagerFragment;
import com.uservoice.uservoicesdk.ui.UListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqTest extends StubTestBase {

    /** Adds count en-US articles to the catalog; the last one repeats the first one's id. */
    private void seedCatalog(String catalog, int count) {
        for (int i = 1; i <= count; i++) {
            JsonObject article = new JsonObject();
            // With count 25 the ids run from 9001 to 9024, the 25th article reuses 9001, and
            // FPriority01 follows i.
            article.addProperty("UAsusKbNo", String.valueOf(i == count ? 9001 : 9000 + i));
            article.addProperty("FAppCatalog", catalog);
            article.addProperty("FName", "Article " + i);
            article.addProperty("FContent", "<p>Body " + i + "</p>");
            article.addProperty("FLanguage", "en-US");
            article.addProperty("FStatus", "published");
            article.addProperty("FPriority01", i);
            server.data.getAsJsonArray("kb_articles").add(article);
        }
        config.setAppCatalogName(catalog);
    }

    private PortalActivity launchFaq() {
        UserVoice.launchFAQ(app);
        return startedActivity(PortalActivity.class);
    }

    private static ListView list(PortalActivity activity) {
        return activity.findViewById(R.id.uv_portal_list);
    }

    @Test
    public void faqPagesOpensPagerAndRates() throws Exception {
        seedCatalog("ZenUI-Many", 25);
        PortalActivity activity = launchFaq();
        UListView list = activity.findViewById(R.id.uv_portal_list);
        // The first page holds 20 of the 25 articles.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);

        // Scrolling near the end loads page 2; its repeated id is dropped and the short page ends the list.
        list.onScroll(list, 10, 10, 20);
        waitFor(() -> list.getAdapter().getCount() == 24);
        assertEquals("Article 24", ((Article) list.getAdapter().getItem(23)).getTitle());
        int requests = server.getRequestCount();
        // Once the load is marked complete, a scroll near the end must send no new request,
        // because the short second page ended the list.
        list.onLoadMoreComplete();
        list.onScroll(list, 14, 10, 24);
        shadowIdle();
        assertEquals(requests, server.getRequestCount());

        // Tapping the second row opens the pager there and reports the read.
        list.getAdapter().getView(1, null, list).findViewById(R.id.layout).performClick();
        waitFor(() -> activity.findViewById(R.id.pager) != null);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(app.getSharedPreferences("uv_read_articles", Context.MODE_PRIVATE).getBoolean("ZenUI-Many/9002", false));

        FixedArticlePagerFragment pagerFragment = (FixedArticlePagerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FixedArticlePagerFragment.class.getName());
        // The pager keeps several child fragments, so the page is found by its title once its view
        // exists.
        waitFor(() -> current(pagerFragment, "Article 2") != null);
        ArticleFragment page = current(pagerFragment, "Article 2");
        View prompt = page.getView().findViewById(R.id.uv_helpful_section);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // Answering no hides the prompt, marks item 1 read and sends a rating of 0 for 9002.
        page.getView().findViewById(R.id.uv_helpful_no).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        assertTrue(pagerFragment.isRead(1));
        waitFor(() -> server.ratings.contains("9002=0"));

        // Swiping selects the next article and marks it viewed.
        pager.setCurrentItem(2);
        // Selecting a page marks it viewed but not read.
        waitFor(() -> pagerFragment.isViewed(2));
        assertFalse(pagerFragment.isRead(2));
    }

    @Test
    public void readArticleShowsNoPrompt() {
        Article article = new Article();
        article.setTitle("Read before");
        ArticleFragment fragment = ArticleFragment.getInstance(article);
        // A listener that reports the article as already read must make the helpful section hidden
        // as soon as the view is created; commitNow ensures the view exists before the check.
        fragment.setReadListener(new ArticleFragment.ReadListener() {
            @Override
            public void setRead() {
            }

            @Override
            public boolean isRead() {
                return true;
            }
        });
        android.support.v4.app.FragmentActivity activity =
                org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.uv_helpful_section).getVisibility());
    }

    /**
     * Returns the child ArticleFragment whose shown title equals title, or null when none is
     * attached or its view is not yet created.
     */
    private static ArticleFragment current(FixedArticlePagerFragment pager, String title) {
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof ArticleFragment && f.getView() != null
                    && title.equals(((TextView) f.getView().findViewById(R.id.uv_title)).getText().toString())) {
                return (ArticleFragment) f;
            }
        }
        return null;
    }

    /**
     * The sleep gives background work time to post its results before the main looper is idled.
     */
    private static void shadowIdle() throws InterruptedException {
        Thread.sleep(300);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyCatalogShowsEmptyView() throws Exception {
        config.setAppCatalogName("ZenUI-Empty");
        PortalActivity activity = launchFaq();
        waitFor(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void otherLanguageWithoutArticlesFallsBackToEnglish() throws Exception {
        config.setAppCatalogName("ZenUI-Gallery");
        // This catalog has no fr-FR articles, so the list should fall back to its single en-US
        // article.
        config.setArticleLanguage("fr-FR");
        PortalActivity activity = launchFaq();
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 1);
        assertEquals("Share an album", ((Article) list(activity).getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void secondVisitShowsCachedList() throws Exception {
        PortalActivity first = launchFaq();
        waitFor(() -> list(first).getAdapter() != null && list(first).getAdapter().getCount() == 3);
        Thread.sleep(500); // the cache is written on a background thread
        // With the server shut down, the second launch can only show the three articles from the
        // cache.
        server.shutdown();

        PortalActivity second = launchFaq();
        waitFor(() -> list(second).getAdapter() != null && list(second).getAdapter().getCount() == 3);
        assertEquals("How to take a panorama", ((Article) list(second).getAdapter().getItem(0)).getTitle());
    }
}
