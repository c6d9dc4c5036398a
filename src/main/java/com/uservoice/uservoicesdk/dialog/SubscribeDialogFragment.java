/*
 * Builds the dialog that subscribes a user to a suggestion. getInstance stores the forum and
 * suggestion as arguments, and onCreateDialog restores them, prefills email and name from
 * preferences and checks the email before calling ForumService.subscribeSuggestion with the flag
 * set to true. The fragment reports back through its target fragment: when that target implements
 * DialogInterface, a cancel of this dialog or a failed request calls cancel on it, and every close
 * calls dismiss on it. The dialog closes once the request is sent, before the server replies.
 */
package com.uservoice.uservoicesdk.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.service.ForumService;
import com.uservoice.uservoicesdk.util.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("ValidFragment")
public class SubscribeDialogFragment extends BaseDialogFragment {
    private ForumService forumService;
    private Forum forum;
    private Suggestion suggestion;

    public static SubscribeDialogFragment getInstance(Forum forum, Suggestion suggestion) {
        SubscribeDialogFragment fragment = new SubscribeDialogFragment();

        final Bundle args = new Bundle();
        args.putParcelable(Suggestion.class.getName(), suggestion);
        args.putParcelable(Forum.class.getName(), forum);
        fragment.setArguments(args);

        return fragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are restored from the arguments each time the dialog is created.
        forumService = new ForumService(getActivity());
        forum = getArguments().getParcelable(Forum.class.getName());
        suggestion = getArguments().getParcelable(Suggestion.class.getName());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.uf_sdk_subscribe_dialog_title);
        if (!Utils.isDarkTheme(getActivity())) builder.setInverseBackgroundForced(true);

        View view = getActivity().getLayoutInflater().inflate(R.layout.uv_dialog_subscribe, null);
        final EditText emailField = (EditText) view.findViewById(R.id.uv_email);
        final EditText nameField = (EditText) view.findViewById(R.id.uv_name);
        emailField.setText(getEMail());
        nameField.setText(getName());

        builder.setView(view);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is handled only on key release and only when the event was not cancelled,
                // so one press cancels once; returning true consumes the key.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // cancel, unlike dismiss, runs onCancel before onDismiss, so a DialogInterface
                // target gets cancel and then dismiss.
                dialog.cancel();
            }
        });
        final DialogInterface.OnClickListener subscribe = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String email = emailField.getText().toString();
                String name = nameField.getText().toString();

                // Only the email is checked here; the name is sent as typed and may be empty.
                if (TextUtils.isEmpty(email)) {
                    emailField.setError(getString(R.string.uv_msg_user_identity_validation));
                    return;
                }
                if (!emailFormat.matcher(email).matches()) {
                    emailField.setError(getString(R.string.uv_msg_bad_email_format));
                    return;
                }
                // A failure reverts the subscriber status that the target fragment shows.
                final Fragment target = getTargetFragment();
                // The success callback does nothing; only a failure has an effect, and it reaches
                // the target captured just above.
                forumService.subscribeSuggestion(email, name, forum.getId(), suggestion.getId(), true, new Callback<JsonElement>() {
                    @Override
                    public void failure(RetrofitError error) {
                        if (target instanceof DialogInterface) {
                            ((DialogInterface) target).cancel();
                        }
                    }

                    @Override
                    public void success(JsonElement element, Response response) {
                    }
                });
                // Closing here runs onDismiss, which dismisses a DialogInterface target before the
                // request's outcome is known.
                dialog.dismiss();
            }
        };
        // Set on the builder so the button exists, but its click handling is replaced in onShow.
        builder.setPositiveButton(android.R.string.ok, subscribe);
        final AlertDialog dialog = builder.create();
        // The button's own listener would close the dialog even when a check fails, so the
        // subscribe listener replaces it once the button exists.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface shownDialog) {
                // The button exists by the time onShow runs; this wrapper calls the subscribe
                // listener, which dismisses only after the email checks pass.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        subscribe.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                    }
                });
            }
        });
        Window w = dialog.getWindow();
        // Keeps the soft keyboard open while the dialog is visible so the fields can be typed into
        // at once.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached through the back key or the cancel button; a target that does not implement
        // DialogInterface is left alone.
        if (getTargetFragment() instanceof DialogInterface) {
            ((DialogInterface)getTargetFragment()).cancel();
        }
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close, after a submit as well as after a cancel, so a DialogInterface
        // target is dismissed in both cases.
        if (getTargetFragment() instanceof DialogInterface) {
            ((DialogInterface)getTargetFragment()).dismiss();
        }
    }
}
