package com.uservoice.uservoicesdk.fragment;

import android.support.v4.app.FragmentActivity;

import com.uservoice.uservoicesdk.UserVoice;

/**
 * The article pager opened from the FAQ list: it pages through the articles that list has
 * loaded.
 */
public class MoreArticlePagerFragment extends FixedArticlePagerFragment {

    public static void startArticlePagerFragment(FragmentActivity activity, int containerId, int position) {
        LoadArticlesWorkFragment workFragment = LoadArticlesWorkFragment.getFragment(activity,
                UserVoice.getConfig().getAppCatalogName());
        startArticlePagerFragment(activity, containerId, workFragment.getArticleList(), position);
    }
}
