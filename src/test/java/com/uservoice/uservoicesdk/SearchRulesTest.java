/*
 * Pins down search rules under Robolectric, all through the same Application object. Recent
 * queries are kept newest first, without repeats and capped at ten. Saved keywords keep their
 * order per catalog and language and can be filtered by text. A search result row highlights every
 * hit and cuts the answer excerpt around the first match.
 */
package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uservoice.uservoicesdk.adapter.SearchAdapter;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.util.KeywordsHelper;
import com.uservoice.uservoicesdk.util.RecentQueriesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recentQueriesNewestFirstWithoutRepeatsUpToTen() {
        // Twelve saves overflow the cap of ten, so q1 and q2 drop out. Re-saving q5 moves it to
        // the front instead of adding a second copy, leaving q4 and q3 at the tail.
        for (int i = 1; i <= 12; i++) {
            RecentQueriesHelper.saveRecentQuery(app, "q" + i);
        }
        RecentQueriesHelper.saveRecentQuery(app, "q5");
        ArrayList<String> saved = RecentQueriesHelper.getSavedRecentQueries(app);
        assertEquals(Arrays.asList("q5", "q12", "q11", "q10", "q9", "q8", "q7", "q6", "q4", "q3"), saved);
    }

    @Test
    public void keywordsKeepServerOrderPerCatalogAndFilter() {
        String[] fromServer = {"Panorama", "hdr", "pano mode"};
        // Saved last to first because each save goes to the front, so the list ends in server
        // order: Panorama, hdr, pano mode. Re-saving hdr then moves it to the head.
        for (int i = fromServer.length - 1; i >= 0; i--) {
            KeywordsHelper.saveKeywords(app, "ZenUI-Camera", "en-US", fromServer[i]);
        }
        KeywordsHelper.saveKeywords(app, "ZenUI-Camera", "en-US", "hdr");
        // Catalog and language are matched ignoring case.
        assertEquals(Arrays.asList("hdr", "Panorama", "pano mode"), KeywordsHelper.getSavedKeywords(app, "zenui-camera", "EN-us"));
        // The filter ignores case: PAN matches Panorama and pano mode but not hdr.
        assertEquals(Arrays.asList("Panorama", "pano mode"), KeywordsHelper.getSavedKeywords(app, "ZenUI-Camera", "en-US", "PAN"));
        // An empty catalog name is expected to give an empty list rather than any saved keywords.
        assertEquals(Collections.emptyList(), KeywordsHelper.getSavedKeywords(app, "", "en-US"));
    }

    /**
     * Builds a one-article adapter for the query and returns its only row, optionally rebinding a
     * recycled view. The title holds "pan" twice, so highlight counts can be checked.
     */
    private static View row(String query, String answer, View recycled) {
        Article article = new Article();
        article.setTitle("Pan and zoom: pan slowly");
        article.setAnswer(answer);
        ListArticles list = new ListArticles();
        list.setArticles(new ArrayList<>(Collections.singletonList(article)));
        SearchAdapter adapter = new SearchAdapter();
        adapter.refreshArticles(list, query);
        return adapter.getView(0, recycled, new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static int spans(CharSequence text) {
        return ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class).length;
    }

    @Test
    public void resultsHighlightEveryHitAndCutTheExcerptAroundTheMatch() {
        // Once the <p> tags are dropped, the text is 40 x's, then " slowly ", so "pan" starts at
        // 40 + 8 = 48 and the excerpt begins at 38 with the last two x's.
        String answer = "<p>" + "x".repeat(40) + " slowly pan the phone " + "y".repeat(100) + "</p>";
        View row = row("pan", answer, null);
        TextView title = row.findViewById(R.id.uv_title);
        // "Pan" and "pan" are both hits, so matching ignores case and each hit gets its own colour
        // span.
        assertEquals(2, spans(title.getText()));
        String excerpt = ((TextView) row.findViewById(R.id.uv_article_content)).getText().toString();
        // The match at 48 starts the 72-character excerpt ten characters before it.
        assertEquals("xx slowly pan the phone " + "y".repeat(48) + "...", excerpt);
        assertEquals(1, spans(((TextView) row.findViewById(R.id.uv_article_content)).getText()));

        // With no query and an answer shorter than the excerpt, the whole answer is shown with no
        // ellipsis.
        String shortAnswer = ((TextView) row(null, "Short", null).findViewById(R.id.uv_article_content)).getText().toString();
        assertEquals("Short", shortAnswer);

        // A row that had no answer shows the excerpt again once recycled.
        View recycled = row(null, null, null);
        assertEquals(View.GONE, recycled.findViewById(R.id.uv_article_content).getVisibility());
        assertEquals(View.VISIBLE, row(null, "Short", recycled).findViewById(R.id.uv_article_content).getVisibility());
    }
}
