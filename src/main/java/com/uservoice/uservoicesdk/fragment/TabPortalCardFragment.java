/*
 * Hosts a ViewPager whose pages come from PortalPagerAdapter. setupView looks up the pager before
 * setupAdapter attaches the adapter, an order the base class's onCreateView keeps.
 */
package com.uservoice.uservoicesdk.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.adapter.PortalPagerAdapter;

/**
 * The portal: one tab per PortalPagerAdapter page, titled by a tab strip.
 */
public class TabPortalCardFragment extends UserVoiceBaseFragment {

    private ViewPager mViewPager;

    public static TabPortalCardFragment getInstance() {
        return new TabPortalCardFragment();
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_tab_portal;
    }

    @Override
    protected void init() {
    }

    @Override
    protected void setupView(View contentView) {
        mViewPager = findViewById(R.id.pager);
    }

    @Override
    protected void setupAdapter() {
        // The child fragment manager ties the adapter's fragments to this fragment rather than to
        // the activity.
        mViewPager.setAdapter(new PortalPagerAdapter(getChildFragmentManager(), getActivity()));
    }

    @Override
    protected void setupEvent() {
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }
}
