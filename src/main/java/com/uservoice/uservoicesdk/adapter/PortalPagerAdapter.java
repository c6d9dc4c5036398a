/*
 * Supplies the pages of a portal view pager. Static pages are chosen once from the UserVoice
 * config: the FAQ page is added when the knowledge base should show. Dynamic pages would follow
 * them, but that list is always empty. A position maps to a page type, and the type picks both the
 * fragment and the tab title. The adapter also tracks the fragment last made primary so callers
 * can reach it.
 */
package com.uservoice.uservoicesdk.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.fragment.FAQFragment;

import java.util.ArrayList;

public class PortalPagerAdapter extends FragmentPagerAdapter {
    public final static int TYPE_NONE = -1;
    public final static int TYPE_FAQ = 1;

    private Context mContext;
    private Fragment mCurrentFragment = null;
    private ArrayList<Integer> mStaticPage;
    private ArrayList<Integer> mDynamicPage;

    public PortalPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        // Both lists must exist before getCount or getItem runs.
        computeStaticPage();
        computeDynamicPage();
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(getTypeByPosition(position));
    }

    private int getTypeByPosition(int position) {
        // Positions past the static pages index into the dynamic list; anything out of range,
        // including negatives, yields TYPE_NONE. E.g. with one static page, position 1 maps to
        // dynamic index 0, which is absent, so it gives TYPE_NONE.
        if (position >= mStaticPage.size()) {
            position -= mStaticPage.size();
            if (position < mDynamicPage.size()) {
                return mDynamicPage.get(position);
            } else {
                return TYPE_NONE;
            }
        } else if (position >= 0){
            return mStaticPage.get(position);
        }
        return TYPE_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPageTitlebyType(getTypeByPosition(position));
    }

    @Override
    public int getCount() {
        return  mStaticPage.size() + mDynamicPage.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE for every object makes the pager treat each page as changed on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }


    private Fragment getFragment(int type) {
        if (type == TYPE_FAQ) {
            return FAQFragment.getInstance(FAQFragment.class);
        } else {
            // Any type other than TYPE_FAQ gives no fragment.
            return null;
        }
    }

    private CharSequence getPageTitlebyType(int type) {
        if (type == TYPE_FAQ) return mContext.getResources().getString(R.string.uf_sdk_faq);
        return "Unknown";
    }

    private void computeStaticPage() {
        mStaticPage = new ArrayList<>();
        if (UserVoice.getConfig().shouldShowKnowledgeBase()) {
            mStaticPage.add(TYPE_FAQ);
        }
    }

    public void computeDynamicPage() {
        mDynamicPage = new ArrayList<>();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Records the pager's current fragment; getPrimaryItem returns null until the pager first
        // calls this.
        if (mCurrentFragment != object) {
            mCurrentFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }


    public Fragment getPrimaryItem() {
        return mCurrentFragment;
    }
}
