/*
 * Exercises the suggestion comment screen against the StubServer data held by StubTestBase. It
 * loads a forum and its first suggestion through ForumService, opens CommentFragment in
 * PortalActivity, and then drives paging, the comment dialog and the subscribe dialog through
 * their views. Each step waits on the server or idles the main looper before it asserts, so the
 * steps depend on the order shown: the comment is posted only after all pages are loaded, and
 * subscribing is checked on the suggestion record the server keeps in its data. A second test
 * checks how CommentAdapter handles repeated comment ids, with no server involved.
 */
package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.adapter.CommentAdapter;
import com.uservoice.uservoicesdk.bean.Comment;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.ListSuggestions;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.event.PostComplete;
import com.uservoice.uservoicesdk.fragment.CommentFragment;
import com.uservoice.uservoicesdk.service.ForumService;
import com.uservoice.uservoicesdk.ui.UListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import de.greenrobot.event.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class CommentTest extends StubTestBase {

    /**
     * Turns a Retrofit callback call into a blocking fetch. The callback stores either the body or
     * the RetrofitError in one slot, and waitFor ends once that slot is filled. A success with a
     * null body leaves the slot empty, so the wait does not end on it.
     */
    static <T> T fetch(java.util.function.Consumer<Callback<T>> call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result.set(t);
            }

            @Override
            public void failure(RetrofitError error) {
                result.set(error);
            }
        });
        waitFor(() -> result.get() != null);
        @SuppressWarnings("unchecked")
        T value = (T) result.get();
        return value;
    }

    /**
     * Filled by onEvent while this test is registered on the default EventBus, which is only from
     * just before the comment post until its check.
     */
    private final List<PostComplete> completed = new ArrayList<>();

    /**
     * EventBus calls this by its method name and event type, once for each PostComplete posted
     * while the test is registered.
     */
    public void onEvent(PostComplete event) {
        completed.add(event);
    }

    private static EditText field(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void suggestionCommentsPostingAndSubscribing() throws Exception {
        ForumService forums = new ForumService(app);
        Forum forum = fetch(cb -> forums.getForum(1, cb));
        ListSuggestions suggestions = fetch(cb -> forums.getForumSuggestions(1, 10, null, 1, cb));
        Suggestion suggestion = suggestions.getSuggestions().get(0);

        UserVoice.launchPortal(app);
        PortalActivity activity = startedActivity(PortalActivity.class);
        CommentFragment.startCommentFragment(forum, suggestion, activity, R.id.container);
        waitFor(() -> activity.findViewById(R.id.commentListview) != null);
        UListView list = activity.findViewById(R.id.commentListview);
        assertEquals("Camera ideas", activity.getActionBar().getTitle());

        // Suggestion, admin response, then the first page of ten comments.
        list.onScroll(list, 0, 1, 2);
        // The 12 rows are the suggestion, the admin response and the first ten comments; the
        // onScroll call above is what asks for that first page.
        waitFor(() -> list.getAdapter().getCount() == 12);
        ListAdapter rows = list.getAdapter();
        View detail = rows.getView(0, null, list);
        assertEquals("Add a timer", ((TextView) detail.findViewById(R.id.uv_suggestion_title)).getText());
        assertEquals("PLANNED", ((TextView) detail.findViewById(R.id.uv_suggestion_status)).getText());
        assertEquals("12 comments", ((TextView) detail.findViewById(R.id.uv_comment_count)).getText());
        assertEquals("We are on it.", ((TextView) rows.getView(1, null, list).findViewById(R.id.uv_text)).getText());
        assertEquals("We are on it.", ((com.uservoice.uservoicesdk.bean.Response) list.getItemAtPosition(1)).getText());
        // Scrolling to the end of 12 rows fetches the next page, which holds the remaining two
        // comments: the header reports 12 comments, so 10 plus 2 gives the 14 rows.
        list.onScroll(list, 8, 4, 12);
        waitFor(() -> list.getAdapter().getCount() == 14);
        // With all 12 comments shown, a further scroll must send no request; the sleep and idle
        // give any extra request time to reach the server before the counts are compared.
        int requests = server.getRequestCount();
        list.onScroll(list, 10, 4, 14);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, server.getRequestCount());

        // The comment dialog checks its fields one at a time.
        EventBus.getDefault().register(this);
        activity.findViewById(R.id.comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View post = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The dialog checks email, then name, then text, and each click shows only the error of
        // the first field that fails.
        field(dialog, R.id.uv_email).setText("");
        post.performClick();
        assertEquals(app.getString(R.string.uv_msg_user_identity_validation), field(dialog, R.id.uv_email).getError().toString());
        field(dialog, R.id.uv_email).setText("cat@example.com");
        // This name is refused by the name check even with a valid email, so the error moves to
        // the name field.
        field(dialog, R.id.uv_name).setText("AsusTek");
        post.performClick();
        assertEquals(app.getString(R.string.uf_sdk_name_illigal), field(dialog, R.id.uv_name).getError().toString());
        field(dialog, R.id.uv_name).setText("Cat");
        post.performClick();
        assertEquals(app.getString(R.string.uv_comment_hint), field(dialog, R.id.uv_comment_edit_text).getError().toString());

        field(dialog, R.id.uv_comment_edit_text).setText("Count me in");
        post.performClick();
        // The new comment goes in at row 2, right after the suggestion and the response, which
        // makes 15 rows and raises the suggestion's count from 12 to 13.
        waitFor(() -> list.getAdapter().getCount() == 15);
        Comment posted = (Comment) list.getAdapter().getItem(2);
        assertEquals("Count me in", posted.getText());
        assertEquals("Cat", posted.getCreater().getName());
        assertEquals(app.getString(R.string.uv_msg_comment_posted), ShadowToast.getTextOfLatestToast());
        assertEquals(13, ((Suggestion) list.getAdapter().getItem(0)).getCommentsCount());
        // Idling two seconds of looper time lets the delayed PostComplete arrive; exactly one is
        // expected for one post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, completed.size());
        EventBus.getDefault().unregister(this);

        // Subscribing asks for an e-mail, then watches; a second tap unwatches.
        TextView status = activity.findViewById(R.id.uv_subscriber_status);
        activity.findViewById(R.id.uv_subscriber).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog subscribe = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the first subscribe dialog must leave the status text unchanged.
        subscribe.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.uv_subscribe), status.getText());

        activity.findViewById(R.id.uv_subscriber).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        subscribe = (AlertDialog) ShadowDialog.getLatestDialog();
        field(subscribe, R.id.uv_email).setText("");
        subscribe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With an empty email, the positive button keeps the dialog open and marks the email field
        // instead of subscribing.
        assertTrue(subscribe.isShowing());
        assertEquals(app.getString(R.string.uv_msg_user_identity_validation), field(subscribe, R.id.uv_email).getError().toString());
        field(subscribe, R.id.uv_email).setText("cat@example.com");
        field(subscribe, R.id.uv_name).setText("Cat");
        subscribe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's stored record for this suggestion gains a subscribed flag once the watch
        // request lands; the next tap on the subscriber view clears the flag again.
        JsonObject stored = server.data.getAsJsonObject("suggestions").getAsJsonArray("1").get(0).getAsJsonObject();
        waitFor(() -> stored.has("subscribed") && stored.get("subscribed").getAsBoolean());
        activity.findViewById(R.id.uv_subscriber).performClick();
        waitFor(() -> !stored.get("subscribed").getAsBoolean());
        assertTrue(status.getText().toString().startsWith(app.getString(R.string.uv_subscribe)));
    }

    @Test
    public void repeatedCommentsShowOnce() {
        // The two pages share comment 702, so the three distinct ids 703, 702 and 701 must remain
        // after both pages are added.
        Gson gson = new Gson();
        CommentAdapter adapter = new CommentAdapter(app, gson.fromJson("{\"id\":1}", Suggestion.class));
        adapter.addListComments(gson.fromJson("{\"comments\":[{\"id\":703},{\"id\":702}],\"response_data\":{\"page\":1}}", ListComments.class));
        adapter.addListComments(gson.fromJson("{\"comments\":[{\"id\":702},{\"id\":701}],\"response_data\":{\"page\":2}}", ListComments.class));
        assertEquals(3, adapter.getListComments().size());
    }
}
