/*
 * Shows the comments of one suggestion in a paged list, and lets the user subscribe, unsubscribe
 * or post a comment. The forum and suggestion come from the arguments built by getInstance. The
 * list's load-more listener calls loadComment, which asks ForumService for a page with this
 * fragment as the Retrofit callback. success keeps that page's info and appends its comments to
 * the adapter. Saved state keeps the adapter's comments and the last page; after a restore,
 * setupAdapter seeds the adapter with those comments. Comments posted from the dialog come back as
 * EventBus events.
 */
package com.uservoice.uservoicesdk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.adapter.CommentAdapter;
import com.uservoice.uservoicesdk.bean.Comment;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.PageInfo;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.dialog.CommentDialogFragment;
import com.uservoice.uservoicesdk.dialog.SubscribeDialogFragment;
import com.uservoice.uservoicesdk.event.PostComplete;
import com.uservoice.uservoicesdk.service.ForumService;
import com.uservoice.uservoicesdk.ui.UListView;
import com.uservoice.uservoicesdk.util.UserAccountUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentFragment extends UserVoiceBaseFragment implements DialogInterface, Callback<ListComments> {

	private Suggestion suggestion;
	private Forum forum;

	private ForumService forumService;
	private CommentAdapter commentAdapter;
	private UListView commentListView;
	private ListComments currentComments;
	private boolean isSubscribed;

	private TextView subscriberStatus;
	private ViewGroup subscriber;
	private ViewGroup postComment;

	/**
	 * Holds comments restored from saved state; when null, setupAdapter starts with an empty
	 * adapter.
	 */
	private List<Comment> tempData;

	private Handler handler;

	/**
	 * Replaces whatever is in the container and adds the change to the back stack, so Back returns
	 * to the previous fragment.
	 */
	public static void startCommentFragment(Forum forum, Suggestion suggestion, FragmentActivity context, int containter) {

		CommentFragment cmFragment = CommentFragment.getInstance(forum, suggestion);

		context.getSupportFragmentManager()
		.beginTransaction()
		.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
		.replace(containter, cmFragment, CommentFragment.class.getName())
		.addToBackStack(CommentFragment.class.getName())
		.commit();

	}

	public static CommentFragment getInstance(Forum forum, Suggestion suggestion) {
		CommentFragment frag = new CommentFragment();

		Bundle bundle = new Bundle();
		bundle.putParcelable(Forum.class.getName(), forum);
		bundle.putParcelable(Suggestion.class.getName(), suggestion);
		frag.setArguments(bundle);

		return frag;
	}

	@Override
	protected void init() {
		handler = new Handler();

		suggestion = getArguments().getParcelable(Suggestion.class.getName());
		forum = getArguments().getParcelable(Forum.class.getName());
		currentComments = null;
		forumService = new ForumService(getActivity());
		setTitle("");
		// Starts from the suggestion's flag; after this the click handler and cancel change it
		// locally.
		isSubscribed = suggestion.isSubscribed();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle(forum.getName());
	}

	@Override
	protected void setupView(View view) {
		commentListView = (UListView) findViewById(R.id.commentListview);
		subscriberStatus = (TextView) findViewById(R.id.uv_subscriber_status);
		setupSubscriberStatus(isSubscribed);
		subscriber = (ViewGroup) findViewById(R.id.uv_subscriber);
		postComment = (ViewGroup) findViewById(R.id.comment);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(Forum.class.getName(), forum);
		outState.putParcelable(Suggestion.class.getName(), suggestion);
		if (commentAdapter != null) {
			// Copied into an ArrayList because putParcelableArrayList takes only that type.
			outState.putParcelableArrayList(Comment.class.getName(), new ArrayList<Comment>(commentAdapter.getListComments()));
		}
		// Saves the last loaded page so paging resumes from it after a restore rather than from
		// page 1.
		outState.putParcelable(ListComments.class.getName(), currentComments);
		
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		forum = savedInstanceState.getParcelable(Forum.class.getName());
		suggestion = savedInstanceState.getParcelable(Suggestion.class.getName());
		tempData = savedInstanceState.getParcelableArrayList(Comment.class.getName());
		currentComments = savedInstanceState.getParcelable(ListComments.class.getName());
	}

	@Override
	protected void setupAdapter() {
		if (tempData == null) {
			commentAdapter = new CommentAdapter(getActivity(), suggestion);
		} else {
			commentAdapter = new CommentAdapter(getActivity(), suggestion, tempData);
		}
		commentListView.setAdapter(commentAdapter);
	}

	@Override
	protected void setupEvent() {

		commentListView.setOnLoadMoreListener(new UListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadComment();
			}
		});

		subscriber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is flipped below before any dialog result is known. cancel flips it
				// back if the subscribe dialog is cancelled.
				if (isSubscribed) {
					forumService.CancelSubscribeSuggestion(UserAccountUtils.getEMail(getActivity()), UserAccountUtils.getName(getActivity()), forum.getId(),
							suggestion.getId());
				} else {
					DialogFragment fragment = SubscribeDialogFragment.getInstance(forum, suggestion);
					fragment.setTargetFragment(CommentFragment.this, 0);
					fragment.show(getFragmentManager(), SubscribeDialogFragment.class.getName());
				}
				isSubscribed = !isSubscribed;
				setupSubscriberStatus(isSubscribed);
			}
		});

		postComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFragment fragment = CommentDialogFragment.getInstance(forum, suggestion);
				fragment.show(getFragmentManager(), CommentDialogFragment.class.getName());
			}
		});
	}

	public void onEvent(CommentDialogFragment.PostCommentSuccessEvent event) {
		postCommentComplete(event.getComment());
	}

	public void onEvent(CommentDialogFragment.PostCommentFailureEvent event) {

	}

	private void loadComment() {

		// Null means no page has loaded yet, so page 1 is requested.
		if (currentComments == null) {
			forumService.getSuggestionComments(1, forum.getId(), suggestion.getId(), this);
		} else {
			PageInfo pageInfo = currentComments.getPageInfo();
			// Requests the next page only while records remain. For example, 45 records at page 2
			// with 20 per page gives 45 > 40, so page 3 is requested. At page 3, 45 > 60 is false,
			// so nothing is fetched.
			if (pageInfo.getTotal_records() > pageInfo.getPage() * pageInfo.getPer_page()) {
				forumService.getSuggestionComments(pageInfo.getPage() + 1, forum.getId(), suggestion.getId(), this);
			}
		}
	}

	@Override
	protected int setupLayout() {
		return R.layout.uv_fragment_comment;
	}

	@Override
	public void failure(RetrofitError error) {
		// Ends the loading state only. currentComments is unchanged, so the next load-more asks
		// for the same page again.
		commentListView.onLoadMoreComplete();
	}

	@Override
	public void success(ListComments comments, Response response) {
		// Stored so the next loadComment works out the following page from this page's info.
		currentComments = comments;
		commentAdapter.addListComments(comments);
		commentListView.onLoadMoreComplete();
	}

	private void setupSubscriberStatus(boolean subscribed) {
		if (subscribed) {
			// Both labels are joined into one string to form the unsubscribe text.
			String status = getString(R.string.uv_cancel) + getString(R.string.uv_subscribe);
			subscriberStatus.setText(status);
		} else {
			subscriberStatus.setText(R.string.uv_subscribe);
		}
	}

	private void postCommentComplete(final Comment comment) {

		// A PostComplete event is posted 2000 ms later, even when the comment is null.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				EventBus.getDefault().post(new PostComplete());
			}
		}, 2000);

		if (comment != null) {
			showToast(getString(R.string.uv_msg_comment_posted));
			Suggestion addComSuggestion = commentAdapter.getSuggestion();
			// Increments the suggestion's comment count by one before the adapter gets it with the
			// new comment.
			addComSuggestion.setCommentsCount(addComSuggestion.getCommentsCount() + 1);
			commentAdapter.addNewComment(addComSuggestion, comment);
		}
	}

	@Override
	protected boolean enableEventBus() {
		return true;
	}

	@Override
	public void onDestroy() {
		// Unregisters from the default bus before teardown, so event handlers stop reaching this
		// fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void cancel() {
		// Undoes the flip made in the subscriber click handler, so the label matches the state
		// again.
		isSubscribed = !isSubscribed;
		setupSubscriberStatus(isSubscribed);
	}

	@Override
	public void dismiss() {

	}
}
