/*
 * Shows a rating prompt that names the host app and offers a checkbox. When the box is ticked,
 * either button stores a true "check" flag in the private "faq_setting" preferences. Only the
 * positive button then hands off to EncourageUsUtils.encourageus with the app's own package name.
 */
package com.uservoice.uservoicesdk.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.encourageus.EncourageUsUtils;

public class RecommandDialogFragment extends DialogFragment {
    private static final String TAG = "RecommandDialogFragment";

    public static RecommandDialogFragment newInstance(){
        RecommandDialogFragment fragment = new RecommandDialogFragment();
        return fragment;
    }
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.uf_sdk_recommend_dialog, null);
        TextView reccommandText = (TextView)view.findViewById(R.id.recommand_text);

        String name = null;
        PackageManager packageManager = getActivity().getPackageManager();
        try
        {
            // The label comes from the app's own package info; any exception falls back to a fixed
            // placeholder so the text can still be formatted.
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        }
        catch (Exception e)
        {
            name = "unKnown";
        }
        // The app name fills the format argument of the detail string, and LinkMovementMethod
        // makes links inside that text respond to taps.
        reccommandText.setText(getString(R.string.uf_sdk_rate_us_detail, name));
        reccommandText.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final CheckBox check = (CheckBox) view.findViewById(R.id.recommand_check);
        builder.setView(view);
        builder.setTitle(R.string.uf_sdk_rate_us_title);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The flag is only ever set to true here, and apply writes it without making the
                // click wait on storage.
                if (check != null && check.isChecked()) {
                    getActivity().getSharedPreferences("faq_setting", Context.MODE_PRIVATE).edit().putBoolean("check", true).apply();
                }
            }
        });
        builder.setPositiveButton(R.string.uf_sdk_rate_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Same flag write as the cancel button, done before the hand-off so the choice is
                // stored whichever button was used.
                if (check != null && check.isChecked()) {
                    getActivity().getSharedPreferences("faq_setting", Context.MODE_PRIVATE).edit().putBoolean("check", true).apply();
                }
                EncourageUsUtils.encourageus(getActivity(), getActivity().getPackageName(), false, false);
            }
        });

        Dialog dialog = builder.create();
        // A touch outside does not close the dialog; the back key still cancels it, and then
        // neither listener runs, so the checkbox state is not stored.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


}
