/*
 * Dialog fragment that asks the user to rate an app, in one of two layouts. newInstance packs the
 * package name and flags into the arguments, and onCreate reads them back. onCreateDialog then
 * builds either a custom new-style dialog with its own rate and close views, or a plain
 * AlertDialog with positive and negative buttons. Rating goes through
 * EncourageUsUtils.encourageus, either layout can save a "don't ask again" choice in the
 * faq_setting preferences, and each sends a view analytics event when shown. Only the new style's
 * rate control notifies an OnRatedListener host activity.
 */
package com.uservoice.uservoicesdk.encourageus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.encourageus.EncourageUsUtils.RateUsNow;
import com.uservoice.uservoicesdk.ga.GAManager;

public class RecommandDialogFragment extends DialogFragment {

    private static final String TAG = "RecommandDialogFragment";

    /**
     * Package whose Play listing is opened. It comes from the arguments, or from the host
     * activity's package when none was given.
     */
    private String mPackagename;
    private boolean mUseGA;
    private boolean mNewStyle;
    private boolean mCheckBox;

    /**
     * The values travel in the argument bundle so they survive re-creation: the framework rebuilds
     * the fragment through the empty constructor, and the fields above would otherwise be lost.
     * These keys must match the ones read in onCreate.
     */
    public static RecommandDialogFragment newInstance(String packagename, boolean ga, boolean newStyle, boolean checkBox){
        RecommandDialogFragment fragment = new RecommandDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("packagename", packagename);
        arguments.putBoolean("ga", ga);
        arguments.putBoolean("new_style", newStyle);
        arguments.putBoolean("checkbox", checkBox);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The framework needs this public no-argument constructor to re-instantiate the fragment.
     */
    public RecommandDialogFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPackagename = getArguments().getString("packagename");
        mUseGA = getArguments().getBoolean("ga", false);
        mNewStyle = getArguments().getBoolean("new_style", false);
        mCheckBox = getArguments().getBoolean("checkbox", false);

        // A null package name, as from newInstance(null, ...), falls back to the host app's own
        // package.
        if(mPackagename == null){
            mPackagename = getActivity().getPackageName();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView;
        if(mNewStyle){
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.uf_sdk_encourageus_newstyle, null);
        } else {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.uf_sdk_encourageus, null);
        }
        TextView tvText = (TextView)rootView.findViewById(R.id.recommand_text);

        String name = "";
        Drawable drawable = null;

