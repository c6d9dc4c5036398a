package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.ui.HotTrendView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends StubTestBase {

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void crossSearchShowsKeywordsAndResults() throws Exception {
        UserVoice.launchCrossSearch(app);
        PortalActivity activity = startedActivity(PortalActivity.class);
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> find(decor, SearchView.class) != null);
        HotTrendView hotTrend = find(activity.findViewById(R.id.hot_trend_view_container), HotTrendView.class);
        waitFor(() -> !hotTrend.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hot_trend_view_container).getVisibility());

        find(decor, SearchView.class).setQuery("panorama", true);
        ListView results = activity.findViewById(R.id.uv_searchListView);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        assertEquals("How to take a panorama", ((Article) results.getAdapter().getItem(0)).getTitle());
        assertTrue(server.getRequestCount() > 0);
    }
}
