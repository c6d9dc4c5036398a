package com.uservoice.uservoicesdk.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /**
     * Called by the host activity on Back. Returns true when the press was consumed.
     */
    public boolean onBackPressed() {
        return false;
    }
}
