/*
 * Exercises the forum service against the stub server that the base class provides, and then feeds
 * its results into the suggestion-list and portal adapters. The forum service is built on the test
 * application and is shared by every test method. Each asynchronous call is wrapped in
 * CommentTest.fetch, which passes the callback in and returns the delivered value. The tests then
 * check the stored JSON, the rows that get inflated and the click callbacks. One test restarts the
 * server with a failing handler, and another swaps the default time zone and restores it
 * afterwards.
 */
package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.uservoice.uservoicesdk.adapter.PortalAdapter;
import com.uservoice.uservoicesdk.adapter.SuggestionAdapter;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.Comment;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListSuggestions;
import com.uservoice.uservoicesdk.bean.Topic;
import com.uservoice.uservoicesdk.service.ForumService;
import com.uservoice.uservoicesdk.ui.LinearListView;
import com.uservoice.uservoicesdk.util.UserAccountUtils;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForumTest extends StubTestBase {

    private final ForumService forums = new ForumService(org.robolectric.RuntimeEnvironment.getApplication());

    @Test
    public void forumCallsReachTheService() throws Exception {
        // Reads forum 1 and its suggestion counter through the stub server before any user is
        // saved.
        assertEquals("Camera ideas", CommentTest.<Forum>fetch(cb -> forums.getForum(1, cb)).getName());
        assertEquals(Integer.valueOf(2), CommentTest.<Integer>fetch(cb -> forums.getForumSuggestionCounter(1, cb)));

        // With a saved user the list is asked for after logging in.
        UserAccountUtils.saveEmailAndName(app, "dan@example.com", "Dan");
        // The first and fourth arguments here are both 1. The other test keeps the fourth at 2 and
        // stores its data under forum key "2", so the fourth argument picks the forum.
        ListSuggestions page = CommentTest.fetch(cb -> forums.getForumSuggestions(1, 10, null, 1, cb));
        assertEquals(Arrays.asList(11, 12), Arrays.asList(page.getSuggestions().get(0).getId(), page.getSuggestions().get(1).getId()));
        // Logging in stores the OAuth token in a cache keyed by both email and name, so this
        // lookup only succeeds for the exact pair that was saved.
        assertTrue(UserAccountUtils.getCacheToken(app, "dan@example.com", "Dan").getOauthToken().startsWith("access-token"));

        // The category is parsed from JSON rather than constructed, so only its id of 5 is set.
        Topic.Category category = new com.google.gson.Gson().fromJson("{\"id\":5}", Topic.Category.class);
        CommentTest.<JsonElement>fetch(cb -> forums.createSuggestion("dan@example.com", "Dan", 1, category, "Night mode", "Darker", cb));
        CommentTest.<JsonElement>fetch(cb -> forums.createSuggestion("dan@example.com", "Dan", 1, null, "Bigger icons", "Please", cb));
        JsonArray stored = server.data.getAsJsonObject("suggestions").getAsJsonArray("1");
        // The forum starts with the two suggestions read above (ids 11 and 12), so the two
        // creations make four. New entries are appended, which puts the first at index 2 and the
        // second at index 3.
        assertEquals(4, stored.size());
        // The suggestion created with a category is stored with category_id 5. The one created
        // with a null category is only checked by its title.
        assertEquals(5, stored.get(2).getAsJsonObject().get("category_id").getAsInt());
        assertEquals("Bigger icons", stored.get(3).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void suggestionListHasTotalHeaderAndPagesInOrder() throws Exception {
        JsonArray many = new JsonArray();
        // A total of 1000 suggestions goes past the header's cap, and with ten per page only the
        // first twenty are read.
        for (int i = 1; i <= 1000; i++) {
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("id", i);
            suggestion.addProperty("title", "Idea " + i);
            suggestion.addProperty("created_at", "2016/03/01 10:00:00 +0000");
            // Only the first suggestion has a creator, which lets a recycled row prove that the
            // name is cleared for rows without one.
            if (i == 1) {
                suggestion.add("creator", new com.google.gson.JsonParser().parse("{\"name\":\"Ann\"}"));
            }
            many.add(suggestion);
        }
        server.data.getAsJsonObject("suggestions").add("2", many);
        // Page 2 is fetched and added before page 1. The adapter must still list page 1 first, as
        // the titles at positions 1 and 11 show.
        ListSuggestions second = CommentTest.fetch(cb -> forums.getForumSuggestions(2, 10, null, 2, cb));
        ListSuggestions first = CommentTest.fetch(cb -> forums.getForumSuggestions(1, 10, null, 2, cb));

        SuggestionAdapter adapter = new SuggestionAdapter(app);
        adapter.add(second);
        adapter.add(first);
        FrameLayout parent = new FrameLayout(app);
        View header = adapter.getView(0, null, parent);
        // With 1000 stored, the header shows the capped text "999+" instead of the exact total.
        assertEquals("999+", ((TextView) header.findViewById(R.id.count)).getText());
        assertEquals("topics", ((TextView) header.findViewById(R.id.unit)).getText());
        // One header row plus two pages of ten rows gives 21.
        assertEquals(21, adapter.getCount());
        View row = adapter.getView(1, null, parent);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.uv_suggestion_name)).getText().toString());
        // Position 2 reuses the row view from position 1. Its name field must be reset to empty
        // and not keep the first creator's name.
        assertEquals("", ((TextView) adapter.getView(2, row, parent).findViewById(R.id.uv_suggestion_name)).getText().toString());
        assertEquals("Idea 1", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.uv_suggestion_title)).getText());
        assertEquals("Idea 11", ((TextView) adapter.getView(11, null, parent).findViewById(R.id.uv_suggestion_title)).getText());
    }

    @Test
    public void portalCardShowsCounterAndArticleRows() throws Exception {
        // The RecyclerView needs an activity window and a layout manager, and only gets children
        // after the explicit layout() pass.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        PortalAdapter adapter = new PortalAdapter();
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);
        List<Object[]> clicks = new ArrayList<>();
        // Each click is recorded as an array so the test can check both which callback fired and
        // its arguments.
        adapter.setListener(new PortalAdapter.OnPortalItemClick() {
            @Override
            public void OnForumItemClick() {
                clicks.add(new Object[]{"forum"});
            }

            @Override
            public void OnArticleItemClick(Article article, int position) {
                clicks.add(new Object[]{article.getTitle(), position});
            }
        });
        List<Article> articles = new ArrayList<>();
        for (String title : new String[]{"First", "Second"}) {
            Article article = new Article();
            article.setTitle(title);
            articles.add(article);
        }
        // Before the forum arrives the article rows come first.
        adapter.setArticleList(articles);
        layout(recycler);
        // With no forum set yet, child 0 is the article card, and its list holds one row per
        // article.
        assertEquals(2, ((LinearListView) recycler.getChildAt(0).findViewById(R.id.uv_article_listView)).getChildCount());
        adapter.setForum(CommentTest.<Forum>fetch(cb -> forums.getForum(1, cb)));
        layout(recycler);
        View card = recycler.getChildAt(0);
        // Once the forum is set, its card takes child 0. The counter's loading bar stays visible
        // until a count arrives.
        assertEquals(View.VISIBLE, card.findViewById(R.id.uv_suggestion_counter_loadingbar).getVisibility());

        adapter.setForumSuggestionCounter(2);
        layout(recycler);
        card = recycler.getChildAt(0);
        assertEquals("2", ((TextView) card.findViewById(R.id.uv_suggestionCounter)).getText());
        // Setting the counter replaces the loading bar with the number.
        assertEquals(View.GONE, card.findViewById(R.id.uv_suggestion_counter_loadingbar).getVisibility());
        card.performClick();

        // The article card has moved to child 1 behind the forum card.
        LinearListView rows = recycler.getChildAt(1).findViewById(R.id.uv_article_listView);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        assertEquals("forum", clicks.get(0)[0]);
        // Clicking the second article row reports that article and its index 1.
        assertEquals(Arrays.asList("Second", 1), Arrays.asList(clicks.get(1)));
    }

    @Test
    public void failedLoginDoesNotActAsTheEarlierUser() throws Exception {
        // Any request whose path contains the second user's name gets a 500, so only that user's
        // login fails. A null return leaves every other request to the normal stub.
        restartServer(request -> request.getPath().contains("Eve") ? new MockResponse().setResponseCode(500) : null);
        Comment dans = CommentTest.fetch(cb -> forums.createComment("dan@example.com", "Dan", 1, 11, "Yes", cb));
        assertEquals("Dan", dans.getCreater().getName());
        // The earlier successful login must not be reused: the failed user's comment comes back
        // without a creator name, not with the first user's.
        Comment eves = CommentTest.fetch(cb -> forums.createComment("eve@example.com", "Eve", 1, 11, "No", cb));
        assertNull(eves.getCreater().getName());
    }

    @Test
    public void serverTimesAreReadAsUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // This zone is ahead of UTC, so a timestamp read in local time would be off by hours from
        // the expected instant.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            ListSuggestions page = CommentTest.fetch(cb -> forums.getForumSuggestions(1, 10, null, 1, cb));
            assertEquals(Instant.parse("2016-03-01T10:00:00Z").toEpochMilli(), page.getSuggestions().get(0).getCreatedAt().getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Measures with EXACTLY specs and lays out at a fixed 1080 by 1920. Without this pass the
     * RecyclerView creates no children and getChildAt returns null.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
