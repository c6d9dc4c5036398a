/*
 * Shows a fixed list of articles in a swipeable pager, starting at a chosen position. The list and
 * start position travel in the fragment arguments, and each page is a child ArticleFragment
 * created on demand by a state pager adapter. Selecting a page reports the read to the server,
 * marks it read locally the first time it is seen in this instance, and tells the hosting activity
 * if it listens. Per-position read and viewed flags live in boolean arrays sized to the list, so
 * they outlast page fragments the adapter destroys and recreates.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FixedArticlePagerFragment extends UserVoiceBaseFragment {

    private static final String POSITION = "position";
    private int position;

    private ViewPager viewPager;
    private PagerAdapter articlePagerAdapter;

    private List<Article> mListArticles;
    private boolean[] mReadList;
    private boolean[] mViewedList;

    public static FixedArticlePagerFragment getInstance(List<Article> listArticle, int position){

        FixedArticlePagerFragment articlePagerFragment = new FixedArticlePagerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(POSITION, position);
        // The list is copied into an ArrayList because the bundle stores only ArrayLists of
        // Parcelable items.
        arguments.putParcelableArrayList(Article.class.getName(), new ArrayList<>(listArticle));
        articlePagerFragment.setArguments(arguments);
        return articlePagerFragment;
    }
    
    public static void startArticlePagerFragment(FragmentActivity activity, int containerId, List<Article> listArticle, int position) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Animations are set before replace so they apply to this transaction; the back stack
        // entry lets Back return to the previous screen using the close pair.
        fragmentTransaction.setCustomAnimations(R.anim.activity_open_enter,
                R.anim.activity_open_exit,
                R.anim.activity_close_enter,
                R.anim.activity_close_exit);

        FixedArticlePagerFragment articlePagerFragment = getInstance(listArticle, position);
        fragmentTransaction.replace(containerId, articlePagerFragment, FixedArticlePagerFragment.class.getName());
        fragmentTransaction.addToBackStack(FixedArticlePagerFragment.class.getName());
        fragmentTransaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the per-position read flags under readList so a recreated instance keeps them.
        outState.putBooleanArray("readList", mReadList);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mReadList = savedInstanceState.getBooleanArray("readList");
    }

    @Override
    protected void init() {
        position = getArguments().getInt(POSITION);
        mListArticles = getArguments().getParcelableArrayList(Article.class.getName());

        // Arrays are created only when absent, so read flags restored from saved state are kept;
        // their size matches the article list, so every pager position is a valid index.
        if (mReadList == null) {
            mReadList = new boolean[mListArticles.size()];
        }

        if (mViewedList == null) {
            mViewedList = new boolean[mListArticles.size()];
        }
    }

    @Override
    protected void setupView(View contentView) {
        viewPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void setupAdapter() {
        articlePagerAdapter = new ArticlePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(articlePagerAdapter);
    }

    @Override
    protected void setupEvent() {
        OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                final Article article = mListArticles.get(position);
                // The server report is sent on every selection, including a return to a page
                // already seen; success and failure are only logged.
                new ArticleService(getActivity()).reportArticleRead(article.getId(),
                        article.getLanguageCode(), new EKMApiCallback<Article>() {

                             @Override
                             public void onSuccess(Article data) {
                                 LogUtils.d(TAG, "Success report article read", data.getId());
                             }

                             @Override
                             public void onFail(Response response) {
                                 LogUtils.w(TAG, "Failed to report article read!");
                             }
                         });

                // The local mark, by contrast, happens at most once per position for this fragment
                // instance.
                if (!isViewed(position)) {
                    setViewed(position, true);
                    UserVoice.markArticleRead(getApplicationContext(), article.getTopic().getName(), article.getId(), true);
                }

                FragmentActivity activity = getActivity();
                // The hosting activity opts in by implementing OnArticleSelectedListener;
                // otherwise nothing is sent.
                if (activity != null && activity instanceof OnArticleSelectedListener) {
                    ((OnArticleSelectedListener) activity).onArticleSelected(article.getTitle(), article.getId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        viewPager.setOnPageChangeListener(onPageChangeListener);
        // ViewPager reports no selection when the current item is set to the one already shown,
        // and a new pager starts at 0, so page 0 is selected by hand; for any other position
        // setCurrentItem triggers onPageSelected.
        if (position == 0) {
            onPageChangeListener.onPageSelected(position);
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_article_pager;
    }


    /**
     * The index must lie within the article list; an out-of-range position throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setRead(int position, boolean isRead) {
        mReadList[position] = isRead;
    }

    public boolean isRead(int position) {
        return mReadList[position];
    }

    public void setViewed(int position, boolean isViewed) {
        mViewedList[position] = isViewed;
    }

    public boolean isViewed(int position) {
        return mViewedList[position];
    }

    private class ArticlePagerAdapter extends FragmentStatePagerAdapter {

        public ArticlePagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(final int position) {
            ArticleFragment articleFragment =  ArticleFragment.getInstance(mListArticles.get(position));
            // The listener captures this page's position so the child reads and writes the
            // parent's read flags, which persist when the adapter destroys and recreates
            // off-screen pages.
            articleFragment.setReadListener(new ArticleFragment.ReadListener() {

                @Override
                public void setRead() {
                    FixedArticlePagerFragment.this.setRead(position, true);
                }

                @Override
                public boolean isRead() {
                    return FixedArticlePagerFragment.this.isRead(position);
                }
            });

            return articleFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mListArticles.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return mListArticles.size();
        }
    }

    public interface OnArticleSelectedListener {
        void onArticleSelected(String articleName, String articleId);
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }
}
