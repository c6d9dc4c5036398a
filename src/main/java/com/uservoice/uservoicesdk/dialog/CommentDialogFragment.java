/*
 * Builds the dialog in which a user posts a comment on a suggestion in a forum. getInstance packs
 * both objects into the fragment arguments, and onCreateDialog unpacks them, prefills email and
 * name from stored preferences and binds a validating handler to the positive button. Once the
 * input passes, the handler sends the comment through ForumService and closes the dialog right
 * away. The outcome arrives later on the default EventBus as a PostCommentSuccessEvent or
 * PostCommentFailureEvent, so the result reaches only objects registered on that bus.
 */
package com.uservoice.uservoicesdk.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Comment;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.service.ForumService;
import com.uservoice.uservoicesdk.util.Utils;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("ValidFragment")
public class CommentDialogFragment extends BaseDialogFragment {
    private ForumService forumService;
    private Forum forum;
    private Suggestion suggestion;

    public static CommentDialogFragment getInstance(Forum forum, Suggestion suggestion) {
        CommentDialogFragment fragment = new CommentDialogFragment();

        final Bundle args = new Bundle();
        // Class names serve as argument keys, and onCreateDialog reads the objects back with the
        // same keys.
        args.putParcelable(Suggestion.class.getName(), suggestion);
        args.putParcelable(Forum.class.getName(), forum);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are filled here from the arguments, so they are restored each time the dialog
        // is created.
        forumService = new ForumService(getActivity());
        forum = getArguments().getParcelable(Forum.class.getName());
        suggestion = getArguments().getParcelable(Suggestion.class.getName());


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!Utils.isDarkTheme(getActivity())) builder.setInverseBackgroundForced(true);
        builder.setTitle(R.string.uv_post_a_comment);

        View view = getActivity().getLayoutInflater().inflate(R.layout.uv_dialog_comment, null);
        final EditText textField = (EditText) view.findViewById(R.id.uv_comment_edit_text);
        final EditText emailField = (EditText) view.findViewById(R.id.uv_email);
        final EditText nameField = (EditText) view.findViewById(R.id.uv_name);
        emailField.setText(getEMail());
        nameField.setText(getName());

        builder.setView(view);
        builder.setNegativeButton(R.string.uv_cancel, null);
        // A null listener is given here; the real handler is bound in onShow so that a failed
        // check leaves the dialog open.
        builder.setPositiveButton(R.string.uv_post_comment, null);
        final AlertDialog dialog = builder.create();

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String text = textField.getText().toString();
                String email = emailField.getText().toString();
                String name = nameField.getText().toString();

                // The checks run in order and stop at the first failure, marking only that field
                // with an error and leaving the dialog open.
                if (TextUtils.isEmpty(email)) {
                    emailField.setError(getString(R.string.uv_msg_user_identity_validation));
                    return;
                }
                if (!emailFormat.matcher(email).matches()) {
                    emailField.setError(getString(R.string.uv_msg_bad_email_format));
                    return;
                }
                String preEmail = email.split("@")[0];
                // Compares case-insensitively against two fixed names and, after lowercasing,
                // against illegalFormat, so a form with one separator such as a dash or space
                // between the two words is refused too.
                if (preEmail.equalsIgnoreCase("ASUSTek") || preEmail.equalsIgnoreCase("ASUSZenUI") || illegalFormat.matcher(preEmail.toLowerCase()).matches()) {
                    emailField.setError(getResources().getString(R.string.uf_sdk_email_illigal));
                    return;
                }

                // The name gets the same reserved-name checks as the email's local part; an empty
                // name passes because none of them match it.
                if (name.equalsIgnoreCase("ASUSTek") || name.equalsIgnoreCase("ASUSZenUI") || illegalFormat.matcher(name.toLowerCase()).matches()) {
                    nameField.setError(getResources().getString(R.string.uf_sdk_name_illigal));
                    return;
                }
                if (TextUtils.isEmpty(text)) {
                    textField.setError(getString(R.string.uv_comment_hint));
                    return;
                }
                // The call is asynchronous and its callbacks run after the dialog is gone, which
                // is why the results are posted to the EventBus rather than shown in this dialog.
                forumService.createComment(email, name, forum.getId(), suggestion.getId(), text, new Callback<Comment>() {
                    @Override
                    public void failure(RetrofitError error) {
                        EventBus.getDefault().post(new PostCommentFailureEvent(error));
                    }
                    @Override
                    public void success(Comment comment,
                            Response response) {
                        EventBus.getDefault().post(new PostCommentSuccessEvent(comment, response));
                    }
                });
                // Closes as soon as the request is sent, without waiting for the server's answer.
                dialog.dismiss();
                }
            };
        // The positive button exists only once the dialog is shown; replacing its click handler
        // here removes the default close-on-click, so only the handler's own dismiss closes it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
            public void onShow(DialogInterface shownDialog) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (b != null) {
                    b.setOnClickListener(listener);
                }
                }
        });

        Window w = dialog.getWindow();
        // Keeps the soft keyboard open while the dialog is visible so the fields can be typed into
        // at once.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    /**
     * Posted on the default EventBus when creating the comment fails, carrying the Retrofit error
     * as received.
     */
    public class PostCommentFailureEvent {
        private RetrofitError retrofitError;
        public PostCommentFailureEvent(RetrofitError retrofitError) {
            this.retrofitError = retrofitError;
        }
        public RetrofitError getRetrofitError() {
            return retrofitError;
        }
    }

    /**
     * Posted when the server accepts the comment, carrying the created Comment and the raw HTTP
     * response.
     */
    public class PostCommentSuccessEvent {
        private Comment comment;
        private Response response;
        public PostCommentSuccessEvent(Comment comment, Response response) {
            this.comment = comment;
            this.response = response;
        }
        public Comment getComment() {
            return this.comment;
        }
        public Response getResponse() {
            return this.response;
        }
    }
}
