/*
 * Shows a paged list of help articles for the configured app catalog, backed by a shared
 * LoadArticlesWorkFragment that holds the fetched pages. On resume the cached articles fill the
 * adapter and this fragment's callback is registered; if nothing is cached the first page is
 * requested with the loading bar shown. Scrolling to the end asks the work fragment for the next
 * page, and each success or failure refreshes the adapter, the empty view and the loading bar. The
 * callback is unregistered on pause, and the next resume picks up any results from the shared
 * list.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.adapter.FAQAdapter;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ui.UListView;
import com.uservoice.uservoicesdk.util.LogUtils;

public class FAQFragment extends UserVoiceBaseFragment {

	private UListView mListView;
    private FAQAdapter mFAQAdapter;

    private TextView mEmptyView;
    private View mLoadingBar;

    private LoadArticlesWorkFragment mWorkFragment;

	public FAQAdapter getFAQAdapter(){
	    return new FAQAdapter(getActivity());
    }

	/**
	 * Builds the given subclass by reflection, which needs a public no-argument constructor; any
	 * failure falls back to a plain FAQFragment and logs the error, so the caller always gets an
	 * instance.
	 */
	public static FAQFragment getInstance(Class<? extends FAQFragment> clazz)
    {
        FAQFragment faqFragment;
        try
        {
            faqFragment = (FAQFragment) clazz.newInstance();
        }
        catch (Exception e)
        {
            faqFragment = new FAQFragment();
            LogUtils.e(TAG, "getInstance() - failed", e);
        }

        return faqFragment;
    }

    public static void startFAQFragment(FragmentActivity activity, Class<? extends FAQFragment> clazz, int containerId) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        FAQFragment faqFragment = getInstance(clazz);
        // Replaces the container without adding to the back stack, and tags with FAQFragment's
        // name even when a subclass is shown.
        fragmentTransaction.replace(containerId, faqFragment, FAQFragment.class.getName());
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looks up or creates the retained work fragment; while the catalog and chosen language
        // stay the same, pages already loaded are kept rather than fetched again.
        mWorkFragment = LoadArticlesWorkFragment.getFragment(getActivity(),
                UserVoice.getConfig().getAppCatalogName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadContent();
    }

    @Override
    public void onPause() {
        // Unregistering before super keeps page results from updating this fragment's views while
        // it is not resumed.
        mWorkFragment.unregisterCallback(mLoadMoreCallback);
        super.onPause();
    }

    @Override
    protected void setupView(View contentView) {
        mListView = (UListView)findViewById(R.id.uv_portal_list);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mLoadingBar = findViewById(R.id.loading_bar);
    }

    @Override
    protected void setupAdapter() {
        if (mFAQAdapter == null) {
            mFAQAdapter = getFAQAdapter();
        }
        mListView.setAdapter(mFAQAdapter);
    }

    @Override
    protected void setupEvent() {

        mListView.setOnLoadMoreListener(new UListView.OnLoadMoreListener(){

            @Override
            public void onLoadMore() {
                // Stops once a short or missing page has marked the end; a request already in
                // flight is ignored by requestLoadMore.
                if (mWorkFragment == null || mWorkFragment.isEnd()) {
                    return;
                }

                mWorkFragment.requestLoadMore();
            }
        });

        mFAQAdapter.setListener(new FAQAdapter.OnPortalItemClick(){

            @Override
            public void OnArticleItemClick(Article article, int position) {
                toArticleFragment(position, article);
            }
        });
    }

    @Override
    protected int setupLayout() {
        return R.layout.uf_sdk_fragment_faq;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    private void loadContent(){
        mFAQAdapter.setArticles(mWorkFragment.getArticleList());
        // The work fragment ignores a second registration of the same callback, so repeated
        // resumes add it at most once.
        mWorkFragment.registerCallback(mLoadMoreCallback);

        // An empty cache means no page has loaded yet or the last attempt failed, so the first
        // page is requested; otherwise the list's load-more state is cleared and the spinner
        // hidden.
        if (mFAQAdapter.getCount() <=0) {
            showProgressBar(true);
            mWorkFragment.requestLoadMore();
        } else {
            mListView.onLoadMoreComplete();
            showProgressBar(false);
        }
    }

    private void showProgressBar(boolean value){
        if (mLoadingBar != null) {
            mLoadingBar.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    private void checkAndShowEmptyView() {
        boolean isEmpty = mFAQAdapter == null || mFAQAdapter.getCount() <= 0;

        if (isEmpty) {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void toArticleFragment(int position, Article article) {
        // Clicks are ignored while the list is empty; only the position is passed on to the pager.
        if (mFAQAdapter.getCount() <= 0) {
            return;
        }

        MoreArticlePagerFragment.startArticlePagerFragment(getActivity(), R.id.container, position);
    }

    EKMApiCallback<ListArticles> mLoadMoreCallback = new EKMApiCallback<ListArticles>() {

        @Override
        public void onSuccess(ListArticles data) {
            // Rebuilds from the work fragment's whole merged list rather than the single page in
            // data, so articles already shown stay in place.
            mFAQAdapter.setArticles(mWorkFragment.getArticleList());
            mListView.onLoadMoreComplete();
            checkAndShowEmptyView();
            showProgressBar(false);
        }

        @Override
        public void onFail(Response response) {
            // On failure the list stays as it was; the empty view appears only if nothing was
            // loaded before.
            mListView.onLoadMoreComplete();
            checkAndShowEmptyView();
            showProgressBar(false);
        }
    };
}