        // The label and icon always come from the host app's package, not from mPackagename. Any
        // failure leaves the name "unKnown" and no icon, so the text below still formats.
        PackageManager pm = getActivity().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            name = info.applicationInfo.loadLabel(pm).toString();
            drawable = info.applicationInfo.loadIcon(pm);
        } catch (Exception e){
            name = "unKnown";
            drawable = null;
        }

        tvText.setText(getString(R.string.uf_sdk_rate_us_detail, name));
        tvText.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final CheckBox check = (CheckBox)rootView.findViewById(R.id.recommand_check);

        // The checkbox is only ever made visible here; otherwise it keeps the visibility the
        // layout gives it. The click handlers below ignore it unless mCheckBox is set.
        if(mCheckBox){
            check.setVisibility(View.VISIBLE);
        }

        builder.setView(rootView);
        if(mNewStyle){
            // Default button color, kept when the lookup below fails.
            int primary_color = Color.parseColor("#ff8400");

            // The app can override the color with a meta-data entry primary_color that holds a
            // color resource id. A missing metaData bundle, a zero id or an unknown resource
            // throws, the exception is caught, and the default stays.
            try{
                PackageManager packageManager = getActivity().getPackageManager();
                ApplicationInfo app_info = packageManager.getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                int primary_color_id = app_info.metaData.getInt("primary_color");
                primary_color = getResources().getColor(primary_color_id);
            } catch(Exception e){
                e.printStackTrace();
            }


            // This replaces the name-based text set above, so the new style's message does not
            // include the app label.
            tvText.setText(getString(R.string.uf_sdk_rate_us_detail_new));
            // init new style.
            final ImageView icon = (ImageView)rootView.findViewById(R.id.app_icon);
            final ImageView cancel = (ImageView)rootView.findViewById(R.id.cancel_icon);
            final TextView ok_button = (TextView)rootView.findViewById(R.id.ok_button);
            TextView title = (TextView)rootView.findViewById(R.id.title);
            title.setText(getString(R.string.uf_sdk_rate_us_title_new));

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // A corner radius of half the button height gives fully rounded ends. For example, a
            // 48 px height yields a 24 px radius.
            gradientDrawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.uf_sdk_rate_button_high) / 2);
            gradientDrawable.setColor(primary_color);

            final ImageView circle = (ImageView)rootView.findViewById(R.id.circle);
            GradientDrawable circleDrawable = new GradientDrawable();
            circleDrawable.setShape(GradientDrawable.OVAL);
            circleDrawable.setColor(Color.parseColor("#e6ffffff"));
            circle.setImageDrawable(circleDrawable);
            circleDrawable.setStroke(3, Color.parseColor("#09090909"));

            // setBackground exists only from API 16, so older devices use the deprecated setter.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
                //noinspection deprecation
                ok_button.setBackgroundDrawable(gradientDrawable);
            } else {
                ok_button.setBackground(gradientDrawable);
            }

            if(drawable != null){
                icon.setImageDrawable(drawable);
            }

            // The dialog is created before the listeners are attached so they can dismiss it,
            // since these custom views have no built-in button behavior.
            final AlertDialog alertDialog = builder.create();

            ok_button.setText(R.string.uf_sdk_rate_us_rating);
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order is: open the store, save the checkbox choice, dismiss, then tell
                    // the host activity that the user chose to rate.
                    EncourageUsUtils.encourageus(getActivity(), mPackagename, mUseGA, mNewStyle);
                    if(mCheckBox){
                        if(check != null && check.isChecked()){
                            // check=true is stored in faq_setting only when the box was shown and
                            // ticked. Nothing is written otherwise, so this code never stores
                            // false.
                            SharedPreferences pref = getActivity().getSharedPreferences("faq_setting", Activity.MODE_PRIVATE);
                            pref.edit().putBoolean("check", true).apply();
                        }
                    }
                    alertDialog.dismiss();
                    Activity activity = getActivity();
                    if(activity != null && activity instanceof OnRatedListener){
                        ((OnRatedListener) activity).onRated();
                    }
                }
            });

            // Closing saves the same preference but never opens the store or calls onRated.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCheckBox){
                        if(check != null && check.isChecked()){
                            SharedPreferences pref = getActivity().getSharedPreferences("faq_setting", Activity.MODE_PRIVATE);
                            pref.edit().putBoolean("check", true).apply();
                        }
                    }
                    alertDialog.dismiss();
                }
            });

            // Touches outside the dialog do not close it. The back key can still cancel it, and
            // then no preference is written.
            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Runs each time the dialog is shown, so showing it again logs another view
                    // event. The event is sent only when the caller enabled analytics and
                    // GAManager reports analytics as enabled.
                    if(mUseGA && GAManager.isGAEnable()){
                        String key = mNewStyle ? RateUsNow.EVENT_LABEL_NEW : RateUsNow.EVENT_LABEL_ORIGING;
                        Log.d(EncourageUsUtils.TAG, "send ga {" + RateUsNow.EVENT_CATEGORY
                                + ", " + RateUsNow.EVENT_ACTION_VIEW
                                + ", " + key + "}");
                        GAManager.sendGeneralGA(getActivity(), "UA-00000000-0",
                                RateUsNow.EVENT_CATEGORY, RateUsNow.EVENT_ACTION_VIEW, key);
                    }
                }
            });

            return alertDialog;
        } else {
            // In the plain style, AlertDialog buttons dismiss the dialog by themselves after their
            // handler returns, so no dismiss call is needed.
            builder.setTitle(R.string.uf_sdk_rate_us_title);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(mCheckBox){
                        if(check != null && check.isChecked()){
                            SharedPreferences pref = getActivity().getSharedPreferences("faq_setting", Activity.MODE_PRIVATE);
                            pref.edit().putBoolean("check", true).apply();
                        }
                    }
                }
            });

            // Unlike the new style, this path does not notify OnRatedListener.
            builder.setPositiveButton(R.string.uf_sdk_rate_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EncourageUsUtils.encourageus(getActivity(), mPackagename, mUseGA, mNewStyle);
                    if(mCheckBox){
                        if(check != null && check.isChecked()){
                            SharedPreferences pref = getActivity().getSharedPreferences("faq_setting", Activity.MODE_PRIVATE);
                            pref.edit().putBoolean("check", true).apply();
                        }
                    }
                }
            });

            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if(mUseGA && GAManager.isGAEnable()){
                        String key = mNewStyle ? RateUsNow.EVENT_LABEL_NEW : RateUsNow.EVENT_LABEL_ORIGING;
                        Log.d(EncourageUsUtils.TAG, "send ga {" + RateUsNow.EVENT_CATEGORY
                                + ", " + RateUsNow.EVENT_ACTION_VIEW
                                + ", " + key + "}");
                        GAManager.sendGeneralGA(getActivity(), "UA-00000000-0",
                                RateUsNow.EVENT_CATEGORY, RateUsNow.EVENT_ACTION_VIEW, key);
                    }
                }
            });

            return dialog;
        }



    }

    /**
     * Host activities implement this to learn that the user tapped the rate control in the
     * new-style dialog.
     */
    public interface OnRatedListener {
        void onRated();
    }
}
