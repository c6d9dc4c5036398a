/*
 * Template for the library's screens: a subclass supplies a layout id and its init, view, adapter
 * and event steps, and onCreateView inflates the layout, keeps it as the root view and runs the
 * steps. The kept root view is shared state: findViewById searches only it and gives null until it
 * exists. onCreate registers on the default EventBus when enableEventBus() says so; Intent events
 * then reach onNewIntent through onEvent, and onDestroy calls reset before unregistering. The
 * remaining helpers wrap the activity for preferences, the stored account, titles, toasts, the
 * keyboard and leaving the screen.
 */
package com.uservoice.uservoicesdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.uservoice.uservoicesdk.util.UserAccountUtils;

import de.greenrobot.event.EventBus;

/**
 * Base of the library's screens. Creating the view runs, in order: onRestoreInstanceState (only
 * with saved state), init, setupView, setupAdapter and setupEvent.
 */
public abstract class UserVoiceBaseFragment extends BaseFragment {

    /**
     * Built from this class, so every subclass logs under the same tag, not its own name.
     */
    protected static final String TAG = UserVoiceBaseFragment.class.getSimpleName();

    /**
     * Set in onCreateView and replaced each time the view is rebuilt.
     */
    private View mRootView;

    protected abstract int setupLayout();

    protected abstract void init();

    protected abstract void setupView(View contentView);

    protected abstract void setupAdapter();

    protected abstract void setupEvent();

    /**
     * Read in onCreate only, so its answer must not depend on anything set up in init or later.
     */
    protected abstract boolean enableEventBus();

    /**
     * Teardown hook, called once when the fragment is destroyed.
     */
    protected void reset() {
    }

    /**
     * Runs before init, so restored values are in place when init and setupView read them.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Receives each Intent posted on the default EventBus while enableEventBus() is true.
     */
    protected void onNewIntent(Intent intent) {
    }

    /**
     * Public and named onEvent because that is the method name the greenrobot EventBus dispatches
     * to; the Intent parameter type selects which posted events arrive.
     */
    public void onEvent(Intent intent) {
        onNewIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets subclasses add items to the options menu.
        setHasOptionsMenu(true);
        // The isRegistered check avoids a second registration, which EventBus refuses with an
        // exception.
        if (enableEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(setupLayout(), container, false);
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        init();
        setupView(mRootView);
        setupAdapter();
        setupEvent();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        reset();
        // Unregisters whenever registered, whatever enableEventBus() now returns, so no
        // registration outlives the fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        // Unchecked cast: the caller's variable type decides T, so a wrong type fails with
        // ClassCastException at the caller's assignment, not here.
        return mRootView == null ? null : (T) mRootView.findViewById(id);
    }

    protected Context getApplicationContext() {
        // Needs an attached activity; getActivity() is null before attach and after detach.
        return getActivity().getApplicationContext();
    }

    protected SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    protected String getEMail() {
        return UserAccountUtils.getEMail(getActivity());
    }

    protected String getName() {
        return UserAccountUtils.getName(getActivity());
    }

    protected void saveEmailAndName(String email, String name) {
        UserAccountUtils.saveEmailAndName(getActivity(), email, name);
    }

    protected void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    /**
     * Sets the action bar's own title, which the hosts set directly and so no longer follows the
     * activity's.
     */
    protected void setTitle(String title) {
        // The activity's title is used only when the activity has no framework action bar.
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(title);
        } else {
            getActivity().setTitle(title);
        }
    }

    protected void showToast(int messageId) {
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    protected void hideKeyboard() {
        // Nothing happens without a focused view, since its window token is what the input method
        // manager needs to close the keyboard.
        View focus = getActivity() == null ? null : getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Leaves this screen: pops the back stack, or finishes the activity when the screen is its
     * first one.
     */
    protected void popBackStack() {
        FragmentManager fragmentManager = getFragmentManager();
        // Example: after startArticleFragment pushes an article the count is 1, so Back pops to
        // the list; with a count of 0 the activity finishes.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
